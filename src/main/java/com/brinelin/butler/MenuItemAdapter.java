/*
 * Turns MenuItem entries into list rows with a title, price, quantity, and order and delete
 * buttons, reusing row views through a holder kept in the view tag. Order and delete clicks only
 * ask the OrderMenu passed as root context to add or remove the item by id. The adapter then
 * redraws, reading whatever Quantity that update left in the shared array. Type sets the behavior:
 * only type 1 orders, and type 3 hides both buttons.
 */
package com.brinelin.butler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

public class MenuItemAdapter extends ArrayAdapter<MenuItem> {
	
	private static final int[] RoundShape = {	R.drawable.round_shape_teal,
												R.drawable.round_shape_green,
												R.drawable.round_shape_magenta};
	
	MenuItem Data[] = null;
	Context Context;
	Context RootContext;
	int Type;
	int ThemeColor;
	
	int Id;
	int TextSize;
	
	/**
	 * Adding is refused once an item's quantity reaches 10; at 9, one more add is still passed on.
	 */
	int MaxItemsInBasket = 10;

	public MenuItemAdapter(Context context, int id, MenuItem[] data, Context rootContext, int type, int themeColor) {
		super(context, id, data);
		Id = id;
		this.Context = context;
		this.RootContext = rootContext;
		this.Data = data;		
		this.Type = type;	
		this.ThemeColor = themeColor;
	}
	
	public void addItemToBasket(int position) {		
		if(Data[position].Quantity < MaxItemsInBasket) {
			String itemId = Data[position].Id;
			((OrderMenu)RootContext).addItem(itemId);
		}
	}
	public void removeItemFromBasket(int position) {
		// Removal is sent only when quantity is above 0, and the adapter's type is passed along
		// with the id.
		if(Data[position].Quantity > 0) {	
			String itemId = Data[position].Id;
			((OrderMenu)RootContext).removeItem(itemId, Type);
		}
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View row = convertView;
		MenuItemHolder holder = null;

		try {
			final int position = pos;
	
			// Only new rows are inflated and given the font and theme shape; recycled rows reuse
			// the holder in their tag.
			if(row == null)
			{
				LayoutInflater inflater = ((Activity)Context).getLayoutInflater();			
				row = inflater.inflate(Id, parent, false);
				
				Typeface tfRegular = Typeface.createFromAsset(Context.getAssets(), "fonts/YanoneKaffeesatz-Regular.otf");
				
				holder = new MenuItemHolder();
				holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);
				holder.txtPrice = (TextView)row.findViewById(R.id.txtPrice);
				holder.txtQuantity = (TextView)row.findViewById(R.id.txtQuantity);
				holder.btnOrder = (Button)row.findViewById(R.id.btnOrder);
				holder.btnDelete = (Button)row.findViewById(R.id.btnDelete);
				
				holder.txtTitle.setTypeface(tfRegular);
				holder.txtQuantity.setTypeface(tfRegular);
				// ThemeColor must be 1 to 3; for example, 1 selects the teal shape.
				holder.txtQuantity.setBackgroundResource(RoundShape[ThemeColor - 1]);
				holder.txtPrice.setTypeface(tfRegular);
				
				row.setTag(holder);
			}
			else
			{
				holder = (MenuItemHolder)row.getTag();
			}
			
			// Listeners are replaced on every bind, so a recycled row acts on its current position
			// rather than the one it was created for.
			holder.btnOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
		    		if(Type == 1) {
			    		addItemToBasket(position); 
			    		notifyDataSetChanged();
			    	}
				}
			});
			
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
		    		removeItemFromBasket(position);   
		    		notifyDataSetChanged();   		
				}
			});
			
			MenuItem item = Data[position];
			holder.txtTitle.setText(Html.fromHtml(item.Title));	
			// The integer part comes from FullPrice and the decimals from the Price00 string; for
			// example, FullPrice 12.5 with Price00 "50" shows 12 followed by a smaller ".50 kn".
			holder.txtPrice.setText(Html.fromHtml((int)item.FullPrice + "<small><small>." + item.Price00 + " kn</small></small>"));
			holder.txtQuantity.setText(item.Quantity + "");
			// Ordered items get a shaded row with visible delete button and quantity; unordered
			// rows hide both while keeping their space.
			if(Data[position].Quantity > 0) {			
				holder.btnDelete.setVisibility(View.VISIBLE);
				holder.txtQuantity.setVisibility(View.VISIBLE);
				row.setBackgroundColor(Color.parseColor("#EBF1F1"));
				holder.txtPrice.setBackgroundColor(Color.parseColor("#EBF1F1"));
			}
			else {
				holder.btnDelete.setVisibility(View.INVISIBLE);
				holder.txtQuantity.setVisibility(View.INVISIBLE);
				row.setBackgroundColor(Color.parseColor("#FFFFFF"));
				holder.txtPrice.setBackgroundColor(Color.parseColor("#E7EDEC"));
			}
			// Type 3 rows are read-only and always show the quantity, overriding the settings just
			// made.
			if(Type == 3) {
				holder.btnOrder.setVisibility(View.GONE);
				holder.btnDelete.setVisibility(View.GONE);
				holder.txtQuantity.setVisibility(View.VISIBLE);
			}
		}
        catch(Exception e) {
		}

		// An exception while binding is swallowed, and the row is returned as far as it was set
		// up, or null if inflating failed.
		return row;
	}
	
	static class MenuItemHolder {
		public TextView txtTitle;
		public TextView txtPrice;
		public TextView txtQuantity;
		public Button btnOrder;
		public Button btnDelete;
		public int ItemsNum;
	}
}
