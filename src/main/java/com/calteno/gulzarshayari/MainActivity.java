/*
 * Shows one page of posts at a time in a list, loading each page with a FetchPostsTask that is
 * given this activity. pageNo is the shared state: the previous and next buttons and the goto-page
 * dialog change it, then call fetchContent, which starts a new task. onCreate restores the last
 * page, stops at a settings prompt when offline, and installs an HTTP cache. It then starts a
 * fetch or reattaches a task kept across a configuration change. onRetainNonConfigurationInstance
 * detaches that task, and onDestroy saves pageNo.
 */
package com.calteno.gulzarshayari;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdView;
import com.calteno.Constants;
import com.calteno.adapter.PostListAdapter;
import com.calteno.common.Utils;
import com.calteno.model.Category;
import com.calteno.model.Post;
import com.calteno.tasks.FetchPostsTask;
import com.integralblue.httpresponsecache.HttpResponseCache;

import java.io.File;
import java.util.List;

public class MainActivity extends Activity {

	public ProgressDialog dialog;
	
	public ListView postListView;
	
	public PostListAdapter postListAdapter;
	
	public List<Post> posts; 
	
	public Animation rotation;
	
	public ImageButton reloadButton;
	
	/**
	 * Not assigned in this class; selectPage reads its page count and sharePost its title, so both
	 * depend on it being set by a load.
	 */
	public Category category;
	
	/**
	 * A 1-based page number, restored in onCreate and saved in onDestroy.
	 */
	public int pageNo;
	
	public Button pageNumberBt;
	
	public ImageButton getNextButton;
	
	public RelativeLayout paginationLayout;
	
	public ImageButton getPreviousButton;
	
	public SharedPreferences prefs;
	
	/**
	 * The latest task started; handed to the next instance through
	 * onRetainNonConfigurationInstance.
	 */
	private FetchPostsTask fetchPostsTask;
	
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_layout);
		
		dialog = new ProgressDialog(this);
		
		dialog.setCancelable(true);
		
		dialog.setTitle(Constants.APP_NAME);
		
		dialog.setMessage(Constants.FETCH_MESSAGE);
		
		// Cancelling only shows a toast; the listener does not touch fetchPostsTask.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				Toast.makeText(MainActivity.this.getBaseContext(), 
						Constants.CANCEL_FETCH_DIALOG, Toast.LENGTH_SHORT).show();
				
			}
		});
		
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = getSharedPreferences(Constants.APP_NAME, 0);
		
	    pageNo   = prefs.getInt(Constants.LAST_PAGE_PREF, 1);
	    
	    reloadButton = findViewById(R.id.reloadIcon);
	    
	    rotation    = AnimationUtils.loadAnimation(this, R.anim.clockwise_refresh);
        
        // INFINITE repeats the spin until the animation is cleared.
        rotation.setRepeatCount(Animation.INFINITE);
        
        postListView = findViewById(R.id.postListView);
        
        paginationLayout = findViewById(R.id.paginationLayout);
        
        paginationLayout.setVisibility(View.GONE);
        
        getNextButton = findViewById(R.id.getNext);
        
        getPreviousButton = findViewById(R.id.getPrevious);
        
        pageNumberBt = findViewById(R.id.pageNumberBt);
        
        // check if online
        if(!Utils.isOnline(getApplicationContext())) {
			// This branch returns before cacheConfig and the fetch, so fetchPostsTask stays null
			// and nothing is retained on rotation.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(Constants.NO_CONNECTION_DIALOG_TITLE);
			builder.setMessage(Constants.NO_CONNECTION_DIALOG_MESSAGE);
			builder.setPositiveButton(R.string.wireless_settings_button_text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}
					});
			builder.show();
			return;
		}
		
		// initialize
        Utils.updatePreferences(this);
        
        // cache settings
        cacheConfig();
        
        // Returns what the previous instance's onRetainNonConfigurationInstance returned, or null
        // on a fresh start.
        fetchPostsTask = (FetchPostsTask) getLastNonConfigurationInstance();
        
        if(fetchPostsTask == null) {
        	// load posts
        	fetchContent();
        } else {
        	// activity re-created 
        	fetchPostsTask.setMainActivity(this);
        	// A finished task redraws into this new instance; a running one gets the progress
        	// dialog back, since onPause dismissed the old one.
        	if(fetchPostsTask.isCompleted()) {
        		fetchPostsTask.updateUI();
        	} else {
        		dialog.show();
        	}
        }
	}
    
    /**
     * Cache setting
     */
    private void cacheConfig() {
		
		// init. cache
		File httpCacheDir = new File(getCacheDir(), "http");
		
	    // Uses the platform HttpResponseCache by reflection with a 1 MiB (1048576 byte) limit; if
	    // the class or method is missing, the library version is installed on the same directory
	    // and size, and if that also fails requests go uncached.
	    try {
	    	Class.forName("android.net.http.HttpResponseCache")
	            .getMethod("install", File.class, long.class)
	            .invoke(null, httpCacheDir, 1024 * 1024L);
	    } catch (Exception httpResponseCacheNotAvailable) {
	        try {
				HttpResponseCache.install(httpCacheDir, 1024 * 1024);
			} catch (Exception e) {
				// do nothing. we'll read from the network
			}
	    }
		
	}
    
    public void reloadIconClick(View v) {
    	fetchContent();
    }
    
    /**
     * Each call replaces the reference with a fresh task; an earlier task is not cancelled here.
     */
    public void fetchContent() {
    	fetchPostsTask = new FetchPostsTask(this);
        fetchPostsTask.execute();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_menu, menu);
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Unhandled items fall through to the superclass so its result is returned.
		switch (item.getItemId()) {
		case R.id.menu_reload:
			fetchContent();
			break;

		case R.id.menu_rateit:
			Utils.showRateDialog(MainActivity.this, null);
			break;
			
		case R.id.menu_shortcut:
			Utils.createShortCut(getApplicationContext());
			break;
		case R.id.menu_gotopage:
			selectPage(null);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
    
    /**
     * Share a post via sharing intent
     */
    public void sharePost(View v) {
    	
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain");
    	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, category.getTitle());
    	
    	// findViewById searches v and its children, so v must be the share button or a view
    	// containing it; the button's tag carries the text to share.
    	ImageButton shareButton = v.findViewById(R.id.shareButton);
    	sharingIntent.putExtra(Intent.EXTRA_TEXT, (String) shareButton.getTag());
    	
    	startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
    
    public void selectPage(View v) {
    	
    	final EditText pageInput = new EditText(this);
    	
    	new AlertDialog.Builder(this)
    	.setTitle(Constants.PAGE_NO_DIALOG_TITLE)
    	.setMessage(Constants.PAGE_NO_DIALOG_MESSAGE)
    	.setView(pageInput)
    	.setCancelable(true)
    	.setPositiveButton(Constants.PAGE_NO_DIALOG_POSITIVE_BUTTON, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton) {
    			// Empty input is ignored without a message; non-numeric, zero, negative or
    			// too-large input, or any page before a fetch has loaded, shows a toast and keeps
    			// the dialog's page unchanged.
    			if(null != pageInput.getText()
    					&& pageInput.getText().length() != 0) {
	    			// Example: with 12 pages, "15" shows the out-of-range toast, "0" the invalid
	    			// toast, "5" sets pageNo to 5 and fetches.
	    			int newPageNo = 0;
	    			try {
	    				newPageNo = Integer.parseInt(pageInput.getText().toString());
	    			} catch (NumberFormatException nfe) {
	    				Toast.makeText(MainActivity.this, Constants.PAGE_NO_DIALOG_INVALID, 
	    						Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	    			if(newPageNo < 1) {
	    				Toast.makeText(MainActivity.this, Constants.PAGE_NO_DIALOG_INVALID, 
	    						Toast.LENGTH_SHORT).show();
	    			} else if(category == null || newPageNo > category.getPages()){
	    				Toast.makeText(MainActivity.this, Constants.PAGE_NO_DIALOG_OOR, 
	    						Toast.LENGTH_SHORT).show();
	    			} else {
	    				pageNo = newPageNo;
	    				fetchContent();
	    			}
    			}
    		}	
    	}).setNegativeButton(Constants.PAGE_NO_DIALOG_NEGATIVE_BUTTON, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			// cancelled
    		}
    	}).show();
    }
    
    
    /**
     * Fetch next page
     */
    public void getNext(View v) {
    	// pageNo changes before the new task is created.
    	pageNo++;
    	fetchContent();
    }
    
    /**
     * Fetch previous page
     */
    public void getPrevious(View v) {
    	pageNo--;
    	fetchContent();
    }
    
    @Override
    protected void onDestroy() {
    	
    	// Each cleanup step has its own try block so that a failure in one does not skip the later
    	// ones, including saving the page.
    	super.onDestroy();
    	
    	try {
	    	// unload ad view
			AdView adView = this.findViewById(R.id.adView);
	    	if (adView != null) {
	    		adView.destroy();
	    	}
	    } catch(Exception e) {
			// do nothing
		}
	    
    	// clean up cache
	    try {
	    	Utils.clearCacheFolder(getCacheDir(), Constants.CACHE_REFRESH_DAYS);
	    } catch(Exception e){
	    	// do nothing
	    }
	    
	    // store current page no
	    try {
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt(Constants.LAST_PAGE_PREF, pageNo);
		    // commit writes synchronously, so the page is stored before destruction finishes.
		    editor.commit(); 
	    } catch(Exception e){
	    	// do nothing
	    }
    }
    
    
    @Override
	public Object onRetainNonConfigurationInstance() {
    	// Detaching keeps the retained task from holding the instance being destroyed; the next
    	// onCreate reattaches it.
    	if (fetchPostsTask != null) {
    		fetchPostsTask.setMainActivity(null);
    	}
		return fetchPostsTask;
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	try {
    		// The dialog is dismissed whenever the activity pauses, and any error from dismiss is
    		// ignored.
    		dialog.dismiss();
    	} catch (Exception e) {
    		// do nothing
    	}
    }
    
}
