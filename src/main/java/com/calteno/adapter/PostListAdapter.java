/*
 * Binds each Post to a reused or newly inflated post_row view. It puts the post's text in the text
 * view and on the share button's tag, and gives even positions ROW_COLOR and odd ones
 * ALT_ROW_COLOR.
 */
package com.calteno.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calteno.Constants;
import com.calteno.gulzarshayari.MainActivity;
import com.calteno.gulzarshayari.R;
import com.calteno.model.Post;

import java.util.List;

/**
 * Shows each post in a post_row, rows alternating in colour
 */
public class PostListAdapter extends ArrayAdapter<Post> {

	public PostListAdapter(MainActivity mainActivity, List<Post> posts) {
		super(mainActivity, R.layout.post_row, posts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the previous item's text, tag and colour, so every one of them is
		// set again on each call.
		View row = convertView;
		if(row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.post_row, parent, false);
		}
		String content = getItem(position).getContent();
		((TextView) row.findViewById(R.id.postContent)).setText(content);
		// sharePost reads the text to share from the button's tag
		row.findViewById(R.id.shareButton).setTag(content);
		// Position 0 gets ROW_COLOR, 1 gets ALT_ROW_COLOR, and 2 gets ROW_COLOR again.
		row.setBackgroundColor(position % 2 == 0 ? Constants.ROW_COLOR : Constants.ALT_ROW_COLOR);
		return row;
	}
}
