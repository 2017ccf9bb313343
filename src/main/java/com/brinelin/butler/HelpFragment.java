/*
 * Shows one page of the help tour: a title and body text from string resources, rendered as HTML
 * in a bundled font, plus a graphic chosen by page number and color. newInstance must set the
 * resource ids, page number and color before the page is shown, because onCreateView reads them
 * directly. onSaveInstanceState writes them to the Bundle, and onCreate restores them when the
 * system rebuilds the page.
 */
package com.brinelin.butler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class HelpFragment extends Fragment {
    /**
     * Its presence in the saved Bundle is the only check onCreate makes before reading the four
     * int values back.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";

    private String mContent = "???";
    
	ImageView imgGraphic;
	View rootView;
	private int TitleResId;
	private int TextResId;
	private int Number;
	private int ColorNum;
	
	public	Context rootContext;
	
	private static HelpFragment fragment;
	
	TextView txtTitle;
	TextView txtText;

    /**
     * Fields are assigned directly rather than passed as arguments, so they survive recreation
     * only through onSaveInstanceState; the new instance is also kept in the static fragment
     * field.
     */
    public static  Fragment newInstance(Context rootContext, int titleResId, int textResId, int number, int colorNum) {
        fragment = new HelpFragment();
        fragment.mContent = "";
        fragment.TitleResId = titleResId;
        fragment.TextResId = textResId;
        fragment.Number = number;
        fragment.ColorNum = colorNum;
        fragment.rootContext = rootContext;
        return fragment;
    }
    
    /**
     * Rows follow ColorNum 1 to 3 (teal, green, magenta) and columns follow page Number 1 to 3;
     * for example, ColorNum 2 and Number 3 pick GraphicResource[1][2], which is tour_green_3.
     */
    private static final int[][] GraphicResource = {
    	{R.drawable.tour_teal_1, R.drawable.tour_teal_2, R.drawable.tour_teal_3},
    	{R.drawable.tour_green_1, R.drawable.tour_green_2, R.drawable.tour_green_3},
    	{R.drawable.tour_magenta_1, R.drawable.tour_magenta_2, R.drawable.tour_magenta_3} 
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields set by newInstance come back here when the system recreates the page.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
            TitleResId = savedInstanceState.getInt("TitleResId");
            TextResId = savedInstanceState.getInt("TextResId");
            Number = savedInstanceState.getInt("Number");
            ColorNum = savedInstanceState.getInt("ColorNum");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.help_fragment, container, false);
    	
    	Typeface tfRegular = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/YanoneKaffeesatz-Regular.otf");
    	Typeface tfBold = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/YanoneKaffeesatz-Bold.otf");
    	
        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtText = (TextView) rootView.findViewById(R.id.txtText);
        
        Resources res = getResources();
        // getString throws Resources.NotFoundException for a zero or unknown id, so both ids must
        // come from newInstance or be restored from the Bundle.
        String title = res.getString(TitleResId);
        String text = res.getString(TextResId);
        
    	txtTitle.setTypeface(tfBold);
    	// Html.fromHtml lets the title and text strings carry inline markup such as bold or line
    	// breaks.
    	txtTitle.setText(Html.fromHtml(title));
    	
    	txtText.setTypeface(tfRegular);
    	txtText.setText(Html.fromHtml(text));
        
        // INVISIBLE, unlike GONE, keeps the image's layout space, so the text sits in the same
        // place on every page.
        imgGraphic = (ImageView) rootView.findViewById(R.id.imgGraphic);
        
        // the first page has no graphic
        if(Number == 0)
        	imgGraphic.setVisibility(View.INVISIBLE);
        else 
        	imgGraphic.setBackgroundResource(GraphicResource[ColorNum-1][Number-1]);
        
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves mContent and the page's fields so onCreate can read them back after recreation.
        outState.putString(KEY_CONTENT, mContent);
        outState.putInt("TitleResId", TitleResId);
        outState.putInt("TextResId", TextResId);
        outState.putInt("Number", Number);
        outState.putInt("ColorNum", ColorNum);
    }
}
