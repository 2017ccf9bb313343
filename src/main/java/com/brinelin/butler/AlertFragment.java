package com.brinelin.butler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AlertFragment extends DialogFragment implements OnEditorActionListener {	
	private Button btnConfirm, btnCancel;
	private EditText txtEditMessage;
	private TextView txtText, txtConfirm;
	private ImageView imgLoadingBars;
	private int ResourceId, Type, AlertId;
	private String RParam;	
	int ColorNum;
	String ThemeColor, Lang;
	/**
	 * Both tables are indexed with ColorNum-1, so the stored color number must be 1 to 3; 0 or
	 * anything above 3 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] RoundShape = {R.drawable.round_shape_teal, R.drawable.round_shape_green, R.drawable.round_shape_magenta};
	private static final int[] LoadAnim = {R.anim.loading_teal, R.anim.loading_green, R.anim.loading_magenta};	
	private AnimationDrawable loadingViewAnim;
	private String EditMessage = "";
	private Context context;
	StoredData Data;
	public interface AlertFragmentListener {
		/**System callback method p/retrieve content from this Dialog	Fragment*/
		void onFinishDialog(boolean Confirm, int AlertId, String EditMessage);
	}
	private AlertFragmentListener activity;
		
	/**Constructor method*/
	public AlertFragment(int type, int alertId, int resourceId, String param) {
		ResourceId = resourceId;
		Type = type;
		AlertId = alertId;
		RParam = param;
	}
	
	/**Used by the system when it recreates the dialog, which onCreate then closes*/
	public AlertFragment() {
	}
	
	/**A recreated dialog has lost its text and its web call, so it closes at once*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
			dismiss();
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Typeface tf;
		View view = inflater.inflate(R.layout.alert_fragment, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		context = getDialog().getWindow().getContext();
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/YanoneKaffeesatz-Regular.otf");
		//Edit text general settings
		txtEditMessage = (EditText)view.findViewById(R.id.txtEditMessage);
		txtEditMessage.setBackgroundColor(Color.parseColor("#EBF1F1"));
		txtEditMessage.setTypeface(tf);		
		//Text general settings
		txtText = (TextView)view.findViewById(R.id.txtText);
		txtConfirm = (TextView)view.findViewById(R.id.txtConfirm);
		Resources res = getResources();
		if(ResourceId != 0) {
			String message = res.getString(ResourceId);
            CharSequence styledMessage = Html.fromHtml(message);
			txtText.setText(styledMessage);
		}
		else
			txtText.setText(""); //No text resource given
		txtText.setTypeface(tf);
		btnConfirm = (Button)view.findViewById(R.id.btnConfirm);
		btnCancel = (Button)view.findViewById(R.id.btnCancel);
		Data = new StoredData(context);
		ThemeColor = Data.getThemeColor();
		Lang = Data.getSelectedLang();
		ColorNum = Data.getSelectedColorNum();	
		imgLoadingBars = (ImageView)view.findViewById(R.id.imgLoadingBars);
		// Type 3 is a waiting dialog with no buttons; only a task's onPostExecute brings back the
		// confirm button and icon, so Type 3 needs AlertId 101 or 102 to ever be closable.
		if(Type == 3) {
			btnCancel.setVisibility(View.GONE);
			btnConfirm.setVisibility(View.GONE);
			txtConfirm.setVisibility(View.GONE);
			// LoadAnim is indexed with ColorNum-1, so the stored color number must be 1 to 3.
			imgLoadingBars.setBackgroundResource(LoadAnim[ColorNum-1]);
			//post() allows load image resources only when view is ready
			imgLoadingBars.post(new Runnable() {			     
		        public void run() {
		        	// Get the background, which has been compiled to an AnimationDrawable object.
		        	loadingViewAnim = (AnimationDrawable) imgLoadingBars.getBackground();
		        	// Start the animation
		        	loadingViewAnim.start();
		        }
		    });
		}
		else
			imgLoadingBars.setVisibility(View.GONE);
		//Special actions depending on given AlertId (i.e. execute WebService calls)
		if(AlertId == 101) {
			new WSOrderSetTask().execute(RParam);
		}
		if(AlertId == 102) {
			new WSRequestSetTask().execute(RParam);
		}
		//Confirm button general settings and listener
		btnConfirm.setBackgroundResource(RoundShape[ColorNum-1]);
		// The hosting activity must implement AlertFragmentListener, or this cast throws
		// ClassCastException.
		activity = (AlertFragmentListener)getActivity();
		btnConfirm.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The selected state gives the pressed look between down and up.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
					v.setSelected(true);
				else if(event.getAction()==MotionEvent.ACTION_UP) {
					if(Type == 2) //Only to be collected for dialogs requesting input  
						EditMessage = txtEditMessage.getText().toString();
					// The listener is told the outcome before the dialog is dismissed.
					activity.onFinishDialog(true, AlertId, EditMessage);
					AlertFragment.this.dismiss();
					v.setSelected(false);
				}
				// Returning true consumes every touch event, so these buttons react only through
				// this listener, never through a click listener.
				return true;
			}
		});
		//Cancel button general settings and listener
		btnCancel.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
					v.setSelected(true);
				else if(event.getAction()==MotionEvent.ACTION_UP) {					
					// EditMessage is only read on confirm for Type 2, so cancel sends "" unless an
					// earlier confirm filled it.
					activity.onFinishDialog(false, AlertId, EditMessage);
					AlertFragment.this.dismiss();
					v.setSelected(false);
				}
				return true;
			}
		});
		return view;
	}
	
	/**Dialog display adjustments according to type*/
	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
		//Adjusts default width according to screen width
		int screenWidthDefault = (int)(dm.widthPixels *0.9); //0.9= 90% of width
		//Specific adjustments depending of the Dialog type
		switch(Type) {		
			//Retrieve input Dialog
			case 2: 
				//Default height = 60%
				int screenHeightDefault = (int)(dm.heightPixels *0.6);
				// For example, a 360 px high screen gives 270 px instead of 216 px.
				if(dm.heightPixels < 400) //In case of a particular small phone resolution or aspect
					screenHeightDefault = (int)(dm.heightPixels *0.75);
				window.setLayout(screenWidthDefault, screenHeightDefault);
				getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //Show the soft keyboard
				txtEditMessage.requestFocus();
				txtEditMessage.setOnEditorActionListener(this);
				break;
			//Other non-Input Dialogs
			default:
				// screenHeightDefault is declared in case 2 but shares the switch scope, so
				// default can assign it; it must be assigned here before use.
				screenHeightDefault = (int)(dm.heightPixels *0.4);
				if(dm.heightPixels < 400)
					screenHeightDefault = (int)(dm.heightPixels *0.6);
				window.setLayout(screenWidthDefault, screenHeightDefault);
				// Only Type 2 keeps the input field.
				txtEditMessage.setVisibility(View.GONE);
				break;
		}
		//Cancel button doesn't appear in case of Dialogs demanding action (other than cancel)
		if(Type == 0 || Type == 4)
			btnCancel.setVisibility(View.GONE);
		if(Type == 4)
			txtConfirm.setBackgroundResource(R.drawable.ic_error);
		window.setGravity(Gravity.CENTER);
	}	
	/**Handle the soft keyboard's Done button*/
	@Override
	public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
		// Consuming Done keeps the dialog open and the text unsent; input is taken only by the
		// confirm button.
		if(EditorInfo.IME_ACTION_DONE == actionID)
			return true;
		return false;
	}
	
	/** This AsyncTask handles the order set WS call */
	private class WSOrderSetTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... orderData) {
			// 10 matches no case in onPostExecute, so an empty body, an unlisted Result, or any
			// exception swallowed below all show the connection error text.
			Integer ResultInt = 10;
			try {
				ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
				HttpResponse response = WS.orderSet(orderData[0]);
				HttpEntity entity = response.getEntity();				
				// A zero-length body skips parsing and leaves the result at 10. The body is read to
				// its end, also when its length is unknown (-1), and the stream is closed.
				if(entity.getContentLength() != 0) {
					JSONObject jsonResult = new JSONObject (EntityUtils.toString(entity, "UTF-8")); 	
					int result = jsonResult.getInt("Result");
					if (result==0)
						ResultInt = 0;
					else if (result==3)
						ResultInt = 3;
					else if (result==9)
						ResultInt = 9;
				}											
			} catch (Exception e) {}   
			return ResultInt;
		}
		@Override
		protected void onPostExecute(Integer ConfirmOrderResult) {
			Resources res = context.getResources();
			imgLoadingBars.setVisibility(View.GONE); //disappears loading animation
			// After the call only confirm stays, so the user can close the dialog whatever the
			// outcome.
			btnCancel.setVisibility(View.GONE);
			btnConfirm.setVisibility(View.VISIBLE);
			txtConfirm.setVisibility(View.VISIBLE);
			switch (ConfirmOrderResult) {
				//0-> OK!
				case 0:
					txtText.setText(Html.fromHtml(res.getString(R.string.txt_order_successfull)));
					break;
				//3-> SESSION ERROR!
				case 3:
					txtText.setText(Html.fromHtml(res.getString(R.string.txt_session_error)));
					txtConfirm.setBackgroundResource(R.drawable.ic_error);
					break;
				//9-> Unable to create Session for the given parameters
				case 9: 
					txtText.setText(Html.fromHtml(res.getString(R.string.txt_no_session_error)));
					txtConfirm.setBackgroundResource(R.drawable.ic_error);
					break;
				//Connection error
				default:
					txtText.setText(Html.fromHtml(res.getString(R.string.txt_connection_error)));
					txtConfirm.setBackgroundResource(R.drawable.ic_error);
					break;
			}
		}
	}
	
	/** This AsyncTask handles the request set WS call */
	private class WSRequestSetTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... requestData) {
			// 10 matches no case in onPostExecute, so an empty body, an unlisted Result, or any
			// exception swallowed below all show the connection error text.
			Integer ResultInt = 10;
			try {
				ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
				HttpResponse response = WS.requestSet(requestData[0]);
				HttpEntity entity = response.getEntity();				
				if(entity.getContentLength() != 0) {
					JSONObject jsonResult = new JSONObject (EntityUtils.toString(entity, "UTF-8")); 
					int result = jsonResult.getInt("Result");
					if (result==0) ResultInt = 0;
					else if (result==3) ResultInt = 3;
					else if (result==9) ResultInt = 9;
				}
			} catch (Exception e) {}  
			return ResultInt;
		}
		@Override
		protected void onPostExecute(Integer ConfirmRequestResult) {
			Resources res = context.getResources();
			imgLoadingBars.setVisibility(View.GONE); //disappears loading animation
			// After the call only confirm stays, so the user can close the dialog whatever the
			// outcome.
			btnCancel.setVisibility(View.GONE);
			btnConfirm.setVisibility(View.VISIBLE);
			txtConfirm.setVisibility(View.VISIBLE);
			switch (ConfirmRequestResult) {
				//0-> OK!
				case 0:
					txtText.setText(Html.fromHtml(res.getString(R.string.txt_request_successfull)));
					break;
				//3-> SESSION ERROR!
				case 3:
					txtText.setText(Html.fromHtml(res.getString(R.string.txt_session_error)));
					txtConfirm.setBackgroundResource(R.drawable.ic_error);
					break;
				//9-> Unable to create Session for the given parameters
				case 9: 
					txtText.setText(Html.fromHtml(res.getString(R.string.txt_no_session_error)));
					txtConfirm.setBackgroundResource(R.drawable.ic_error);
					break;
				//Connection error
				default:
					txtText.setText(Html.fromHtml(res.getString(R.string.txt_connection_error)));
					txtConfirm.setBackgroundResource(R.drawable.ic_error);
					break;
			}
		}
	}
}
