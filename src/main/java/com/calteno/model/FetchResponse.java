package com.calteno.model;

import java.util.List;

/**
 * One page of the feed: its category and that page's posts
 */
public class FetchResponse {

	private Category category;

	/**
	 * Holds only this page's posts; the category holds the totals.
	 */
	private List<Post> posts;

	public Category getCategory() {
		return category;
	}

	public List<Post> getPosts() {
		return posts;
	}
}
