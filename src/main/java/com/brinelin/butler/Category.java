/*
 * Plain data holder for a menu category with public fields; the no-argument constructor leaves
 * MenuItem null and the other fields at their defaults.
 */
package com.brinelin.butler;

public class Category {
	
	public Category() {
    }
	
	public Category(String id, int type, String title, String subtitle, int iconType, MenuItem[] menuItem) {
		Id = id;
		Type = type;
		Title = title;
		Subtitle = subtitle;
		IconType = iconType;
		MenuItem = menuItem;
    }
	
	public String Id;
    public int Type;
    public String Title;
    public String Subtitle;
    public int IconType;
    public MenuItem[] MenuItem = null;

}
