/*
 * Shows one message page. newInstance stores the title, text, page number and total in fields.
 * onCreateView renders the title and text as HTML in the bundled Yanone Kaffeesatz fonts and shows
 * the position as the number, the txt_of string and the total. onSaveInstanceState writes these
 * values to the Bundle and onCreate reads them back, so a recreated page shows the same content.
 */
package com.brinelin.butler;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TweetFragment extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";
    /**
     * Set only by newInstance and never saved, so it stays null in a page the system recreates.
     */
    public Context rootContext;
    View rootView;
    TextView txtTitle, txtText, txtNumber;
    /**
     * Holds the most recently built page; each call to newInstance replaces it.
     */
    private static TweetFragment fragment;
    private int Number, Total;
    /**
     * mContent starts as "???" and newInstance sets it to "". It is saved and restored but never
     * displayed, and onCreate checks for its key before restoring anything.
     */
    private String Title, Text, mContent = "???";

    /**
     * Values are stored in fields, not in the arguments Bundle. onSaveInstanceState keeps them for
     * a fragment the system recreates through the empty constructor.
     */
    public static Fragment newInstance(Context context, String title, String text, int number, int total) {
        fragment = new TweetFragment();
        fragment.mContent = "";
        fragment.Title = title;
        fragment.Text = text;
        fragment.Number = number;
        fragment.Total = total;
        fragment.rootContext = context;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContent and the page's fields survive recreation, through onSaveInstanceState.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
            Title = savedInstanceState.getString("Title");
            Text = savedInstanceState.getString("Text");
            Number = savedInstanceState.getInt("Number");
            Total = savedInstanceState.getInt("Total");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tweet_fragment, container, false);

        //------------- set font
        Typeface tfRegular = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/YanoneKaffeesatz-Regular.otf");
        Typeface tfBold = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/YanoneKaffeesatz-Bold.otf");
        //------------- END set font

        //------------- set result
        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtText = (TextView) rootView.findViewById(R.id.txtText);
        txtNumber = (TextView) rootView.findViewById(R.id.txtNumber);
        txtTitle.setTypeface(tfBold);
        // Html.fromHtml lets the title and text carry simple HTML markup.
        txtTitle.setText(Html.fromHtml(Title));
        txtText.setTypeface(tfRegular);
        txtText.setText(Html.fromHtml(Text));
        //------------- END set result
        //------------- set number
        String of = getResources().getString(R.string.txt_of);
        txtNumber.setTypeface(tfRegular);
        // For number 2 and total 5 this shows 2, the txt_of string and 5, separated by spaces.
        txtNumber.setText(Html.fromHtml(Number + " " + of + " " + Total));
        //------------- END set number

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // KEY_CONTENT is always written, so any Bundle saved here passes the containsKey check in
        // onCreate.
        outState.putString(KEY_CONTENT, mContent);
        outState.putString("Title", Title);
        outState.putString("Text", Text);
        outState.putInt("Number", Number);
        outState.putInt("Total", Total);
    }

}
