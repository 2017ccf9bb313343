/*
 * Persists the login fields, color number, language code and the last ordered round in a private
 * preferences file. It also turns the saved round text into MenuItem objects plus a unit string.
 * The round text has the form unit:id?category#quantity, with items separated by commas. Both the
 * constructor and setLastRound parse it, so the getters return the parsed list and unit rather
 * than the raw string. Every setter writes its key with a synchronous commit.
 */
package com.brinelin.butler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cache over the private preferences file "BrinelinBTData". Values are read once in the
 * constructor. Setters update both this instance and the file, but other StoredData instances keep
 * the values they loaded.
 */
public class StoredData {

    private SharedPreferences Data;
    private String Username, Password, UserId, SelectedLang, LastRound, LastRoundUnit;
    private int SelectedColorNum;
    private MenuItem[] LastRoundList;

    /**
     * Slot 0 is empty, so the 1-based color number indexes the array directly.
     */
    private static String[] ThemeColors = { "", "#39C4D9", "#94B526", "#D24F84" }; //teal, green, magenta

    public StoredData(Context baseContext) {
        Data = baseContext.getSharedPreferences("BrinelinBTData", Context.MODE_PRIVATE);

        // Defaults apply when a key is missing: color 1, language "en", and "" for the other
        // strings. An empty round string gives a null list and an empty unit.
        SelectedColorNum = Data.getInt("BrinelinBTSelectedColorNum", 1);
        SelectedLang = Data.getString("BrinelinBTSelectedLang", "en");
        Username = Data.getString("BrinelinBTUsername", "");
        Password = Data.getString("BrinelinBTPassword", "");
        UserId = Data.getString("BrinelinBTUserId", "");
        LastRound = Data.getString("BrinelinBTLastRound", "");
        LastRoundList = lastRoundSetList(LastRound);
        LastRoundUnit = lastRoundSetUnit(LastRound);
    }

    //------------- GETS
    public String getThemeColor() {
        return ThemeColors[getSelectedColorNum()];
    }
    public  String getUsername() {
        return Username;
    }
    public  String getPassword() {
        return Password;
    }
    public  String getUserId() {
        return UserId;
    }
    public  int getSelectedColorNum() {
        return SelectedColorNum;
    }
    public  String getSelectedLang() {
        return SelectedLang;
    }
    public MenuItem[] getLastRound() {
        return LastRoundList;
    }
    public String getLastRoundUnit() {
        return LastRoundUnit;
    }
    //------------- END GETS

    //------------- SETS
    public boolean setUsername(String u) {
        // Each setter updates the cached field and then commits. The method returns true whatever
        // commit reports.
        Username = u;
        SharedPreferences.Editor editor = Data.edit();
        editor.putString("BrinelinBTUsername", u);
        editor.commit();
        return true;
    }
    public boolean setPassword(String p) {
        Password = p;
        SharedPreferences.Editor editor = Data.edit();
        editor.putString("BrinelinBTPassword", p);
        editor.commit();
        return true;
    }
    public boolean setUserId(String id) {
        UserId = id;
        SharedPreferences.Editor editor = Data.edit();
        editor.putString("BrinelinBTUserId", id);
        editor.commit();
        return true;
    }
    public boolean setSelectedColorNum(int c) {
        SelectedColorNum = c;
        SharedPreferences.Editor editor = Data.edit();
        editor.putInt("BrinelinBTSelectedColorNum", c);
        editor.commit();
        return true;
    }
    public boolean setSelectedLang(String l) {
        SelectedLang = l;
        SharedPreferences.Editor editor = Data.edit();
        editor.putString("BrinelinBTSelectedLang", l);
        editor.commit();
        return true;
    }
    public boolean setLastRound(String l) {
        LastRound = l;
        // The text is parsed again before it is saved, so getLastRound and getLastRoundUnit
        // reflect the new text straight away.
        LastRoundList = lastRoundSetList(l);
        LastRoundUnit = lastRoundSetUnit(l);
        SharedPreferences.Editor editor = Data.edit();
        editor.putString("BrinelinBTLastRound", l);
        editor.commit();
        return true;
    }
    /**
     * Worked example: for "U:7?1#3,9?2#1" the unit prefix is dropped and one comma is counted, so
     * two items are built. The first has id "7", category "1" and quantity 3; the second has id
     * "9", category "2" and quantity 1. An empty string returns null.
     */
    private MenuItem[] lastRoundSetList(String s) {
        MenuItem[] productsR = null;
        try {
            if (s.length() > 0) {
                // With no colon, indexOf returns -1 and the whole string is kept as the item list.
                s = s.substring(s.indexOf(":") + 1);
                int siR = 0, siL = 0, c = 0;
                // Counts the commas; the number of items is one more than that count.
                while (siR != -1) {
                    siR = s.indexOf(",", siL);
                    if (siR != -1) {
                        c++;
                        siL = siR + 1;
                    }
                }
                productsR = new MenuItem[c + 1];
                for (int i = 0; i <= c; i++) {
                    String fItem=""; // one product entry
                    try {
                        // For the last item there is no comma left, so substring(0, -1) throws and
                        // the catch takes the remainder as the item.
                        fItem = s.substring(0, s.indexOf(",")); // one product
                        s = s.substring(s.indexOf(",") + 1, s.length());
                    } catch (Exception e) {
                        fItem = s;
                        s = "";
                    }
                    // If an item lacks '?' or '#', or its quantity is not an integer, an exception
                    // is thrown here and the outer catch turns the whole list into null. A
                    // trailing comma has the same effect, because it produces an empty final item.
                    String fItem_id = fItem.substring(0, fItem.indexOf("?")); // menu item - product id
                    String fItem_cat = fItem.substring(fItem.indexOf("?") + 1, fItem.indexOf("#")); // menu item - category id
                    int fItem_qua = Integer.valueOf(fItem.substring(fItem.indexOf("#") + 1, fItem.length())); // menu item - quantity
                    // product itself
                    MenuItem product = new MenuItem(fItem_id, fItem_cat, 0, "", "", fItem_qua, 0, "", 0.0);
                    //add the product
                    productsR[i] = product;
                }
            }
        } catch (Exception e) {
            productsR = null;
        }
        return productsR;
    }
    private String lastRoundSetUnit(String s) {
        String unitR = "";
        try {
            if (s.length() > 0) {
                // Keeps the text before ":". For example, "Bar1:..." gives "Bar1". With no colon,
                // substring throws and the unit stays "".
                unitR = s.substring(0, s.indexOf(":"));
            }
        } catch (Exception e) {
        }
        return unitR;
    }
    //------------- END SETS

}
