package com.calteno.model;

/**
 * A shayari post of the feed
 */
public class Post {

	/**
	 * Gson fills this from each post's "content" key.
	 */
	private String content;

	public String getContent() {
		return content;
	}
}
