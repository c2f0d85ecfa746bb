/*
 * SAX handler that builds a Feed for each item element and fills it from the item's title, link,
 * description and pubDate children. Text is buffered and the buffer is reset at every opening tag,
 * so each closing tag sees only the text since the last tag. Elements outside an item are ignored.
 * The nested trackLoad interface is the callback the list fragment expects its activity to
 * implement.
 */
package com.calvelio.rsslibs.actus;

import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.MainFragmentActivity;

// Lecture des <item> d'un flux RSS
public class ActusHandler extends DefaultHandler {

	public interface trackLoad {
		public void loadFinished(String onglet);
		public void loadFailed(String onglet);
		public void loadFirstActu(ArrayList<Feed> feeds);
	}

	/**
	 * Items in document order; getFeeds returns this list itself.
	 */
	private ArrayList<Feed> feeds = new ArrayList<Feed>();
	private Feed feed;
	private StringBuilder texte = new StringBuilder();

	public ArrayList<Feed> getFeeds() {
		return feeds;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("item")) {
			feed = new Feed();
		}
		// Reset on every start tag, so text from one element never leaks into the next.
		texte.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver one element's text in several chunks, so the chunks are appended.
		texte.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// No item open: channel-level title, link and description are skipped.
		if (feed == null) {
			return;
		}
		String valeur = texte.toString().trim();
		if (qName.equals("item")) {
			feeds.add(feed);
			feed = null;
		} else if (qName.equals("title")) {
			feed.setTitle(valeur);
		} else if (qName.equals("link")) {
			feed.setLink(valeur);
		} else if (qName.equals("description")) {
			feed.setDescription(valeur);
		} else if (qName.equals("pubDate")) {
			try {
				// The value is trimmed first, so surrounding whitespace does not stop the parse.
				feed.setDate(MainFragmentActivity.curFormater.parse(valeur));
			} catch (ParseException e) {
				// Date illisible : l'actu reste sans date
			}
		}
	}
}
