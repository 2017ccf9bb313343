/*
 * Holds one menu entry's identifiers, type, titles, ordered quantity and price parts in public
 * fields; MenuFragment and MenuItemAdapter read Quantity and change it in place.
 */
package com.brinelin.butler;

public class MenuItem {
	
	public String Id;
	public String CategoryId;
	public int Type;
	public String Title;
	public String Subtitle;
	public int Quantity;
	public int Price;
	public String Price00;
	public double FullPrice;

	public MenuItem() {
		
	}
	public MenuItem(String _Id, String _CategoryId, int _Type, String _Title, String _Subtitle, int _Quantity, 
					int _Price, String _Price00, double _FullPrice) {
		Id = _Id;
		CategoryId = _CategoryId;
		Type = _Type;
		Title = _Title;
		Subtitle = _Subtitle;
		Quantity = _Quantity;
		Price = _Price;
		Price00 = _Price00;
		FullPrice = _FullPrice;
	}

}
