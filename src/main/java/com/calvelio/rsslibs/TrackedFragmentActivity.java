/*
 * Base class for DetailActivity and ParamsActivity; its body adds nothing to FragmentActivity.
 */
package com.calvelio.rsslibs;

import android.support.v4.app.FragmentActivity;

public class TrackedFragmentActivity extends FragmentActivity {
}
