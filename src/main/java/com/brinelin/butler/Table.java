/*
 * Public-field holder for one table: string id, code and titles, integer position, size, type and
 * resource id, plus a request id and an optional MenuItem array.
 */
package com.brinelin.butler;

public class Table {
    public String Id;
    public String Code;
    public String Title;
    public int X,Y;
    public int Width,Height;
    public int Type;
    public String InteriorTitle;
    public int ResId;
    public String RequestId;
    public MenuItem[] MenuItem = null;

    public Table() {}

    public Table(String id, String code, String title, int x, int y, int width,int height, int type, String interiorTitle, int resId) {
        Id = id;
        Code = code;
        Title = title;
        X = x;
        Y = y;
        Width = width;
        Height = height;
        Type = type;
        InteriorTitle = interiorTitle;
        ResId = resId;
        // Only this constructor sets RequestId to ""; the empty constructor leaves it null.
        RequestId = "";
    }
}
