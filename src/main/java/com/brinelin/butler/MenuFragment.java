/*
 * Shows one category's menu items as a list, with a heading and a message bar that the user can
 * dismiss. newInstance fills a new fragment from a Category and keeps the owning context.
 * onCreateView builds the views and the list. refresh, resetQuantity and setMessage update those
 * views later, so they depend on onCreateView having run. The rows come from MenuItemAdapter, and
 * the message cancel button calls back into the OrderMenu given as context.
 */
package com.brinelin.butler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class MenuFragment extends Fragment {
	
	public Context rootContext;
	
    /**
     * Bundle key that carries mContent across recreation, written in onSaveInstanceState and read
     * in onCreate.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static MenuFragment fragment;
    /**
     * Indexed directly by themeColor, so valid colors are 1 to 3 and slot 0 is unused; for
     * example, 2 gives the second color, matching ColorNum - 1 = 1 in the drawable arrays
     * elsewhere.
     */
    private static String[] ThemeColors = {"", "#39C4D9", "#94B526", "#D24F84"};

    private String mContent = "???";
    
    View rootView;
    ListView lstMenu;
    TextView txtProductCategoryTitle;
    RelativeLayout layMessage;
    TextView txtMessage;
    Button btnMessageCancel;
    MenuItemAdapter menuItemAdapter;
    
    private int fragmentType;
    private String productCategoryTitle;
    private String productCategorySubtitle; 
    private MenuItem[] menuItemData = null;
    private int themeColor;
    
    /**
     * Points the list at the category's item array and rebuilds the adapter so the rows show
     * current quantities.
     */
    public void refresh(Category category) {
    	menuItemData = category.MenuItem;
        setListData();
    }

    /**
     * After the final assignment below, the fragment shares the category's own MenuItem array, so
     * quantity changes made through this fragment are seen by the category.
     */
    public static Fragment newInstance(Context context, Category category, int fType, int tColor) {    	
        fragment = new MenuFragment(); 
        fragment.mContent = "";
        fragment.fragmentType = fType;
        fragment.themeColor = tColor;
        fragment.productCategoryTitle = category.Title;
        fragment.productCategorySubtitle = category.Subtitle;
        fragment.menuItemData = new MenuItem[category.MenuItem.length];
        for(int i = 0; i < category.MenuItem.length; i++) {
        	fragment.menuItemData[i] = new MenuItem(category.MenuItem[i].Id, 
        							category.MenuItem[i].CategoryId, 
        							category.MenuItem[i].Type,
        							category.MenuItem[i].Title,
        							category.MenuItem[i].Subtitle, 
        							category.MenuItem[i].Quantity,
        							category.MenuItem[i].Price,
        							category.MenuItem[i].Price00,
        							category.MenuItem[i].FullPrice);
        }
        fragment.menuItemData = category.MenuItem;
        // rootContext must be an OrderMenu, because the cancel button casts it to one.
        fragment.rootContext = context;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContent is restored only when the saved bundle carries the key.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 

        rootView = inflater.inflate(R.layout.menu_fragment, container, false);
        
        // Load font
        Typeface tfRegular = Typeface.createFromAsset(rootView.getContext().getAssets(), 
        		"fonts/YanoneKaffeesatz-Regular.otf");
        
        // Initialize views
        lstMenu = (ListView)rootView.findViewById(R.id.lstMenu);
        layMessage = (RelativeLayout)rootView.findViewById(R.id.layMessage);
        // Hidden until setMessage receives non-empty text.
        layMessage.setVisibility(View.GONE);
        txtMessage = (TextView)rootView.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(tfRegular);
        txtMessage.setTextColor(Color.parseColor(ThemeColors[themeColor]));
        btnMessageCancel = (Button)rootView.findViewById(R.id.btnMessageCancel);
        
        // setListData needs rootView and lstMenu, which are assigned above.
        setListData();        
        txtProductCategoryTitle = (TextView)rootView.findViewById(R.id.txtProductCategoryTitle);
        txtProductCategoryTitle.setTypeface(tfRegular);
        // Type 3 shows the category subtitle as the heading; every other type shows the title.
        if(fragmentType == 3) {
        	txtProductCategoryTitle.setText(productCategorySubtitle);        	
        }
        else {
        	txtProductCategoryTitle.setText(productCategoryTitle);
        }
        
        btnMessageCancel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setSelected(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Clears the bar here and asks the owning OrderMenu to clear its message as
					// well.
					txtMessage.setText("");
					layMessage.setVisibility(View.GONE);
					((OrderMenu)rootContext).clearMessage();
					v.setSelected(false);
				}
				// Consumes all touch events; the action happens on finger lift.
				return true;
			}			
		});		
        
        return rootView;        
    }
    
    /**
     * Sets every item's quantity to 0 in the shared array and rebuilds the list.
     */
    public void resetQuantity() {
    	for(int j = 0; j < menuItemData.length; j++) {
    		menuItemData[j].Quantity = 0; 
    	}
    	setListData();
    }    
    
    /**
     * Builds a new adapter on each call from rootView's context, so it can run only after
     * onCreateView.
     */
    private void setListData() {
    	menuItemAdapter = new MenuItemAdapter(rootView.getContext(), R.layout.listview_menu_item_row, 
      			menuItemData, rootContext, fragmentType, themeColor);      	
        lstMenu.setAdapter(menuItemAdapter);
    }

    public void setMessage(String message) {
    	// Empty text hides the bar and any other text shows it; the text is set in both cases.
    	if(!message.equals("")) {
    		layMessage.setVisibility(View.VISIBLE);
    	}
    	else {
    		layMessage.setVisibility(View.GONE);
    	}
    	txtMessage.setText(message);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
