/*
 * Shows a table's menu as swipeable category pages and builds an order from it. onCreate applies
 * the theme colour and language from StoredData, wires the order pager and buttons, then starts
 * WSTableScanTask, which loads the categories and products for TABLECODE from the web service; on
 * success onPostExecute sizes the per-category fragment arrays and attaches the menu pager.
 * addItem, removeItem and resetOrder keep a compact OrderItem array with a unit count and total
 * price. Each change passes through refreshOrderData, which rebuilds the static Order category
 * that orderFragment shows. Confirming turns Order into a request string handed to a dialog, and
 * results from RequestMenu can close this screen or load the last stored round back into the
 * order.
 */
package com.brinelin.butler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its onFinishDialog is the listener callback for the dialogs opened here, and it acts on alert
 * ids 1 and 10.
 */
public class OrderMenu extends FragmentActivity implements AlertFragment.AlertFragmentListener {

	Context context = this;
	int secondsToGo = 5000;
	boolean isWSDataLoaded = false;
	boolean closeForm = false;
	/**
	 * Set when the message dialog opens and cleared in onFinishDialog, so repeated taps on
	 * btnMessage open only one dialog.
	 */
	boolean dialogOpened = false;
	int closeFormReason = 0;
	
	int FragmentPositionIndex = 0;
    /**
     * Indexed by Category.IconType in MenuItemsAdapter.getIconResId, so IconType must be 0 to 10.
     * The order tab always uses entry 0.
     */
    private static final int[] ICONS = new int[] {
        R.drawable.category_1,
        R.drawable.category_2,
        R.drawable.category_3,
        R.drawable.category_4,
        R.drawable.category_5,
        R.drawable.category_6,
        R.drawable.category_7,
        R.drawable.category_8,
        R.drawable.category_9,
        R.drawable.category_10,
        R.drawable.category_11
    };
	
    /**
     * This array and PriceListIcons, RoundShape, LoadAnim and Styles follow the same teal, green,
     * magenta order and are indexed by ColorNum-1. ColorNum must therefore be 1 to 3; for example,
     * 2 picks every green entry.
     */
    private static final int[] ButlerIcons = new int[] {
        R.drawable.icon_butler_teal,
        R.drawable.icon_butler_green,
        R.drawable.icon_butler_magenta
    };

    private static final int[] PriceListIcons = new int[] {
        R.drawable.icon_price_list_teal,
        R.drawable.icon_price_list_green,
        R.drawable.icon_price_list_magenta
    };

    private static final int[] RoundShape = new int[] {
        R.drawable.round_shape_teal,
        R.drawable.round_shape_green,
        R.drawable.round_shape_magenta
    };

    private static final int[] LoadAnim = new int[] {
        R.anim.loading_teal,
        R.anim.loading_green,
        R.anim.loading_magenta
    };
	
    private static final int[] Styles = new int[] {
        R.style.StyledIndicatorsTeal,
        R.style.StyledIndicatorsGreen,
        R.style.StyledIndicatorsMagenta
    };
    int ColorNum;
    String ThemeColor;

    /**
     * Static, with one slot per category, filled lazily by MenuItemsAdapter.getItem; a slot holds
     * a fragment only where IsItemCreated is 1. Both arrays are null until a scan succeeds.
     */
    private static MenuFragment[] fragments = null; 
    private static MenuFragment orderFragment = null; 
    
	private Category[] Category = null;
	/**
	 * Rebuilt by refreshOrderData as an exactly sized copy of the used OrderItem slots. This is
	 * what confirm serializes and what orderFragment is refreshed with.
	 */
	private static Category Order = null;
	
	private static int[] IsItemCreated;
	/**
	 * Its first UniqueItemNum slots hold the distinct ordered items, in the order they were first
	 * added. Slots beyond that count are ignored.
	 */
	private MenuItem[] OrderItem = null;
	
	/**
	 * ItemNum counts units and UniqueItemNum counts distinct entries; two coffees and one tea give
	 * 3 and 2.
	 */
	int ItemNum = 0;
	int UniqueItemNum = 0;
	double OrderPrice = 0;
	String Message = "";
	
	String Lang;
	
	ViewPager pagerMenuItems;
	ViewPager pagerOrderItems;
	TabPageIndicator indicator;

	MenuItemsAdapter menuItemsAdapter;
	OrderItemsAdapter orderItemsAdapter;

	RelativeLayout layOrderView;
	RelativeLayout layOrderConfirm;
	RelativeLayout layLoading;
	ImageView imgLoadingBars;
	AnimationDrawable loadingViewAnim;
	
	Button btnOrderView;
	Button btnOrderCancel;
	Button btnOrderConfirm;
	Button btnOrderBack;
	Button btnPriceList;
	Button btnButler;
	Button btnInfo;
	Button btnMessage;
	
	TextView txtOrderTotal;
	TextView txtOrderTotal2;
	
	Vibrator vibrator;
    
    String TABLECODE;
    private String OrganizationUnitId = "";
	private String OrganizationUnitTitle = "";
	private String TableTitle = "";
    
    /**
     * Caps ItemNum, the number of units, so at most 10 distinct items can occupy the 20 OrderItem
     * slots.
     */
    private final int MAXITEMSINBASKET = 10;    

    StoredData Data;
    
    CountDownTimerPausable Timer;
   
    @Override
	protected void onCreate(Bundle savedInstanceState) { 
		 
        Data = new StoredData(context);
        ThemeColor = Data.getThemeColor();
        Lang = Data.getSelectedLang();
        ColorNum = Data.getSelectedColorNum(); //1...teal, 2...green, 3...magenta
        
        // Set before super.onCreate and setContentView so the inflated views take the colour's
        // indicator style.
        setTheme(Styles[ColorNum-1]);
        
        // The pages show this screen's menu and order, which are loaded again below, so the pages
        // of an earlier instance of this screen are not restored.
        super.onCreate(null);
        /* set fullscreen*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, which Android enforces.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.order_menu);
        
        /* set default language */
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale(Lang);
        Locale.setDefault(locale);
        config.locale = locale;
        // getString calls made after this point, such as the order title below, use the stored
        // language.
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
              
		String orderTitle = this.getResources().getString(R.string.txt_your_order);
		OrderItem = new MenuItem[20];		
		MenuItem[] orderItem = new MenuItem[0];			
		// An empty order exists from the start, so the order page and refreshOrderData have a
		// category to work with before any item is added.
		Order = new Category("", 0, orderTitle, "", 0, orderItem);
		
        orderFragment = new MenuFragment();
		orderItemsAdapter = new OrderItemsAdapter(getSupportFragmentManager());
        
        pagerMenuItems = (ViewPager) findViewById(R.id.pagerMenuItems);       
        // The menu pager stays empty until the scan succeeds, when onPostExecute attaches
        // menuItemsAdapter.
        pagerMenuItems.setAdapter(null);
        
        pagerOrderItems = (ViewPager) findViewById(R.id.pagerOrderItems);       
        pagerOrderItems.setAdapter(orderItemsAdapter);   
        // Invisible, not gone, so the first layout builds orderFragment's page for refreshOrderData.
        pagerOrderItems.setVisibility(View.INVISIBLE);

        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        // Bound to the order pager for now, then rebound to the menu pager in onPostExecute.
        indicator.setViewPager(pagerOrderItems);

        
        imgLoadingBars = (ImageView) findViewById(R.id.imgLoadingBars);
        imgLoadingBars.setBackgroundResource(LoadAnim[ColorNum-1]);
        // Posted so that the AnimationDrawable starts only once the view is attached to its
        // window.
        imgLoadingBars.post(new Runnable() {
        	public void run() {
        		loadingViewAnim = (AnimationDrawable) imgLoadingBars.getBackground();
        		loadingViewAnim.start();                		        		
        	}
        });	
        
        /* get input parameters */
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	TABLECODE = extras.getString("TABLECODE");
        }
        	   
        // onPostExecute runs on the main thread, so it cannot run before onCreate returns, and the
        // views it touches are already assigned by then.
        new WSTableScanTask().execute();
 
	    layOrderView = (RelativeLayout) findViewById(R.id.layOrderView);
	    layOrderConfirm = (RelativeLayout) findViewById(R.id.layOrderConfirm);
	    layLoading = (RelativeLayout) findViewById(R.id.layLoading);

	    layOrderView.setVisibility(View.GONE);
	    layOrderConfirm.setVisibility(View.GONE);	
	    
        btnPriceList = (Button) findViewById(R.id.btnPriceList);
        btnOrderView = (Button) findViewById(R.id.btnOrderView);
	    btnOrderConfirm = (Button) findViewById(R.id.btnOrderConfirm);
	    btnOrderCancel = (Button) findViewById(R.id.btnOrderCancel);
	    btnOrderBack = (Button) findViewById(R.id.btnOrderBack);
	    btnButler = (Button) findViewById(R.id.btnButler);
        btnInfo = (Button) findViewById(R.id.btnInfo);
        btnMessage = (Button) findViewById(R.id.btnMessage);
        
        btnPriceList.setBackgroundResource(PriceListIcons[ColorNum-1]);
        btnButler.setBackgroundResource(ButlerIcons[ColorNum-1]);
        btnOrderView.setBackgroundResource(RoundShape[ColorNum-1]);
        btnOrderConfirm.setBackgroundResource(RoundShape[ColorNum-1]);
        
        btnPriceList.post(new Runnable() {
			public void run() {
				btnPriceList.setSelected(true);
			}
		});
	    
        Typeface tfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/YanoneKaffeesatz-Regular.otf");    
        txtOrderTotal = (TextView) findViewById(R.id.txtOrderTotal);  
        txtOrderTotal.setTypeface(tfRegular);
        txtOrderTotal2 = (TextView) findViewById(R.id.txtOrderTotal2);
        txtOrderTotal2.setTypeface(tfRegular);
        btnInfo.setTypeface(tfRegular);
        
    	// This text is replaced with the organization and table titles once the scan succeeds.
    	btnInfo.setText(Html.fromHtml("SAMPLE CAFE<br>STOL 9"));        

	    btnOrderConfirm.setOnClickListener(new View.OnClickListener() {
	 	     public void onClick(View v) {	 	    	 
	 	    	 // The request has the form
	 	    	 // "Tab=code;Message=text;Items=id?categoryId#quantity,...;". For example, item A
	 	    	 // of category 5 twice and item B of category 7 once give "Items=A?5#2,B?7#1;".
	 	    	 String r = "Tab=" + TABLECODE + ";Message=" + Message + ";Items=";
	 	    	 String items = "";
	 	    	 for(int i=0; i<Order.MenuItem.length; i++) {
	 	    		 items += Order.MenuItem[i].Id+"?"+Order.MenuItem[i].CategoryId+"#"+Order.MenuItem[i].Quantity;
	 	    		 if(i<Order.MenuItem.length-1)
	 	    			items += ",";
	 	    	 }
	 	    	 r += items+";"; 
	 	    	// Stored with OrganizationUnitId and a colon in front, for the "last round" reload
	 	    	// in onActivityResult.
	 	    	Data.setLastRound(OrganizationUnitId + ":" + items);
	 	    	 
	 	    	 for(int i=0; i<IsItemCreated.length; i++) {
		            	if(IsItemCreated[i] == 1) {
		            		fragments[i].resetQuantity();
		            	}	 	    	
	 	    	 } 
	 	    	 // r was built before the reset, so the dialog still receives the submitted items
	 	    	 // while the screen returns to an empty order.
	 	    	 resetOrder();
	 	    	 refreshOrderDataAfterDelete();
	 	    	clearMessage();
	 	    	 
	 	    	 openDialog(3, 101, 0, r);
	 	     }
        });    
	    
	    btnOrderCancel.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		resetOrder();
	    		refreshOrderDataAfterDelete();
	    	}
	    });
	    
	    btnOrderView.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		viewOrder();	    	
	    	}
	    });
	    
	    btnOrderBack.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		indicator.setVisibility(View.VISIBLE);
	    		pagerMenuItems.setVisibility(View.VISIBLE);
	    		pagerOrderItems.setVisibility(View.GONE);
	    			    		
	    		layOrderView.setVisibility(View.VISIBLE);
	    		layOrderConfirm.setVisibility(View.INVISIBLE);
	    		clearMessage();
	    	}
	    });	    
	    
	    // The button is selected on press; release opens RequestMenu for a result that
	    // onActivityResult handles. Returning true consumes every touch event.
	    btnButler.setOnTouchListener(new View.OnTouchListener() {	    	
	    	 public boolean onTouch(View v, MotionEvent event) {	        	
	    		 if(event.getAction() == MotionEvent.ACTION_DOWN) {
		    		 v.setSelected(true);				 
		    	 } else if(event.getAction() == MotionEvent.ACTION_UP) {
		    		Intent myIntent = new Intent(v.getContext(), RequestMenu.class);
		    		myIntent.putExtra("TABLECODE", TABLECODE);						
		    		myIntent.putExtra("OrganizationUnitTitle", OrganizationUnitTitle);
		    		myIntent.putExtra("TableTitle", TableTitle);
		    		startActivityForResult(myIntent, 0);		    		
		    		
	    			v.setSelected(false);			
	    		 }
	    		 return true;
	    	}	    	
	    });	   
      
	    btnMessage.setOnTouchListener(new View.OnTouchListener() {	    	
	    	 public boolean onTouch(View v, MotionEvent event) {	        	
	    		 if(event.getAction() == MotionEvent.ACTION_DOWN) {
		    		 v.setSelected(true);				 
		    	 } else if(event.getAction() == MotionEvent.ACTION_UP) {
		    		// Only one message dialog at a time; the flag is cleared in onFinishDialog.
		    		if(dialogOpened == false) {
		    			dialogOpened = true;
		    			openDialog(2, 1, R.string.txt_enter_message, "");
		    		}
	    			v.setSelected(false);			
	    		 }
	    		 return true;
	    	}	    	
	    });	
        
	    vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);	    
	}
	
		
   	/**
   	 * Each call adds one unit. For a new id, the menu's own MenuItem object is placed in the next
   	 * free slot with Quantity 1, so its Quantity field is shared with the category data. A
   	 * repeated id only increments Quantity. For example, adding "7" twice uses slot 0 and leaves
   	 * Quantity at 2, with the price added twice. Once 10 units are held, the call only opens the
   	 * max-items dialog.
   	 */
   	public void addItem(String itemId) {	
   		
   		if(ItemNum < MAXITEMSINBASKET) {
   			ItemNum++;

   			int ind = getOrderItemIndex(itemId);
   			if(ind == -1) {
   				OrderItem[UniqueItemNum] = getItemData(itemId);
   				OrderItem[UniqueItemNum].Quantity = 1;
   				ind = UniqueItemNum;
   				UniqueItemNum++;
   			}
   			else
   				OrderItem[ind].Quantity++;   			    			

   			OrderPrice += OrderItem[ind].FullPrice;

   			refreshOrderData();   			
   		}
   		else {
   			openDialog(4, 0, R.string.txt_max_items_error, "");
   		}

	}
  
	/**
	 * The id must already be in the order. When the last unit of an entry goes, later entries
	 * shift left to keep the slots compact; for example, [A,B,C] minus B (quantity 1) becomes
	 * [A,C,null] with UniqueItemNum 2. With Type 2, all pages are rebuilt as well.
	 */
	public void removeItem(String itemId, int Type) {
		ItemNum--;
   		int ind = getOrderItemIndex(itemId);
		OrderItem[ind].Quantity--;
		OrderPrice -= OrderItem[ind].FullPrice;
		if(OrderItem[ind].Quantity == 0) {
			for(int j=ind; j<UniqueItemNum-1; j++) {
				OrderItem[j] = OrderItem[j+1];
			}
			OrderItem[UniqueItemNum-1] = null;
			UniqueItemNum--;
		}

		refreshOrderData();	
		if(Type==2)
			refreshOrderDataAfterDelete();
	}

  /**
   * Searches every category in order and returns the first product with this id. It returns null
   * when none matches, and it needs the scan to have filled Category.
   */
  public MenuItem getItemData(String itemId) {
		String id = "";
		for(int i=0; i<Category.length; i++) {
			for(int j=0; j<Category[i].MenuItem.length; j++) {
				id = Category[i].MenuItem[j].Id;
				if(id.equals(itemId)) {
					return Category[i].MenuItem[j]; 
				}
			}
		}
		return null;
  }
  
  /**
   * Only the used slots are searched, so stale entries left behind by resetOrder are never
   * matched.
   */
  public int getOrderItemIndex(String itemId) {
		for(int i=0; i<UniqueItemNum; i++) {
			if(OrderItem[i].Id.equals(itemId))
				return i;
		}
		return -1;
  }
  
    public void clearMessage() {
    	
    	Message = "";
    	btnMessage.setVisibility(View.VISIBLE);
    	
    }
  
  /**
   * type, resourceId and r go straight to AlertFragment, and alertId is what onFinishDialog later
   * tests.
   */
  private void openDialog(int type, int alertId, int resourceId, String r) {
		
		FragmentManager fm = getSupportFragmentManager();
		AlertFragment alertDialog = new AlertFragment(type, alertId, resourceId, r);
		// The menu may fail to load while another screen covers this one and its state is saved;
		// the dialog is still added then, and shows when this screen comes back.
		fm.beginTransaction().add(alertDialog, "alert_fragment").commitAllowingStateLoss();
		alertDialog.setCancelable(false);
		
	}
	
	
	/**
	 * Runs for every dialog, so dialogOpened is cleared each time. A confirmed message (id 1) is
	 * stored and hides btnMessage until clearMessage shows it again. A confirmed id 10 closes the
	 * screen.
	 */
	public void onFinishDialog(boolean isConfirmed, int alertId, String editMessage) {
		 dialogOpened = false;
		 if(alertId == 1 && isConfirmed == true) {
			 Message = editMessage;
			 orderFragment.setMessage(Message);
			 btnMessage.setVisibility(View.GONE);
         }
		 
		 if(alertId == 10 && isConfirmed == true) {
 			finish();
         }

    }
  
	/**
	 * Needs a successful scan, because it walks IsItemCreated. OrderItem slots are not nulled;
	 * setting UniqueItemNum to 0 is what empties the order. refreshOrderData hides layOrderView
	 * because ItemNum is 0.
	 */
	public void resetOrder()
	{
		for(int i=0; i<IsItemCreated.length; i++) {
        	if(IsItemCreated[i] == 1) {
        		fragments[i].resetQuantity();
        	}	 	    	
		}
		
		ItemNum = 0;
		UniqueItemNum = 0;
		OrderPrice = 0;
		clearMessage();
		refreshOrderData();		
		layOrderView.setVisibility(View.GONE);
		layOrderConfirm.setVisibility(View.GONE);
	}
	
	
	/**
	 * Rebuilds Order and updates the total labels and the order bar's visibility. orderFragment's
	 * item list is not refreshed here, only its message. viewOrder and refreshOrderDataAfterDelete
	 * pass it the new Order. Each change vibrates for 50 ms.
	 */
	public void refreshOrderData() {
		
		MenuItem[] orderItemTmp = new MenuItem[UniqueItemNum];
		for(int i=0; i<UniqueItemNum; i++) {
			orderItemTmp[i] = OrderItem[i];
		}

		String orderTitle = this.getResources().getString(R.string.txt_your_order);
		Order = new Category("", 0, orderTitle, "", 0, orderItemTmp);
		
		if(ItemNum == 0)
    		layOrderView.setVisibility(View.GONE);
    	else
    		layOrderView.setVisibility(View.VISIBLE);  
    	    	
    	// The whole part comes from the int cast, and the cents are shown smaller, e.g. 12.5 shows
    	// "12" and a small ".50 kn". The sum is kept to whole cents, so 0.7 + 0.1 shows "0.80".
    	OrderPrice = Math.round(OrderPrice*100)/100.0;
    	txtOrderTotal.setText(Html.fromHtml((int) OrderPrice+"<small><small>."+getCents(OrderPrice)+" kn</small></small>"));   	
    	txtOrderTotal2.setText(Html.fromHtml((int) OrderPrice+"<small><small>."+getCents(OrderPrice)+" kn</small></small>"));
    	
    	orderFragment.setMessage(Message);
		vibrator.vibrate(50);
	}
	
	
/**
 * Setting the adapter again lets the order page be shown from the current Order. An empty order
 * returns the screen to the menu pages. Every category page that has been created is then
 * refreshed so its item quantities match, which needs Category and fragments from a successful
 * scan.
 */
public void refreshOrderDataAfterDelete() {
		
		pagerOrderItems.setAdapter(orderItemsAdapter);
		if(orderFragment!=null) {
			orderFragment.refresh(Order);
	    	orderFragment.setMessage(Message);
	    	if(UniqueItemNum==0) {	    		
				indicator.setVisibility(View.VISIBLE);
	    		pagerMenuItems.setVisibility(View.VISIBLE);
	    		pagerOrderItems.setVisibility(View.GONE);
	    		layOrderView.setVisibility(View.GONE);
	    		layOrderConfirm.setVisibility(View.GONE);
	    	}
	    		
		}

		
        for(int i=0; i<Category.length; i++) {    	
        	if(fragments[i] != null) {
        		fragments[i].refresh(Category[i]);
        	}	 	    	
        }  	
	}
	
	
	/**
	 * Cents are rounded to the nearest cent and padded to two digits. For example, 2.25 gives "25",
	 * 4.35 gives "35", 1.0625 gives 6.25, so "06", and a whole number gives "00".
	 */
	private String getCents(double d) {
		String cents = "00";		
		int cent = (int) Math.round((d-(int) d)*100);
		if(cent>0 && cent<10)
			cents = "0"+cent;
		else if(cent>=10)
			cents = ""+cent;
		return cents;
		
	}
	
	
	/**
	 * Switches the screen to the single order page and shows the confirm bar. layOrderView becomes
	 * INVISIBLE, not GONE, so it keeps its space in the layout.
	 */
	private void viewOrder() {
		indicator.setVisibility(View.GONE);
		pagerOrderItems.setVisibility(View.VISIBLE);
		pagerMenuItems.setVisibility(View.GONE);
    		
		pagerOrderItems.setAdapter(orderItemsAdapter);	
    		    	
    	if(orderFragment!=null) {
    		orderFragment.refresh(Order);
    		orderFragment.setMessage(Message);
    	}
    		
    	layOrderView.setVisibility(View.INVISIBLE);
    	layOrderConfirm.setVisibility(View.VISIBLE);	
	}

	
    /**
     * One page per category. FragmentPagerAdapter calls getItem only when the fragment manager has
     * no fragment for that position. Keeping each result in fragments lets
     * refreshOrderDataAfterDelete and resetOrder reach every page that has been built.
     */
    class MenuItemsAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        public MenuItemsAdapter(FragmentManager fm) {
            super(fm);       
        }

        @Override
        public MenuFragment getItem(int position)
        {
        	MenuFragment f;
        	if(IsItemCreated[position] == 1) {
            	f = fragments[position];
        	} else {
        		IsItemCreated[position] = 1;
                f = (MenuFragment) MenuFragment.newInstance(context, Category[position], 1, ColorNum);
        		fragments[position] = f;
        	}
        	return f;
        }
        

    	@Override
        public CharSequence getPageTitle(int position) {
            // Tabs carry only the category icon from getIconResId.
            return "";
        }

        public int getIconResId(int index) {
        	return ICONS[Category[index].IconType];
        }

        @Override
        public int getCount() {
            return Category.length;
        }
    }
    
       
    /**
     * A single page. Each getItem call builds a new fragment from the Order of that moment and
     * makes it orderFragment, so later refresh calls reach the page most recently created.
     */
    class OrderItemsAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        public OrderItemsAdapter(FragmentManager fm) {
            super(fm);            
        }

        @Override
        public MenuFragment getItem(int position) {
        	MenuFragment f = (MenuFragment) MenuFragment.newInstance(context, Order, 2, ColorNum);
    		orderFragment = f;
            return f;
        }

        public int getIconResId(int index) {
          return ICONS[index];
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    
    /**
     * Returns 0 on success, passes through any nonzero Result from the service, and returns 9 for
     * an empty body or any exception, such as a missing JSON key. Categories and titles are
     * written into the activity's fields for onPostExecute to use.
     */
    private class WSTableScanTask extends AsyncTask<Void, Void, Integer> {
		
      @Override
      protected Integer doInBackground(Void... arg0) {
    	  
          try {	
        	  
	        	  ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
	        	  HttpResponse response = WS.tableScan("Tab="+TABLECODE+";");
	
	        	  HttpEntity entity = response.getEntity();
	        	  // A length of 0 means an empty body. A length of -1 (unknown) still goes on to
	        	  // parse.
	        	  if(entity.getContentLength() != 0) {
		
					  // The body is read to its end, also when its length is unknown (-1), and the
					  // stream is closed.
					  JSONObject result_obj = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
		
					  // A nonzero Result ends the task before any other field is read.
					  if(result_obj.getInt("Result") != 0)
						  return result_obj.getInt("Result");		  
				
					  OrganizationUnitTitle = result_obj.getString("OrganizationUnitTitle").toUpperCase();
					  TableTitle = result_obj.getString("TableTitle");
					  
					  JSONArray categoryJSONArray = result_obj.getJSONArray("CategoryData");
	
				      Category = new Category[categoryJSONArray.length()];
				      
					  for(int i=0; i<categoryJSONArray.length(); i++) {
						  JSONObject categoryJSON = categoryJSONArray.optJSONObject(i);
						  
						  JSONArray productJSONArray = categoryJSON.getJSONArray("ProductData");    
						  
						  // A category with no products keeps an empty list.
						  MenuItem[] menuItemData = new MenuItem[0];
							
						  if(productJSONArray.length()>0) {
							  menuItemData = new MenuItem[productJSONArray.length()];
							  for(int j=0; j<productJSONArray.length(); j++) {
								  JSONObject productJSON = productJSONArray.optJSONObject(j);
								  // The unit is appended to the title in small HTML. The price is
								  // passed as a whole part, two-digit cents and a full value; for
								  // example, 3.7 gives 3, "70" and 3.7.
								  menuItemData[j] = new MenuItem(
									  productJSON.getString("ProductId"),
									  productJSON.getString("CategoryId"),
									  1,									
									  productJSON.getString("Title")+ " <small>" + productJSON.getString("Unit") + "</small>",
									  "",
									  0,
									  (int) productJSON.getDouble("Price"),
									  getCents(productJSON.getDouble("Price")),
									  productJSON.getDouble("Price")
								  );
							  }  	
						  } 
						  Category[i] = new Category(
							  categoryJSON.getString("CategoryId"),
							  1,
							  categoryJSON.getString("Title"),
							  //CategoryId, TypeId, CategoryTitle, TitleColor, IconType, MenuItems 
							  "",
							  categoryJSON.getInt("IconType"),
							  menuItemData
						  );
					  }
					        
				      return 0;      
	              } else {
	            	  return 9;
	              }            

          } catch (Exception e) {
        	  return 9;
          }
          
      }
      
      @Override
      protected void onPostExecute(Integer result) {
    	  
    	  switch (result) {
              case 0:

  				// Both arrays are sized to the category count before the adapter is attached,
  				// because MenuItemsAdapter.getItem indexes them by position.
  				IsItemCreated = new int[Category.length];
  				for(int i=0; i<Category.length; i++) {
  					IsItemCreated[i] = 0;
  				}
  				
  				fragments = new MenuFragment[Category.length]; 

              	  menuItemsAdapter = new MenuItemsAdapter(getSupportFragmentManager());
  	        	  pagerMenuItems.setAdapter(menuItemsAdapter);	        	  
  	              indicator.setViewPager(pagerMenuItems);
  	            	              
  	              layLoading.setVisibility(View.GONE);
  	          	  
  	        	  Resources res = getResources();
  	          	  // Adds the localized word for "table" in front of the table title from the
  	          	  // service.
  	          	  TableTitle = res.getString(R.string.txt_table) + " " + TableTitle;
  	          	  btnInfo.setText(Html.fromHtml(OrganizationUnitTitle+"<br />"+TableTitle));  
  	        	  
 	              break;
   	           // Result 3 and all other nonzero results open a dialog with alert id 10, so
   	           // confirming it closes the screen.
   	           case 3:
	        	  openDialog(4, 10, R.string.txt_session_error, "");
	              break;
          		  	
              default:
            	  openDialog(4, 10, R.string.txt_scan_error, "");
            	  break;         
          } 
      }
    }

    
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 9 closes this screen, 4 puts the last stored round back into the order
    	if(resultCode == 9) {
    		finish();    		
    	} else if(resultCode == 4) {
    		try {
        		// Each stored item is added once per unit through addItem, so the 10-unit limit
        		// and the totals apply as for taps. Any exception leaves the order as far as it
        		// got.
        		MenuItem[] items = Data.getLastRound();
                if(items != null) {
                	for(int i=0; i<items.length; i++) {
                		for(int j=0; j<items[i].Quantity; j++) {
                			addItem(items[i].Id);
                		}
                	}
                	refreshOrderDataAfterDelete();
                	viewOrder();
                }
                
    		} catch (Exception e) {                       
            	
            }    		
        }
    }

    
	   /**
	    * Back opens a confirmation dialog with alert id 10 instead of closing; only confirming it
	    * calls finish. Returning true consumes the key.
	    */
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
					/* close form */
		        	openDialog(1, 10, R.string.txt_exit_main_menu, "");
		        } 
		        else {
		            return super.onKeyDown(keyCode, event);
		        }
		        return true;
	   }


}
