/*
 * Lets the user pick an interface language and one of three accent colors, saves each choice
 * through StoredData and shows it on round buttons. onResume loads the saved language and color
 * number into the shared fields Lang and ColorNum, and updateLangAndColor paints the buttons and
 * labels from them. Each touch listener changes those fields, writes them back and repaints. The
 * language buttons also switch the app locale. The OK button finishes the screen, first opening
 * HelpMenu when the screen was started with the extra First set to "1".
 */
package com.brinelin.butler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class OptionsMenu extends Activity {
Button btnLangEn, btnLangHr;
Button btnColorTeal, btnColorGreen, btnColorMagenta;
Button btnOK;
TextView txtLanguage, txtColor;
Context context = this;

String[] colors = {"#E7EDEC", "#39C4D9", "#7EB900", "#CA6096"};

/**
 * Both drawable tables share one index: entry 0 is the one the language buttons use, and entries 1
 * to 3 belong to the teal, green and magenta buttons, matching the values ColorNum takes.
 */
int[] roundButtons = {R.drawable.round_shape_gray, R.drawable.round_shape_teal, R.drawable.round_shape_green, R.drawable.round_shape_magenta};
int[] roundButtonsSelected = {R.drawable.round_shape_gray_selected, R.drawable.round_shape_teal_selected, R.drawable.round_shape_green_selected, R.drawable.round_shape_magenta_selected};
/**
 * Highest color index. The OK listener loops from 1 to this value, so a ColorNum of 0 leaves the
 * OK background unchanged on press and release.
 */
final int COLORSNUM = 3;
String Lang, ThemeColor;
/**
 * Saved color choice, used directly as an index into the drawable tables, so it must stay between
 * 0 and 3.
 */
int ColorNum;
/**
 * Created in onResume, which runs before the user can touch any button, so it is set by the time a
 * listener uses it.
 */
StoredData Data;
boolean runHelp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.options_menu);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		btnLangEn = (Button) findViewById(R.id.btnLangEn);
		btnLangHr = (Button) findViewById(R.id.btnLangHr);
		
		btnColorTeal = (Button) findViewById(R.id.btnColorTeal);
		btnColorGreen = (Button) findViewById(R.id.btnColorGreen);
		btnColorMagenta = (Button) findViewById(R.id.btnColorMagenta);
		
		btnOK = (Button) findViewById(R.id.btnOK);
		
		// Set custom typeface
		Typeface tf1 = Typeface.createFromAsset(context.getAssets(), "fonts/YanoneKaffeesatz-Regular.otf");
		
		btnLangEn.setTypeface(tf1);
		btnLangHr.setTypeface(tf1);
		
		txtLanguage = (TextView) findViewById(R.id.txtLanguage);
		txtColor = (TextView) findViewById(R.id.txtColor);
		
		txtLanguage.setTypeface(tf1);
		txtColor.setTypeface(tf1);
		
		
		// runHelp turns true only when the starting intent carries the string extra First equal to
		// "1". Missing extras or any other value leave it false.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if ("1".equals(extras.getString("First")))
				runHelp = true;

		}
		/**
		 * select English language
		 */
		btnLangEn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press and release are handled by hand. ACTION_DOWN shows the highlighted look
				// and marks the view pressed, ACTION_UP commits the choice, and other actions such
				// as moves change nothing.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// english button highlighted
					btnLangEn.setBackgroundResource(roundButtonsSelected[0]);
					btnLangEn.setTextColor(Color.parseColor("#ebf1f1"));
					v.setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// en chosen
					Lang = "en";
					Data.setSelectedLang(Lang);
					
					// run en version
					Configuration config = getBaseContext().getResources().getConfiguration();
					Locale locale = new Locale(Lang);
					Locale.setDefault(locale);
					config.locale = locale;
					// Updating the base context's configuration makes later resource lookups, such
					// as the label strings reloaded in updateLangAndColor, return the chosen
					// language.
					getBaseContext().getResources().updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());
					updateLangAndColor();
					//reset croatian button
					btnLangHr.setBackgroundResource(roundButtons[0]);
					btnLangHr.setTextColor(Color.parseColor("#b9c5c5"));
					v.setPressed(false);
				}
				// Returning true for ACTION_DOWN keeps the following ACTION_UP coming to this
				// listener. It also keeps the event from reaching the button's own click handling.
				return true;
			}
		});
		
		/**
		 * select croatian language
		 */
		btnLangHr.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// croatian button highlighted
					btnLangHr.setBackgroundResource(roundButtonsSelected[0]);
					btnLangHr.setTextColor(Color.parseColor("#ebf1f1"));
					v.setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// hr chosen
					Lang = "hr";
					Data.setSelectedLang(Lang);
					
					// run hr version
					Configuration config = getBaseContext().getResources().getConfiguration();
					Locale locale = new Locale(Lang);
					Locale.setDefault(locale);
					config.locale = locale;
					getBaseContext().getResources().updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());
					// updateLangAndColor already paints both language buttons for "hr", so the
					// resets that follow repeat the unselected look it gave the English button.
					updateLangAndColor();
					//english lang reset
					btnLangEn.setBackgroundResource(roundButtons[0]);
					btnLangEn.setTextColor(Color.parseColor("#b9c5c5"));
					v.setPressed(false);
				}
				return true;
			}
		});
		

		
		
		/**
		 * Teal - color option 1
		 */
		btnColorTeal.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing shows the selected drawable and already previews the OK button in this
				// color. ColorNum and the stored value change only on release.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// colored button highlighted
					btnColorTeal.setBackgroundResource(roundButtonsSelected[1]);
					
					//set OK button color
					btnOK.setBackgroundResource(roundButtons[1]);
					
					v.setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// button set to normal
					btnColorTeal.setBackgroundResource(roundButtons[1]);
					ColorNum = 1;
					Data.setSelectedColorNum(ColorNum);
					
					v.setPressed(false);
				}
				return true;
			}
		});
		
		/**
		 * Green - color option 2
		 */
		btnColorGreen.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// colored button highlighted
					btnColorGreen.setBackgroundResource(roundButtonsSelected[2]);
					
					//set OK button color
					btnOK.setBackgroundResource(roundButtons[2]);
					
					v.setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// button set to normal
					btnColorGreen.setBackgroundResource(roundButtons[2]);
					ColorNum = 2;
					Data.setSelectedColorNum(ColorNum);
					
					v.setPressed(false);
				}
				return true;
			}
		});
		
		/**
		 * Magenta - color option 3
		 */
		btnColorMagenta.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// colored button highlighted
					btnColorMagenta.setBackgroundResource(roundButtonsSelected[3]);
					
					//set OK button color
					btnOK.setBackgroundResource(roundButtons[3]);
					
					v.setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// button set to normal
					btnColorMagenta.setBackgroundResource(roundButtons[3]);
					ColorNum = 3;
					Data.setSelectedColorNum(ColorNum);
					
					v.setPressed(false);
				}
				return true;
			}
		});
		
		
		btnOK.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// For ColorNum 2 the loop below matches only at i = 2 and sets
				// roundButtonsSelected[2]. A value outside 1 to 3 matches nothing.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// button highlighted
					for (int i=1; i<=COLORSNUM; i++)
					{
						if (ColorNum == i)
							btnOK.setBackgroundResource(roundButtonsSelected[i]);
					}
					v.setPressed(true);
					
					return true;

				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// button set to standard color
					for (int i=1; i<=COLORSNUM; i++)
					{
						if (ColorNum == i)
							btnOK.setBackgroundResource(roundButtons[i]);
					}
					
					// go back to appropriate activity

			if (runHelp == true) {
				// With FLAG_ACTIVITY_CLEAR_TOP, if HelpMenu is already in this task, the
				// activities above it are closed rather than a second HelpMenu being stacked on
				// top.
				Intent myIntent = new Intent(v.getContext(), HelpMenu.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				finish();
			} else
				finish();


					v.setPressed(false);
					
					return true;
				}
				return true;
			}
		});


	}
	/**
	 * Set layout based on the selected language and color
	 */
	private void updateLangAndColor() {
		// The locale is set again here because onResume also calls this with the stored language,
		// not only the language listeners after their own switch.
		Configuration config = getBaseContext().getResources().getConfiguration();
		Locale locale = new Locale(Lang);
		Locale.setDefault(locale);
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
        
		
		/**
		 * set initial colors
		 */
		
		if ("en".equals(Lang)) {
		// Only "en" and "hr" repaint the language buttons. Any other stored value leaves both
		// buttons as the layout draws them.
		btnLangEn.setBackgroundResource(roundButtonsSelected[0]);
		btnLangHr.setBackgroundResource(roundButtons[0]);
		btnLangHr.setTextColor(Color.parseColor("#b9c5c5"));
		btnLangEn.setTextColor(Color.parseColor("#ebf1f1"));
		} else if ("hr".equals(Lang)) {
			btnLangHr.setBackgroundResource(roundButtonsSelected[0]);
			btnLangEn.setBackgroundResource(roundButtons[0]);
			btnLangEn.setTextColor(Color.parseColor("#b9c5c5"));
			btnLangHr.setTextColor(Color.parseColor("#ebf1f1"));
		}
			
		// ColorNum 0 picks the gray-named drawable and 1 to 3 the color ones. A value outside 0 to
		// 3 would throw ArrayIndexOutOfBoundsException.
		btnOK.setBackgroundResource(roundButtons[ColorNum]);
		
		// Setting the strings again by resource id reloads them under the current locale, so the
		// labels change language without recreating the activity.
		txtLanguage.setText(R.string.txt_language);
		txtColor.setText(R.string.txt_color);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// get stored variables
		Data = new StoredData(this);
		ThemeColor = Data.getThemeColor();
		Lang = Data.getSelectedLang();
		ColorNum = Data.getSelectedColorNum();
		
		updateLangAndColor();
	}

}
