/*
 * Loads one page of posts from a remote JSON service off the UI thread and shows them in the
 * owning activity. The constructor fixes the page number, onPreExecute shows progress,
 * doInBackground runs an HTTP GET and parses a 200 body with Gson into fetchResponse, and
 * onPostExecute marks completion and calls updateUI. updateUI replaces the activity's post list,
 * binds a new adapter and sets pagination controls, or offers a retry/abort dialog when nothing
 * usable arrived. The activity's fields are shared state that the task reads and writes directly;
 * onPreExecute and updateUI do nothing when the activity reference is null.
 */
package com.calteno.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calteno.Constants;
import com.calteno.adapter.PostListAdapter;
import com.calteno.common.Utils;
import com.calteno.gulzarshayari.MainActivity;
import com.calteno.model.FetchResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches posts from the service asynchronously
 */
public class FetchPostsTask extends AsyncTask<Void, Void, Void> {
	
	/** The main activity object. */
	private MainActivity mainActivity;
	/** The response captured from the service call. */
	private FetchResponse fetchResponse;
	/** The page no being loaded. */
	private int pageNo;
	/** Specifies whether this task has completed */
	private boolean completed;

	public FetchPostsTask(MainActivity mainActivity){
		this.mainActivity = mainActivity;
		// The page number is copied once here, so later changes to the activity's pageNo do not
		// alter the request URL, although updateUI reads the live value for its labels.
		this.pageNo = this.mainActivity.pageNo;
	}
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	protected void onPreExecute() {
		if(this.mainActivity != null){
			// The check keeps an already visible progress dialog from being shown again.
			if(!this.mainActivity.dialog.isShowing()){
				this.mainActivity.dialog.show();
			}
			this.mainActivity.reloadButton.startAnimation(this.mainActivity.rotation);
		}
	}
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		HttpClient httpClient = Utils.getHttpClient();
		// The page number is appended as text, so page 3 requests the fetch URL constant followed
		// by "3".
		HttpGet httpGet = new HttpGet(Constants.CONTENT_FETCH_URL + this.pageNo);
		// Any exception during the request or parsing is caught below and leaves fetchResponse
		// null, which sends updateUI to the error dialog.
		try {
		    HttpResponse response = httpClient.execute(httpGet);
		    StatusLine statusLine = response.getStatusLine();
		    // A non-200 status also leaves fetchResponse null.
		    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		    	HttpEntity entity = response.getEntity();
		    	// Try-with-resources closes the response stream after Gson reads it through an 8
		    	// KB buffer.
		    	try (InputStream content = entity.getContent()) {
			    	Gson gson = new Gson(); 
			    	this.fetchResponse = gson.fromJson(new BufferedReader(
			    			new InputStreamReader(content),   
			    		    8*1024),
			    		    FetchResponse.class);
		    	}
		    }
		} catch (ClientProtocolException e) {	
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return null;
	}
	
    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    protected void onPostExecute(Void v) { 
    	this.completed = true;
    	updateUI();
    }
	
	/**
	 * Updates the post lists adapter with the posts being captured from the service.
	 */
	public void updateUI(){
		if(this.mainActivity != null){
			// The progress dialog is dismissed whatever the outcome.
			this.mainActivity.dialog.dismiss();
	        //Initialize empty post list
			this.mainActivity.posts = new ArrayList<>();
			// The category is set only from the first response that supplies one; later pages keep
			// it.
			if(this.mainActivity.category == null && this.fetchResponse != null){
				this.mainActivity.category = this.fetchResponse.getCategory();
			}
			//Populate posts from the HTTP response
			if(this.fetchResponse != null){
				this.mainActivity.posts.addAll(this.fetchResponse.getPosts());
			}
			this.mainActivity.reloadButton.clearAnimation();
			// A missing category or an empty post list both lead to the error dialog.
			if(this.mainActivity.category != null && !this.mainActivity.posts.isEmpty()){
				//Instantiate our ListAdapter and bind it to the ListView
				this.mainActivity.postListAdapter =	new PostListAdapter(
						this.mainActivity,
						this.mainActivity.posts);
							
				this.mainActivity.postListView.setAdapter(
							this.mainActivity.postListAdapter);
				// POSTS_PER_VIEW is the count requested per page, so pagination appears only when
				// posts exceed one page.
				if(this.mainActivity.category.getPost_count() > Constants.POSTS_PER_VIEW){
					this.mainActivity.paginationLayout.setVisibility(View.VISIBLE);
					// On page 1 the previous button is hidden; INVISIBLE keeps its space in the
					// layout.
					if(this.mainActivity.pageNo > 1){
						this.mainActivity.getPreviousButton.setVisibility(
								View.VISIBLE);
					}else{
						this.mainActivity.getPreviousButton.setVisibility(
								View.INVISIBLE);
					}
					// With pageNo 2 and 5 pages this reads "Page 2 of 5".
					this.mainActivity.pageNumberBt.setText("Page " + 
							this.mainActivity.pageNo + " of " + 
							this.mainActivity.category.getPages());
					
					// With 5 pages the next button is hidden on page 5 and shown on pages 1 to 4.
					if(this.mainActivity.category.getPages() > this.mainActivity.pageNo){
						this.mainActivity.getNextButton.setVisibility(View.VISIBLE);
					}else{
						this.mainActivity.getNextButton.setVisibility(View.INVISIBLE);
					}
				}
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.mainActivity);
				// Cancelable lets the user dismiss the dialog without choosing retry or abort.
				builder.setCancelable(true);
				builder.setTitle(Constants.ERROR_FETCH_DIALOG_TITLE);
				builder.setMessage(Constants.ERROR_FETCH_DIALOG_MESSAGE);
				builder.setPositiveButton(Constants.ERROR_FETCH_DIALOG_RETRY, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	// Retry delegates to the activity's fetchContent rather than reusing this
				    	// task.
				    	FetchPostsTask.this.mainActivity.fetchContent();
				    }
				});
				 
				builder.setNegativeButton(Constants.ERROR_FETCH_DIALOG_ABORT, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        // Abort only shows a toast; no further fetch is started.
				        Toast.makeText(
		        				FetchPostsTask.this.mainActivity, 
		        				Constants.CANCEL_FETCH_DIALOG, Toast.LENGTH_LONG).show();
				    }
				});
				builder.show();
			}
		}
	}
	/**
	 * @return the mainActivity
	 */
	public MainActivity getMainActivity() {
		return mainActivity;
	}
	/**
	 * @param mainActivity the mainActivity to set
	 */
	public void setMainActivity(MainActivity mainActivity) {
		// Replacing or clearing the activity changes which activity every later UI step updates.
		this.mainActivity = mainActivity;
	}
	/**
	 * @return the completed
	 */
	public boolean isCompleted() {
		return completed;
	}
	/**
	 * @param completed the completed to set
	 */
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
