package com.calteno.model;

/**
 * The category that the feed's posts belong to
 */
public class Category {

	private String title;

	private int pages;

	/**
	 * Gson fills these fields by name, so post_count must match the JSON key.
	 */
	private int post_count;

	public String getTitle() {
		return title;
	}

	public int getPages() {
		return pages;
	}

	public int getPost_count() {
		return post_count;
	}
}
