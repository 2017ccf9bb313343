/*
 * Full-screen menu of service requests for one table. On create it loads the theme color and
 * language from StoredData, applies the language to resources and tints its buttons with that
 * color. Each request button shows a status bar while it is held and acts when released. Pay, new
 * ashtray and spilled drink first open a confirmation dialog; onFinishDialog reads the dialog's id
 * and opens a second dialog carrying a "Tab=...;Type=n;" string for this table. Repeat round and
 * the close-parent answer end the activity with result codes 4 and 9, while new order and price
 * list end it with no result set.
 */
package com.brinelin.butler;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class RequestMenu extends FragmentActivity implements AlertFragment.AlertFragmentListener {

    /**
     * Index i in each of these four arrays holds the drawable for color number i+1, so all four
     * keep the same teal, green, magenta order and three entries each.
     */
    private final static int[] ButlerIcons = {R.drawable.icon_butler_teal, R.drawable.icon_butler_green, R.drawable.icon_butler_magenta};
    private final static int[] PriceListIcons = {R.drawable.icon_price_list_teal, R.drawable.icon_price_list_green, R.drawable.icon_price_list_magenta};
    private final static int[] RoundShape = {R.drawable.round_shape_teal, R.drawable.round_shape_green, R.drawable.round_shape_magenta};
    private final static int[] RoundShapeSelected = {R.drawable.round_shape_teal_selected, R.drawable.round_shape_green_selected, R.drawable.round_shape_magenta_selected};
    /**
     * TABLE_CODE and the two titles come from the launching intent's extras. ThemeColor, Lang and
     * ColorNum are read from StoredData in onCreate.
     */
    String TABLE_CODE, OrganizationUnitTitle, TableTitle, ThemeColor, Lang;
    RelativeLayout layBottomStatus;
    TextView txtStatus, txtPay, txtSpilledDrink, txtNewAshtray, txtRepeatRound;
    Button btnNewOrder, btnPay, btnSpilledDrink, btnNewAshtray, btnRepeatRound, btnInfo, btnPriceList, btnButler;
    StoredData Data;
    Context context = this;
    /**
     * ColorNum is 1-based and every lookup subtracts one, so only 1 to 3 fit the arrays; for
     * example, 2 selects index 1, the green set.
     */
    int ColorNum;
    boolean closeParent = false;

    //------------- create dialog box
    private void openDialog(int alertType, int alertId, int contentResource, String editMessage) {
        // Builds a new AlertFragment for each call and shows it under the tag "alert_fragment".
        // The alertId passed here is the value onFinishDialog later matches as resultId.
        FragmentManager fm = getSupportFragmentManager();
        AlertFragment alertDialog = new AlertFragment(alertType, alertId, contentResource, editMessage);
        alertDialog.show(fm, "alert_fragment");
        // Not cancelable, so Back or a touch outside does not dismiss the dialog.
        alertDialog.setCancelable(false);
    }
    //------------- END create dialog box

    //------------- catch dialog result from AlertFragment class
    @Override
    public void onFinishDialog(boolean result, int resultId, String editValue) {
        // Only a positive result acts. Ids 2, 3 and 4 are the confirmations opened by the pay, new
        // ashtray and spilled drink buttons. Each opens a type 3 dialog with id 102 whose text
        // names the table and a request type: pay is 1, ashtray is 2 and spilled drink is 3. For
        // example, confirming pay at table code T5 passes "Tab=T5;Type=1;". A negative result or
        // any other id does nothing.
        if(resultId==2 && result) {
            //ask pay
            openDialog(3, 102, 0, "Tab="+TABLE_CODE+";Type=1;");
        } else if(resultId==3 && result) {
            //ask for new ashtray
            openDialog(3, 102, 0, "Tab="+TABLE_CODE+";Type=2;");
        } else if(resultId==4 && result) {
            //ask for spilled drink
            openDialog(3, 102, 0, "Tab="+TABLE_CODE+";Type=3;");
        } else if(resultId==10 && result) {
            //close and tell the parent to close too
            closeParent = true;
            // The result code is set before finish so that it reaches the launching activity; a
            // value set after finish would not be delivered.
            setResult(9);
            finish();
        }
    }
    //------------- END catch dialog result from AlertFragment class

    //------------- repeat round
    public void repeatRound() {
        // Code 4 is set before finish so that the launching activity receives it in
        // onActivityResult.
        setResult(4);
        finish();
    }
    //------------- END repeat round

    //------------- on create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //------------- getting view components
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature, called just above, has to come before setContentView; calling it
        // afterwards throws.
        setContentView(R.layout.request_menu);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        layBottomStatus = (RelativeLayout) findViewById(R.id.layBottomStatus);
        layBottomStatus.setVisibility(View.INVISIBLE);
        btnNewOrder = (Button) findViewById(R.id.btnNewOrder);
        btnPay = (Button) findViewById(R.id.btnPay);
        btnSpilledDrink = (Button) findViewById(R.id.btnSpilledDrink);
        btnNewAshtray = (Button) findViewById(R.id.btnNewAshtray);
        btnRepeatRound = (Button) findViewById(R.id.btnRepeatRound);
        txtPay = (TextView) findViewById(R.id.txtPay);
        txtSpilledDrink = (TextView) findViewById(R.id.txtSpilledDrink);
        txtNewAshtray = (TextView) findViewById(R.id.txtNewAshtray);
        txtRepeatRound = (TextView) findViewById(R.id.txtRepeatRound);
        btnInfo = (Button) findViewById(R.id.btnInfo);
        btnPriceList = (Button) findViewById(R.id.btnPriceList);
        btnButler = (Button) findViewById(R.id.btnButler);
        // A fresh StoredData reads the preferences file now, so it sees values that any other
        // instance has already committed.
        Data = new StoredData(context);
        ThemeColor = Data.getThemeColor();
        Lang = Data.getSelectedLang();
        ColorNum = Data.getSelectedColorNum();
        //------------- END getting view components

        //------------- set lang
        Configuration config = getBaseContext().getResources().getConfiguration();
        // Sets the default locale and the base context's resource configuration to the stored
        // language code (default "en"). Strings resolved after this point, such as the status
        // labels and dialog texts, follow that language.
        Locale locale = new Locale(Lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        //------------- END set lang

        //------------- getting data from previous class
        Bundle bun = getIntent().getExtras();
        // Without extras these fields stay null, and string concatenation then puts "null" into
        // the info text and into the request strings.
        if(bun != null) {
            TABLE_CODE = bun.getString("TABLECODE");
            OrganizationUnitTitle = bun.getString("OrganizationUnitTitle");
            TableTitle = bun.getString("TableTitle");
        }
        //------------- END getting data from previous class

        //------------- set font
        Typeface tf1 = Typeface.createFromAsset(context.getAssets(), "fonts/YanoneKaffeesatz-Regular.otf");
        //------------- END set font

        // ------------- set bg, color and text
        btnPriceList.setBackgroundResource(PriceListIcons[ColorNum-1]);
        btnButler.setBackgroundResource(ButlerIcons[ColorNum-1]);
        btnNewOrder.setBackgroundResource(RoundShape[ColorNum-1]);
        btnInfo.setTypeface(tf1);
        // Html.fromHtml turns "<br>" into a line break, so the unit title and the table title
        // appear on two lines.
        btnInfo.setText(Html.fromHtml(OrganizationUnitTitle + "<br>" + TableTitle));
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtStatus.setTypeface(tf1);
        // ThemeColor is the hex string chosen by the stored color number; for example, 2 gives
        // "#94B526".
        txtStatus.setBackgroundColor(Color.parseColor(ThemeColor));
        // ------------- END set color and text

        //------------- button clicks
        btnButler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the button's message queue, so the selected state is applied after
                // onCreate returns.
                btnButler.setSelected(true);
            }
        });
        // The request buttons use touch listeners rather than click listeners. ACTION_DOWN shows
        // the status bar with the request's label and a highlighted background; ACTION_UP hides
        // the bar, restores the background and performs the request. Returning true consumes every
        // event, so this listener receives the gesture through to ACTION_UP and the button's own
        // click handling never runs.
        btnNewOrder.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layBottomStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText(R.string.txt_new_order);
                    btnNewOrder.setBackgroundResource(RoundShapeSelected[ColorNum-1]);
                    v.setPressed(true);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // No bounds check is made, so the action also runs when the finger is lifted
                    // after sliding off the button.
                    layBottomStatus.setVisibility(View.INVISIBLE);
                    btnNewOrder.setBackgroundResource(RoundShape[ColorNum-1]);
                    // finish is called without setResult, so the caller receives the default
                    // RESULT_CANCELED.
                    finish();
                    v.setPressed(false);
                }
                return true;
            }
        });
        btnPay.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layBottomStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText(R.string.txt_bill);
                    // While the button is pressed, the colored round shape sits behind it and the
                    // icon switches to its white variant. On release the background becomes
                    // ic_empty and the normal icon returns.
                    btnPay.setBackgroundResource(RoundShape[ColorNum - 1]);
                    txtPay.setBackgroundResource(R.drawable.ic_pay_white);
                    v.setPressed(true);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    layBottomStatus.setVisibility(View.INVISIBLE);
                    btnPay.setBackgroundResource(R.drawable.ic_empty);
                    txtPay.setBackgroundResource(R.drawable.ic_pay);
                    // onFinishDialog maps alert id 2 to request type 1.
                    openDialog(1, 2, R.string.txt_bill_ask, "");
                    v.setPressed(false);
                }
                return true;
            }
        });
        btnNewAshtray.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layBottomStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText(R.string.txt_new_ashtray);
                    btnNewAshtray.setBackgroundResource(RoundShape[ColorNum - 1]);
                    txtNewAshtray.setBackgroundResource(R.drawable.ic_ashtray_white);
                    v.setPressed(true);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    layBottomStatus.setVisibility(View.INVISIBLE);
                    btnNewAshtray.setBackgroundResource(R.drawable.ic_empty);
                    txtNewAshtray.setBackgroundResource(R.drawable.ic_ashtray);
                    // onFinishDialog maps alert id 3 to request type 2.
                    openDialog(1, 3, R.string.txt_new_ashtray_ask, "");
                    v.setPressed(false);
                }
                return true;
            }
        });
        btnSpilledDrink.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layBottomStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText(R.string.txt_spilled_drink);
                    btnSpilledDrink.setBackgroundResource(RoundShape[ColorNum - 1]);
                    txtSpilledDrink.setBackgroundResource(R.drawable.ic_drink_white);
                    v.setPressed(true);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    layBottomStatus.setVisibility(View.INVISIBLE);
                    btnSpilledDrink.setBackgroundResource(R.drawable.ic_empty);
                    txtSpilledDrink.setBackgroundResource(R.drawable.ic_drink);
                    // onFinishDialog maps alert id 4 to request type 3.
                    openDialog(1, 4, R.string.txt_spilled_drink_ask, "");
                    v.setPressed(false);
                }
                return true;
            }
        });
        btnRepeatRound.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layBottomStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText(R.string.txt_repeat_last_round);
                    btnRepeatRound.setBackgroundResource(RoundShape[ColorNum - 1]);
                    txtRepeatRound.setBackgroundResource(R.drawable.ic_repeat_round_white);
                    v.setPressed(true);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    layBottomStatus.setVisibility(View.INVISIBLE);
                    btnRepeatRound.setBackgroundResource(R.drawable.ic_empty);
                    txtRepeatRound.setBackgroundResource(R.drawable.ic_repeat_round);
                    // There is no confirmation step: releasing the button ends the activity with
                    // result code 4 straight away.
                    repeatRound();
                    v.setPressed(false);
                }
                return true;
            }
        });
        // Only the selected state changes here, not the background. Release ends the activity with
        // no result set, the same as new order.
        btnPriceList.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setSelected(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    v.setSelected(false);
                }
                return true;
            }
        });
        //------------- END button clicks
    }
    //------------- END on create

}
