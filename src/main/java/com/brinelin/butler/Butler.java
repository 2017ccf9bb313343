/*
 * A staff screen for one organization unit, whose id comes from the launching intent. It loads
 * open orders and table requests from the web service and builds one positioned button per table
 * from the table list. It colours each table by whether it has an open order or a pending request,
 * and shows each order as a tabbed page. The confirm and cancel buttons, touches on tables, and a
 * once-a-second timer all call the service synchronously, then call populateOrders to redraw from
 * the replaced Orders and Requests arrays. addItem and removeItem keep a cart in OrderItem and
 * mirror it into ButlerOrder.
 */
package com.brinelin.butler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Layout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Butler extends FragmentActivity implements AlertFragment.AlertFragmentListener, View.OnTouchListener {

	/**
	 * Tab icons; getIconResId indexes this directly, so only indices 0 to 4 are valid.
	 */
	private static final int[] ICONS = new int[] {
		R.drawable.category_1,
		R.drawable.category_2,
		R.drawable.category_3,
		R.drawable.category_4,
		R.drawable.category_5
	};
	/**
	 * Indexed by request Type minus one: Type 1 picks the first icon and Type 3 the last.
	 */
	private static final int[] RequestIcons = new int[] {
		R.drawable.ic_pay_white,
		R.drawable.ic_ashtray_white,
		R.drawable.ic_drink_white	
	};
	
	/**
	 * These static fields are shared by every instance of the activity; populateOrders replaces
	 * the arrays.
	 */
	private static int[] IsItemCreated;
	private static MenuFragment[] orderFragments = null;
	private static MenuFragment butlerOrderFragment = null;
	private static Category ButlerOrder = null;
	
	Context context = this;		
	RelativeLayout layLoading;
	RelativeLayout layTables;
	RelativeLayout layOrderConfirm;
	ViewPager pagerOrders;
	ViewPager pagerButlerOrderItems;
	ButlerOrderItemsAdapter butlerOrderItemsAdapter;
	OrdersAdapter ordersAdapter;
	TabPageIndicator indicator;
	TextView txtOrderTotal;
	Button btnOrderConfirm;
	Button btnOrderCancel;
	Vibrator vibrator;
	Layout l;
	int FragmentPositionIndex = 0;
	
	CountDownTimerPausable Timer;	
	int secondsToGo = 100000;
	boolean isWSLocked=false;
	boolean isWSLoaded=false;
	// Empty until a call fills them, so a failed first load leaves an empty floor plan.
	private Category[] Orders = new Category[0];
	private Category[] Requests = new Category[0];	
	private Table[] Tables = new Table[0];
	/**
	 * The cart: only slots 0 to UniqueItemNum-1 hold items, each one distinct by Id, with its
	 * count in Quantity.
	 */
	private MenuItem[] OrderItem = null;
	/**
	 * ItemNum counts units, so two of one item add 2 here but only 1 to UniqueItemNum.
	 */
	int ItemNum = 0;
	int UniqueItemNum = 0;
	double OrderPrice = 0;
	String TABLECODE = "PW4Q31FS6T";
	String OrganizationUnitId = "";
	boolean isTablesLoaded=false;
	int selectedDocumentIndex = -1;
	int wsCalledTimes = 0;
	int wsLoadedTimes = 0;
	
	/**
	 * itemId must exist in Orders, or getItemData returns null and the next line throws. OrderItem
	 * doubles its slots when all are taken.
	 */
	public void addItem(String itemId) {
		ItemNum++;
		int ind = getOrderItemIndex(itemId);		
		if(ind == -1) {
			if(UniqueItemNum == OrderItem.length)
				OrderItem = Arrays.copyOf(OrderItem, UniqueItemNum * 2);
			// getItemData returns the object held in Orders, so the cart shares it, and setting
			// Quantity here also changes that menu item's Quantity in Orders.
			OrderItem[UniqueItemNum] = getItemData(itemId);
			OrderItem[UniqueItemNum].Quantity = 1;
			ind = UniqueItemNum;
			UniqueItemNum++;		
		}
		else
			OrderItem[ind].Quantity++;
		// Each unit adds its FullPrice, so two units at 3.20 add 6.40 over two calls.
		OrderPrice += OrderItem[ind].FullPrice;
		refreshOrder();
	}
	
	/**
	 * itemId must already be in the cart, or ind is -1 and indexing throws; Type 2 also redraws
	 * the cart pager and every order page.
	 */
	public void removeItem(String itemId, int Type) {
		ItemNum--;
		int ind = getOrderItemIndex(itemId);
		OrderItem[ind].Quantity--;
		OrderPrice -= OrderItem[ind].FullPrice;
		
		// The slots after ind move left by one, so the filled part stays contiguous: removing B
		// from [A, B, C] leaves [A, C, null].
		if(OrderItem[ind].Quantity == 0) {
			for(int j=ind;j<UniqueItemNum-1;j++)
				OrderItem[j] = OrderItem[j+1];		
			OrderItem[UniqueItemNum-1] = null;
			UniqueItemNum--;
		}
		refreshOrder();
		
		if(Type==2) {
			pagerButlerOrderItems.setAdapter(butlerOrderItemsAdapter);
			if(butlerOrderFragment!=null) {
				butlerOrderFragment.refresh(ButlerOrder);
				// Once the cart is empty, the order tabs are shown again and the cart pager is
				// hidden.
				if(UniqueItemNum == 0) {	
					indicator.setVisibility(TabPageIndicator.VISIBLE);
					pagerOrders.setVisibility(ViewPager.VISIBLE);
					pagerButlerOrderItems.setVisibility(ViewPager.GONE);
				}				
			}
			for(int i=0;i<Orders.length;i++)
				if(orderFragments[i]!=null)
					orderFragments[i].refresh(Orders[i]);
		}
	}
	
	/**
	 * Searches the categories in order and returns the first item whose Id matches, or null.
	 */
	public MenuItem getItemData(String itemId) {		
		for(int i=0;i<Orders.length;i++)
			for(int j=0;j<Orders[i].MenuItem.length;j++)				
				if(Orders[i].MenuItem[j].Id.equals(itemId))
					return Orders[i].MenuItem[j];
		
		return null;
	}
	
	/**
	 * Only the filled slots are searched, so the null slots past UniqueItemNum are never read.
	 */
	public int getOrderItemIndex(String itemId) {
		for(int i=0;i<UniqueItemNum;i++)
			if(OrderItem[i].Id.equals(itemId))
				return i;			
		return -1;
	}
	
	public String setOrder(String order) {
		String OrderId = "";
		try {			
			ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
			HttpResponse response = WS.orderSet(order);
			HttpEntity entity = response.getEntity();
			// The body is read to its end, also when its length is unknown (-1), and the stream
			// is closed. A failed call returns an empty OrderId.
			if(entity.getContentLength()!=0) {				
			    JSONObject result = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
			    OrderId = result.getString("OrderId");			    
			}	
		} catch (Exception e) {					
		}
		return OrderId;
	}
	
	/**
	 * Rebuilds ButlerOrder and the total from the cart; txtOrderTotal and vibrator must already be
	 * set, which onCreate does after its first populateOrders.
	 */
	public void refreshOrder() {
		//copy the filled part of the cart into the displayed order
		MenuItem[] orderItemTmp = new MenuItem[UniqueItemNum];
		for(int i=0;i<UniqueItemNum;i++)
			orderItemTmp[i] = OrderItem[i];
		ButlerOrder = new Category("",0,"VA\u0160A NARUD\u017dBA","",0,orderItemTmp);
		// The sum is kept to whole cents, and the cents are shown smaller. For example, three
		// items at 15.50 give "46.50 kn".
		OrderPrice = Math.round(OrderPrice*100)/100.0;
		txtOrderTotal.setText(Html.fromHtml((int) OrderPrice+"<small><small>."+getCents(OrderPrice)+" kn</small></small>"));
		vibrator.vibrate(50);
	}
	
	@Override
	public void onFinishDialog(boolean isConfirmed, int alertId, String editMessage) {
	}
	
	/**
	 * Shows an AlertFragment under the tag "alert_fragment"; the arguments pass straight through
	 * to its constructor.
	 */
	private void openDialog(int type, int alertId, int resourceId, String message) {   
        
		FragmentManager fm = getSupportFragmentManager();
        AlertFragment alertDialog = new AlertFragment(type, alertId, resourceId, message);
        alertDialog.show(fm, "alert_fragment");
    }
	
	/**
	 * Replaces Tables only when the response has a body; an empty body keeps the old list and
	 * leaves isTablesLoaded unset.
	 */
	private void WSGetTables() {
		try {			
			ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
			HttpResponse response = WS.tableListGet("Unit="+OrganizationUnitId+";");
			HttpEntity entity = response.getEntity();
			if(entity.getContentLength()!=0) {				
			    // The body is read to its end, also when its length is unknown (-1), and the
			    // stream is closed.
			    JSONObject result = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
			    
			    //Read list of tables
			    JSONArray tableJSONArray = result.getJSONArray("TableData");
			    	
			    Tables = new Table[tableJSONArray.length()];
			    for(int i=0;i<tableJSONArray.length();i++) {			    		
			    	JSONObject tableJSON = tableJSONArray.optJSONObject(i);
			    	// Each table gets its position and size in pixels from the service; onCreate
			    	// places its button with them.
			    	Tables[i] = new Table(tableJSON.getString("TableId"),tableJSON.getString("TableCode"),tableJSON.getString("TableTitle"),tableJSON.getInt("TableX"),tableJSON.getInt("TableY"),tableJSON.getInt("TableWidth"),tableJSON.getInt("TableHeight"),tableJSON.getInt("TableType"),tableJSON.getString("InteriorTitle"),0);						
			    }
			    isTablesLoaded = true;
			}	
		} catch (Exception e) {
			openDialog(0,0,R.string.txt_connection_error, "");
		}
	}
	
	private String getCents(double PriceDecimal) {
		String CentsTmp;
		// The fraction is rounded to the nearest cent. 4.5 gives "50", 4.35 gives "35", 7.07 gives "07",
		// and whole or negative prices give "00".
		int Cents = (int)Math.round((PriceDecimal-(int)PriceDecimal)*100);						
		if(Cents > 0 && Cents < 10)
			CentsTmp = "0"+Cents;
		else if(Cents >= 10)
			CentsTmp = Integer.toString(Cents);
		else
			CentsTmp = "00";
		return CentsTmp;
	}
	
	/**
	 * Loads status-2 QR documents and open requests for the unit; an empty body keeps both lists
	 * but still sets isWSLoaded.
	 */
	private void WSGetDocumentAndRequestList() {
		try {			
			ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
			HttpResponse response = WS.documentAndRequestListGet("Unit="+OrganizationUnitId+";Type=QR;Status=2;");
			HttpEntity entity = response.getEntity();
			if(entity.getContentLength()!=0) {				
			    JSONObject result = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
			    
			    //Read list of documents
			    JSONArray documentJSONArray = result.getJSONArray("DocumentData");
			    	
			    Orders = new Category[documentJSONArray.length()];
			    for(int i=0;i<documentJSONArray.length();i++) {			    		
			    	JSONObject documentJSON = documentJSONArray.optJSONObject(i);
			    	
			    	//read list of document items
			    	JSONArray documentItemJSONArray = documentJSON.getJSONArray("DocumentItemData");
			    	
				    MenuItem[] menuItemData = new MenuItem[0];	
			    	// An order with no items gets an empty item array.
			    	if(documentItemJSONArray.length()>0) {
			    		menuItemData = new MenuItem[documentItemJSONArray.length()];
					    for(int j=0;j<documentItemJSONArray.length();j++) {			    		
					    	JSONObject documentItemJSON = documentItemJSONArray.optJSONObject(j);
					    	// Quantity and Price are cut to whole numbers, with the cents kept
					    	// apart: Price 12.5 gives whole 12, cents "50" and full price 12.5.
					    	menuItemData[j] = new MenuItem(documentItemJSON.getString("ProductId"),documentItemJSON.getString("CategoryId"),1,documentItemJSON.getString("Title")+" "+documentItemJSON.getString("Unit"),"",(int)documentItemJSON.getDouble("Quantity"),(int)documentItemJSON.getDouble("Price"),getCents(documentItemJSON.getDouble("Price")),documentItemJSON.getDouble("Price"));
					    }					    					    		
			    	}
				    // The table title is padded with three spaces on each side; populateOrders
				    // matches tables by this padded text.
				    Orders[i] = new Category(documentJSON.getString("DocumentId"),1,"   "+documentJSON.getString("TableTitle")+"   ",documentJSON.getString("Txt2"),0,menuItemData);			    	
			    }
			    
			  //Read list of requests
			    JSONArray requestJSONArray = result.getJSONArray("RequestData");
			    	
			    Requests = new Category[requestJSONArray.length()];
			    for(int i=0;i<requestJSONArray.length();i++) {			    		
			    	JSONObject requestJSON = requestJSONArray.optJSONObject(i);			    						    	
					// The request Type from the service later indexes RequestIcons, so it must lie
					// between 1 and the number of icons.
					Requests[i] = new Category(requestJSON.getString("RequestId"),requestJSON.getInt("Type"),"   "+requestJSON.getString("TableTitle")+"   ","",0,null);
			    }
			}	            
			// isWSLoaded tells the timer to redraw on its next tick.
			isWSLocked = false;
			isWSLoaded = true;
		} catch (Exception e) {
			isWSLocked = false;
		}
	}
	
	/**
	 * Sets a document's status; the buttons send 1 to confirm and 0 to cancel. A non-zero Result
	 * shows the document error.
	 */
	private void WSDocumentSetStatus(String documentId, int documentStatus) {
		try {			
			ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
			HttpResponse response = WS.documentSetStatus("Doc="+documentId+";Status="+documentStatus+";");
			HttpEntity entity = response.getEntity();			
			if(entity.getContentLength()!=0) {				
			    JSONObject result = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
			    if(result.getInt("Result")!=0)
			    	openDialog(0,0,R.string.txt_document_error, "");
			}
		} catch (Exception e) {
			openDialog(0,0,R.string.txt_connection_error, "");
		}
	}
	
	/**
	 * Sets a request's status; onTouch sends 1. A non-zero Result shows the document error.
	 */
	private void WSRequestSetStatus(String requestId, int requestStatus) {
		try {			
			ButlerJSONWebservice WS = new ButlerJSONWebservice(context);
			HttpResponse response = WS.requestSetStatus("Request="+requestId+";Status="+requestStatus+";");
			HttpEntity entity = response.getEntity();			
			if(entity.getContentLength()!=0) {				
			    JSONObject result = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
			    if(result.getInt("Result")!=0)
			    	openDialog(0,0,R.string.txt_document_error, "");
			}
		} catch (Exception e) {
			openDialog(0,0,R.string.txt_connection_error, "");
		}
	}
	
	/**
	 * Redraws from the current Orders, Requests and Tables; it needs each table's ResId, which
	 * onCreate assigns.
	 */
	private void populateOrders() {	
		int i;
		
		//initialize tabs and order fragments
		IsItemCreated = new int[Orders.length];
		for(i=0;i<Orders.length;i++)
			IsItemCreated[i] = 0;
		// Fresh fragment slots and a fresh adapter make the pager and tabs show the new Orders
		// list.
		orderFragments = new MenuFragment[IsItemCreated.length];
		butlerOrderFragment = new MenuFragment();
		ordersAdapter = new OrdersAdapter(getSupportFragmentManager());
		pagerOrders.setAdapter(ordersAdapter);
		pagerOrders.setCurrentItem(0);
		indicator.setViewPager(pagerOrders);
		indicator.notifyDataSetChanged();
		
		//reset all tables to their default look
		for(i=0;i<Tables.length;i++) {		
			Button b = (Button)findViewById(Tables[i].ResId);
			if(Tables[i].Type == 2)
				b.setBackgroundResource(R.drawable.round_shape_gray);
			else
				b.setBackgroundColor(Color.parseColor("#e7edec"));
			b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		//color tables according to their status
		for(int j=0;j<Tables.length;j++) {			
			Button b = (Button)findViewById(Tables[j].ResId);
			// Cleared first, so a table whose request is gone stops reacting to touches.
			Tables[j].RequestId = "";
			for(i=0;i<Orders.length;i++) {
				if(("   "+Tables[j].Title+"   ").equals(Orders[i].Title)) {
					if(Tables[j].Type == 2)
						b.setBackgroundResource(R.drawable.round_shape_teal);
					else
						b.setBackgroundColor(Color.parseColor("#39C4D9"));
					b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_price_list_white);
				}
			}
			
			for(i=0;i<Requests.length;i++) {
				if(("   "+Tables[j].Title+"   ").equals(Requests[i].Title)) {
					Tables[j].RequestId = Requests[i].Id;
					if(Tables[j].Type == 2)
						b.setBackgroundResource(R.drawable.round_shape_magenta);
					else
						b.setBackgroundColor(Color.parseColor("#D24F84"));
					b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, RequestIcons[Requests[i].Type-1]);
				}
			}
		}
		
		// The loading layout shows when there are no open orders, and the confirm bar shows when
		// there are.
		if(Orders.length>0) {
			layLoading.setVisibility(RelativeLayout.GONE);
			layOrderConfirm.setVisibility(RelativeLayout.VISIBLE);
		}
		else {
			layLoading.setVisibility(RelativeLayout.VISIBLE);
			layOrderConfirm.setVisibility(RelativeLayout.GONE);
		}
	}
	
	@Override    
	public boolean onTouch(View v, MotionEvent m) {
		// On a press of a table that has a pending request, the request is set to status 1 and the
		// screen reloads.
		if(m.getAction() == MotionEvent.ACTION_DOWN) {
			for(int i=0;i<Tables.length;i++) {			
				Button b = (Button)findViewById(Tables[i].ResId);			
				// Buttons are matched by the id set in onCreate, 7000 plus the table index.
				if(b.getId() == v.getId() && !Tables[i].RequestId.equals("")) {					
					WSRequestSetStatus(Tables[i].RequestId,1);
					WSGetDocumentAndRequestList();
					populateOrders();
				}	
			}
		}
		// Returning false leaves the event unconsumed, so the button still gets its normal touch
		// handling.
		return false;
	}
	
	/**
	 * One page per open order, in the order the service returned them.
	 */
	class OrdersAdapter extends FragmentStatePagerAdapter {
		
		public OrdersAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
	    public int getItemPosition(Object object) {
	        // POSITION_NONE makes the pager drop and rebuild every page when the data set changes,
	        // so stale orders are not kept.
	        return POSITION_NONE;
	    }
		
		@Override
		public MenuFragment getItem(int position) {
			return (MenuFragment) MenuFragment.newInstance(context,Orders[position],3,1);			
		}
		 
		 @Override
		 public CharSequence getPageTitle(int position) {
		   return Orders[position].Title.toUpperCase();
		 }		 
		 
		 public int getIconResId(int index) {
		   return ICONS[index];
		 }
		 
		 @Override
		public int getCount() {			
			return Orders.length;	
		}		
	}
	
	/**
	 * A single page showing the cart in ButlerOrder.
	 */
	class ButlerOrderItemsAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		
		public ButlerOrderItemsAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public MenuFragment getItem(int position) {
			// The new fragment is stored in butlerOrderFragment so removeItem can refresh it in
			// place.
			MenuFragment f = (MenuFragment) MenuFragment.newInstance(context,ButlerOrder,2,1);
			butlerOrderFragment = f;
			return f;
		 }
		 
		 @Override
		 public int getIconResId(int index) {
		   return ICONS[index];
		 }
		 
		 @Override
		public int getCount() {			 
			return 1;	
		}		
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
	  // The pages show the orders, which are loaded again below, so the pages of an earlier
	  // instance of this screen are not restored; pagerOrders saves no state either.
	  super.onCreate(null);
	  
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.butler);	  
	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			  WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  
	  // Allowing everything on this thread lets the web service calls above run on the main
	  // thread, where Android otherwise rejects network access.
	  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	  StrictMode.setThreadPolicy(policy);
	  
	  Bundle extras = getIntent().getExtras();
	  if(extras !=null) {
	     OrganizationUnitId = extras.getString("OrganizationUnitId");
	  }	 
	  
	  // Both lists load before the loop below and populateOrders. If a call fails, its list
	  // stays empty; a failed table list shows the connection error.
	  WSGetDocumentAndRequestList();
	  // Tables must load before the button loop below, which reads each table's position and size.
	  WSGetTables();
	  
	  //populate tables
	  layTables = (RelativeLayout)findViewById(R.id.layTables);
	  for(int i=0;i<Tables.length;i++) {
		  Button btnTable = new Button(this);		    
		  btnTable.setText(Tables[i].Title);
		  btnTable.setX(Tables[i].X);
		  btnTable.setY(Tables[i].Y);
		  btnTable.setWidth(Tables[i].Width);
		  btnTable.setHeight(Tables[i].Height);
		  btnTable.setTextColor(Color.parseColor("#ffffff"));
		  btnTable.setGravity(Gravity.TOP | Gravity.CENTER);
		  layTables.addView(btnTable);
		  btnTable.setOnTouchListener(this); 
		  // The id links the button to Tables[i] through ResId; populateOrders and onTouch look
		  // buttons up by it.
		  btnTable.setId(i+7000);
		  Tables[i].ResId = btnTable.getId();
		  if(Tables[i].Type == 2)
			  btnTable.setBackgroundResource(R.drawable.round_shape_gray);
		  else
			  btnTable.setBackgroundColor(Color.parseColor("#B9C5C5"));			  
	  }
	  
	  // The cart starts with 20 slots for distinct items; addItem adds more when needed.
	  OrderItem = new MenuItem[20];
	  MenuItem[] orderItem = new MenuItem[0];	//Cart items 	  
	  // The cart starts empty here; refreshOrder replaces ButlerOrder on every change.
	  ButlerOrder = new Category("",0,"STAVKE","",0,orderItem);
	  butlerOrderItemsAdapter = new ButlerOrderItemsAdapter(getSupportFragmentManager());
	  ordersAdapter = new OrdersAdapter(getSupportFragmentManager());
	  pagerOrders = (ViewPager) findViewById(R.id.pagerOrders);
	  pagerOrders.setAdapter(ordersAdapter);
	  pagerOrders.setCurrentItem(0);
	  pagerButlerOrderItems = (ViewPager) findViewById(R.id.pagerButlerOrderItems);
	  pagerButlerOrderItems.setAdapter(butlerOrderItemsAdapter);
	  // The cart pager starts hidden behind the order tabs.
	  pagerButlerOrderItems.setVisibility(ViewPager.GONE);
	  indicator = (TabPageIndicator) findViewById(R.id.indicator);
	  indicator.setViewPager(pagerOrders);	  	  
	  layLoading = (RelativeLayout)findViewById(R.id.layLoading);
	  // populateOrders below sets the final visibility of this layout from the number of orders.
	  layLoading.setVisibility(RelativeLayout.GONE);
	  layOrderConfirm = (RelativeLayout)findViewById(R.id.layOrderConfirm);	  
	  
	  // This first redraw runs after the pagers and layouts are found, because it uses all of
	  // them.
	  populateOrders();
	  
	  btnOrderConfirm = (Button)findViewById(R.id.btnOrderConfirm);
	  btnOrderCancel = (Button)findViewById(R.id.btnOrderCancel);
	  Typeface tfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/YanoneKaffeesatz-Regular.otf");
      txtOrderTotal = (TextView)findViewById(R.id.txtOrderTotal);
      txtOrderTotal.setTypeface(tfRegular);
			
	  btnOrderConfirm.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {	
		    	// The current pager page is also the index into Orders, because the adapter builds
		    	// pages in array order.
		    	selectedDocumentIndex = pagerOrders.getCurrentItem();
		    	if(selectedDocumentIndex > -1) {
			    	WSDocumentSetStatus(Orders[selectedDocumentIndex].Id, 1);
			    	WSGetDocumentAndRequestList();
			    	populateOrders();		    		
		    	}		    		
		    }
	  	});
	  
	  btnOrderCancel.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {	
		    	selectedDocumentIndex = pagerOrders.getCurrentItem();
		    	if(selectedDocumentIndex > -1) {
			    	WSDocumentSetStatus(Orders[selectedDocumentIndex].Id, 0);
			    	WSGetDocumentAndRequestList();
			    	populateOrders();	
		    	}
		    }
	  	});
	  
	  vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	  
	  //Timer
	  Timer = new CountDownTimerPausable(secondsToGo*1000,1000) {
		  @Override
		  public void onTick(long millisUntilFinished) {			  							
			  // The first tick polls at once, since 100000 is a multiple of 20. After a successful
			  // poll, the next tick redraws without counting down. Nineteen ticks then count from
			  // 99999 to 99980, and the 22nd tick polls again.
			  if(!isWSLocked && secondsToGo%20==0) {
				  // WSGetDocumentAndRequestList clears isWSLocked whether it succeeds or fails, so
				  // after a failed poll the next multiple of 20 polls again.
				  isWSLocked = true;
				  wsCalledTimes++;
				  WSGetDocumentAndRequestList();
				  secondsToGo--;
			  }
			  else if(isWSLoaded) {
				  populateOrders();
				  isWSLoaded = false;
				  wsLoadedTimes++;
			  }
			  else
				  secondsToGo--;
		  	}

		  	@Override
		  	public void onFinish() {				  
		  	}
		  	
	  }.start();
	  
	}
	
	/** The timer stops with the screen, so no poll runs for a closed screen. */
	@Override
	protected void onDestroy() {
		Timer.cancel();
		super.onDestroy();
	}
}
