/*
 * A serializable RSS item with a title, link, description and optional date. The text fields start
 * as empty strings, so they read as null only if a setter is given null.
 */
package com.calvelio.rsslibs;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable lets lists of Feed travel in fragment argument Bundles and Intent extras.
 */
public class Feed implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title = "";
	private String link = "";
	private String description = "";
	/**
	 * Stays null when the item has no pubDate or it could not be parsed.
	 */
	private Date date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	// Date affichée en français, vide quand le flux n'en donne pas
	public String getDateAffichee() {
		// The formatter is a shared static of MainFragmentActivity, so every item is formatted the
		// same way.
		return date == null ? "" : MainFragmentActivity.curFormatersimple.format(date);
	}
}
