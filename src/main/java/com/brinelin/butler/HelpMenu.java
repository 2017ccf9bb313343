/*
 * Full-screen activity that pages through the help tour and closes when its OK button is released.
 * onCreate reads the color number from StoredData, colors the button with it and attaches
 * HelpAdapter. The adapter builds one HelpFragment per row of helpText, passing the row index as
 * the page number and ColorNum as the color.
 */
package com.brinelin.butler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class HelpMenu extends FragmentActivity {

	Button btnOK;
	
	ViewPager pagerHelp;
	HelpAdapter helpAdapter;
	
	StoredData Data;
	
	String ThemeColor;
	String Lang;
	int ColorNum;
	Context context = this;
	
	/**
	 * Indexed directly by ColorNum, so the stored value must be 0 to 3; 0 selects gray.
	 */
	int[] roundButtons = {R.drawable.round_shape_gray, R.drawable.round_shape_teal, R.drawable.round_shape_green, R.drawable.round_shape_magenta};
	
	/**
	 * Each row is {title, text}; the row count sets the number of pages, and the row index becomes
	 * that page's Number.
	 */
	int[][] helpText = { 
			{R.string.txt_tour_title_1, R.string.txt_tour_text_1},
			{R.string.txt_tour_title_2, R.string.txt_tour_text_2},
			{R.string.txt_tour_title_3, R.string.txt_tour_text_3},
			{R.string.txt_tour_title_4, R.string.txt_tour_text_4} };
	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get rid of the titlebar

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView must follow requestWindowFeature, because Android throws if a window
        // feature is requested after content has been added.
        setContentView(R.layout.help_menu);

        // hide status bar

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Data = new StoredData(this);
		ThemeColor = Data.getThemeColor();
		ColorNum = Data.getSelectedColorNum();
		Lang = Data.getSelectedLang();
        
        helpAdapter = new HelpAdapter(getSupportFragmentManager());
        pagerHelp = (ViewPager)findViewById(R.id.pagerHelp);
        pagerHelp.setAdapter(helpAdapter);
        
        btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setBackgroundResource(roundButtons[ColorNum]);
		// Returning true consumes every touch event, so the button's own click handling never runs
		// and the activity finishes on release rather than on click.
		btnOK.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent p) {
				
				if(p.getAction()==MotionEvent.ACTION_DOWN){
					v.setPressed(true);
				}else if(p.getAction()==MotionEvent.ACTION_UP){
					finish();
					v.setPressed(false);
				}
				return true;
			}
		});
    }
    
    class HelpAdapter extends FragmentPagerAdapter {
        public HelpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public HelpFragment getItem(int position) {
            return(HelpFragment)HelpFragment.newInstance(context, helpText[position][0], helpText[position][1], position, ColorNum );
        }

        @Override
        public int getCount() {
        	return helpText.length;
        }
    }
}
