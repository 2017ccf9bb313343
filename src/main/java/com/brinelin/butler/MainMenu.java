/*
 * Runs the start screen: it loads the stored user settings and applies the stored language, then,
 * if a network connection is active, starts a chain of background web calls and attaches touch
 * handlers to the scan, options and help buttons. The version check runs first. Its result either
 * shows an error dialog, creates an anonymous user and opens the options screen, or loads tweets
 * directly. The anonymous-user path and the direct path both end in the tweet-list task, which
 * fills the ViewPager through TweetsAdapter. The tasks share the activity fields UserId, Lang,
 * Tweet and TweetLang, and a failed call opens an AlertFragment, where alert id 10 closes the
 * activity.
 */
package com.brinelin.butler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenu extends FragmentActivity implements
	AlertFragment.AlertFragmentListener {
	
	/**
	 * Sent to the version-check service as "Version=1;"; a reply Result of 1 makes the screen show
	 * a version error and close.
	 */
	private final int VERSION = 1;	
	
	RelativeLayout layBottomStatus;
	Button btnScanQRCode;
	Button btnOptions;
	Button btnHelp;
	Button btnTweetLast;
	Button btnTweetNext;
	TextView txtTweet;
	ViewPager pagerTweets;
	ImageView imgLoadingBars;
	
	/**
	 * Theme drawables are indexed by ColorNum - 1, so ColorNum must be 1 to 3; for example,
	 * ColorNum 2 picks index 1, the green entry in all four arrays.
	 */
	private static final int[] RoundShapeSelected = {	R.drawable.round_shape_teal_selected,
														R.drawable.round_shape_green_selected,
														R.drawable.round_shape_magenta_selected};
	private static final int[] RoundShape = {	R.drawable.round_shape_teal,
												R.drawable.round_shape_green,
												R.drawable.round_shape_magenta};
	private static final int[] HelpIcons = {	R.drawable.icon_help_teal,
												R.drawable.icon_help_green,
												R.drawable.icon_help_magenta};
	private static final int[] OptionsIcons = {	R.drawable.icon_options_teal,
												R.drawable.icon_options_green,
												R.drawable.icon_options_magenta};
	
	StoredData Data;
	/**
	 * Tweets from the last successful list call; null until then, and read by TweetsAdapter for
	 * both page content and page count.
	 */
	Tweet[] Tweet;
	
	String Lang;
	String ThemeColor;
	String UserId;
	String OrganizationUnitId;
	int ColorNum;
	
	String TABLE_CODE;	
	Context context = this;
	
	AnimationDrawable loadingViewAnim;
	
	TweetsAdapter tweetsAdapter;
	/**
	 * Language in effect when tweets were last loaded; it stays empty until the first load, so
	 * onResume does not start a reload before any tweets exist.
	 */
	String TweetLang = "";
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Window features must be requested before setContentView, so the title bar is removed
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_menu);
        
        // Set data from storage
		setStoredData();
        
        // Load font		
		Typeface tf1 = Typeface.createFromAsset(context.getAssets(), "fonts/YanoneKaffeesatz-Regular.otf");
        
		// Initialize views
		layBottomStatus = (RelativeLayout)findViewById(R.id.layBottomStatus);
		btnScanQRCode = (Button)findViewById(R.id.btnScanQRCode);
		btnOptions = (Button)findViewById(R.id.btnOptions);
		btnHelp = (Button)findViewById(R.id.btnHelp);
		pagerTweets = (ViewPager)findViewById(R.id.pagerTweets);

		// Set fonts
		btnScanQRCode.setTypeface(tf1);
		
		// Set localized labels
		btnScanQRCode.setText(R.string.txt_scan);
		
		// Hide tweet pager and remove adapter since it will be reloaded after loading tweet data
		pagerTweets.setAdapter(null);
		pagerTweets.setVisibility(View.GONE);
        
		// Get network data
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		// Null when no network is active; then no button handlers are attached and only the
		// connection error dialog shows, whose alert id 10 closes the activity.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo(); 
		
		// If network is active
		if(networkInfo != null && networkInfo.isConnected()) {
			
			// Check version
			WSDatabaseCheckVersionTask wsDatabaseCheckVersionTask = new WSDatabaseCheckVersionTask();
	        // Starts the web-call chain; the remaining tasks are launched from its onPostExecute.
	        wsDatabaseCheckVersionTask.execute();		
			
			// SCAN BUTTON
			btnScanQRCode.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Set round shape selected
						btnScanQRCode.setBackgroundResource(RoundShapeSelected[ColorNum - 1]);
						v.setSelected(true);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Set round shape
						btnScanQRCode.setBackgroundResource(RoundShape[ColorNum - 1]);
						Intent intent = new Intent(v.getContext(), ScanQRCode.class);
						// Request code 90 marks the scanner result, so onActivityResult forwards
						// its table code to the order screen.
						startActivityForResult(intent, 90);
						v.setSelected(false);
					}
					// Returning true consumes every event, so the screen opens on finger lift
					// rather than through a click listener.
					return true;
				}			
			});
			// OPTIONS BUTTON
			btnOptions.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setSelected(true);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Open options menu
						Intent myIntent = new Intent(v.getContext(), OptionsMenu.class);	
						// First is "0" for a normal visit to the options screen; the version-check
						// path sends "1" right after creating an anonymous user.
						myIntent.putExtra("First", "0");
						startActivityForResult(myIntent, 0);
						v.setSelected(false);
					}
					return true;
				}			
			});		
			// HELP BUTTON
			btnHelp.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setSelected(true);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Open help menu
						Intent myIntent = new Intent(v.getContext(), HelpMenu.class);	
						startActivityForResult(myIntent, 0);				
						v.setSelected(false);
					}
					return true;
				}			
			});	
		}
		else {
			openDialog(4, 10, R.string.txt_internet_connection_error, "");
		}
	}
	
    public void onResume() {
    	super.onResume();    	
    	
    	// Set data from storage
		setStoredData();
    	
		// Reapplied on every resume because the options screen may have changed the stored color;
		// ColorNum 3 selects the magenta shape and icons.
		btnScanQRCode.setBackgroundResource(RoundShape[ColorNum - 1]);
    	btnHelp.setBackgroundResource(HelpIcons[ColorNum - 1]);
    	btnOptions.setBackgroundResource(OptionsIcons[ColorNum - 1]);
    	// Set localized labels
		btnScanQRCode.setText(R.string.txt_scan);
		
		// If language has changed since last tweet load, load tweet data again
		if(TweetLang != Lang && TweetLang != "") {		
			// The pager is hidden until the reload's onPostExecute shows it again with a fresh
			// adapter.
			Tweet = null;
			pagerTweets.setVisibility(View.GONE);
			WSTweetListGetTask wsTweetListGetTask = new WSTweetListGetTask();
	        wsTweetListGetTask.execute();
		}
    }	
	
	// Activity switch
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only request code 90 (the scanner) is handled; results from the options, help and order
		// screens are ignored.
		switch(requestCode) { 
			case (90) : {
				if (resultCode == Activity.RESULT_OK) {
					// The result intent is read without a null check, so a RESULT_OK from the
					// scanner must carry a TABLE_CODE extra.
					TABLE_CODE = data.getExtras().getString("TABLE_CODE");
					
			        Intent myIntent = new Intent(context, OrderMenu.class);		       
			        myIntent.putExtra("TABLECODE", TABLE_CODE);			      
					startActivityForResult(myIntent, 0);				
				}
				break;
			}
		}

	}	
    
    @Override
    public void onFinishDialog(boolean isConfirmed, int alertId, String editMessage) {
    	// Alert id 10 is used by the no-connection and version-error dialogs, so dismissing either
    	// closes the screen; id 0 dialogs leave it open.
    	if(alertId == 10) {
    		finish();
    	}
    }	
    
    private void openDialog(int type, int alertId, int resourceId, String message) {
        FragmentManager fm = getSupportFragmentManager();
        AlertFragment alertDialog = new AlertFragment(type, alertId, resourceId, message);
        // A web call may end while another screen covers this one and its state is saved; the
        // dialog is still added then, and shows when this screen comes back.
        fm.beginTransaction().add(alertDialog, "alert_fragment").commitAllowingStateLoss();
        // Back presses and outside touches cannot dismiss the alert.
        alertDialog.setCancelable(false);
    }    
    
	/**
	 * Asks the service whether this app version is accepted and returns its Result, or 9 on any
	 * exception or empty body.
	 */
	private class WSDatabaseCheckVersionTask extends AsyncTask<Void, Void, Integer> {
		@Override
	    protected Integer doInBackground(Void... arg0) {
			// 9 is the failure code that each task's onPostExecute maps to the connection error
			// dialog.
			Integer status = 9;
			
	        // Web service
			try {
				ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
				
				HttpResponse response = WS.databaseCheckVersion("Version=" + VERSION + ";");
						 
				HttpEntity entity = response.getEntity();
		        // A zero-length body skips parsing and leaves status at 9.
		        if (entity.getContentLength() != 0) { 
					// The body is read to its end, also when its length is unknown (-1), and the
					// stream is closed.
					JSONObject jObject = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
					status = jObject.getInt("Result");
		        }
			}
			catch(Exception e) {
				status = 9;
			}
			
			return status;
	    }
		@Override
	    protected void onPostExecute(Integer result) {
	        // Result 1 means the version is rejected (dialog id 10 closes the screen), 9 shows the
	        // connection error, and any other value continues.
	        switch(result) {
		        case 1:
		        	openDialog(4, 10, R.string.txt_version_error, "");
		        	break;
		    	case 9:
		    		openDialog(4, 0, R.string.txt_connection_error, "");
		    		break;
		        default:
		        	// If user not selected, automatically create new
		        	if(UserId == "") {
		        		// With no stored user, the anonymous user is created in the background
		        		// while the options screen opens with First = "1"; the tweet load then
		        		// follows that task.
		        		WSCreateAnonymousTask wsCreateAnonymousTask = new WSCreateAnonymousTask();
		        		wsCreateAnonymousTask.execute();
		        		// And launch options menu
		        		Intent myIntent = new Intent(context, OptionsMenu.class);	
		        		myIntent.putExtra("First", "1");
		        		startActivityForResult(myIntent, 0);
		        	}
		        	// If user selected, load data
		        	else {
			        	WSTweetListGetTask wsTweetListGetTask = new WSTweetListGetTask();
					    wsTweetListGetTask.execute();
			        }
		        	break;
	        } 
	    }

	}	
    
	/**
	 * Creates an anonymous user on the service, stores its Id both in UserId and through
	 * StoredData, and returns 0 on success or 9 on any failure.
	 */
	private class WSCreateAnonymousTask extends AsyncTask<Void, Void, Integer> {
		@Override
	    protected Integer doInBackground(Void... arg0) {
			Integer status = 9;
			
	        // Web service
			try {
				ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
				HttpResponse response = WS.createAnonymous();
				
				HttpEntity entity = response.getEntity();
		        if (entity.getContentLength() != 0) { 
					// Parse created user data
					JSONObject jObject = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
					if(jObject.getInt("Result") == 0) {
						UserId = jObject.getString("Id");
						
						// Enter selected user
						Data.setUserId(UserId);
						status = 0;
				    }
					else {
			    		status = 9;
			    	}					
		        }		       
			}
			catch(Exception e) {
	            status = 9;
			}
			
			return status;
	    }
		@Override
	    protected void onPostExecute(Integer result) {
	        switch(result) {
		    	case 9:
		    		openDialog(4, 0, R.string.txt_connection_error, "");
		    		break;
		        default:
		        	// Any result other than 9, which here can only be 0, goes on to load tweets.
		        	WSTweetListGetTask wsTweetListGetTask = new WSTweetListGetTask();
				    wsTweetListGetTask.execute();
		        	break;
	        } 
	    }

	}
	
	/**
	 * Loads the tweet list, builds one Tweet per TweetData element into the shared Tweet array,
	 * and returns 0 on success or 9 on failure.
	 */
	private class WSTweetListGetTask extends AsyncTask<Void, Void, Integer> {
		@Override
	    protected Integer doInBackground(Void... arg0) {
			Integer status = 9;
			
	        // Web service
			try {			
				ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
				
				HttpResponse response = WS.tweetListGet("");
						
				HttpEntity entity = response.getEntity();
		        if (entity.getContentLength() != 0) {
					// Parse tweet data
					JSONObject jObject = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
					if(jObject.getInt("Result") == 0) {
						// Get tweet data
						JSONArray jArray = jObject.getJSONArray("TweetData");					
						// The array is sized from the reply, so an empty TweetData gives zero
						// pages; if getString throws on a missing field, Tweet keeps a partly
						// filled array while the task reports 9.
						Tweet = new Tweet[jArray.length()];															
						// Item
						for(int i = 0; i < jArray.length(); i++) {
							JSONObject json_data = jArray.optJSONObject(i);											
							Tweet[i] = new Tweet(	json_data.getString("TweetId"),
													json_data.getString("Title"),
													json_data.getString("Text"),
													json_data.getString("DateActiveFrom"),
													json_data.getString("DateActiveTo"));
						}						
						
						status = 0;
					}
					else {
			    		status = 9;
			    	}					
		        }
			}
			catch(Exception e) {
	            status = 9;
			}
			
			return status;
	    }
		@Override
	    protected void onPostExecute(Integer result) {
	        switch(result) {
		    	case 9:
		    		openDialog(4, 0, R.string.txt_connection_error, "");
		    		break;
		        default:	        		        	
		        	// Recording the language used for this load lets onResume detect a later
		        	// language change.
		        	TweetLang = Lang;
		        	pagerTweets.setVisibility(View.VISIBLE);
		        	// A new adapter each time, so the pages are built from the fresh Tweet array.
		        	tweetsAdapter = new TweetsAdapter(getSupportFragmentManager());	    	
			        pagerTweets.setAdapter(tweetsAdapter);
			        pagerTweets.setCurrentItem(0);
		        	break;
	        } 
	    }

	}	
	
	/**
	 * Reloads user, theme, language and color from StoredData, then makes the stored language both
	 * the default locale and the base context's resource locale, so string resources loaded
	 * afterwards use it.
	 */
	public void setStoredData() {
    	Data = new StoredData(this);
		UserId = Data.getUserId();
		ThemeColor = Data.getThemeColor();
		Lang = Data.getSelectedLang();
		ColorNum = Data.getSelectedColorNum();
		
		// Set language based on option menu selection
		Configuration config = getBaseContext().getResources().getConfiguration();
	    Locale locale = new Locale(Lang);
	    Locale.setDefault(locale);
	    config.locale = locale;
	    // The new locale applies to resources fetched after this call; text already shown stays as
	    // it was until it is set again, which is why onResume resets the scan label.
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }	
	
	/**
	 * Pages through the Tweet array; getItem(0) builds a fragment with the first tweet, page
	 * number 1 and the total from getCount().
	 */
	class TweetsAdapter extends FragmentStatePagerAdapter {
	    public TweetsAdapter(FragmentManager fm) {
	        super(fm);	        
	    }
	    
	    // Forces all pages to be recreated when the data set changes
	    @Override	    
	    public int getItemPosition(Object object){
	        return POSITION_NONE;
	    }
	        
	    @Override
	    public TweetFragment getItem(int position) {
	        return (TweetFragment) TweetFragment.newInstance(context, Tweet[position].Title, Tweet[position].Text, position + 1, getCount());
	    }
	    
	    @Override
	    public int getCount() {
	        // Reads the current Tweet array on each call, so Tweet must be non-null while this
	        // adapter is attached.
	        return Tweet.length;
	    }
	}		
}
