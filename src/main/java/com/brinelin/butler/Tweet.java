/*
 * Plain holder for a message's id, title, text and two activity date strings, all stored as given
 * with no parsing or checks.
 */
package com.brinelin.butler;

public class Tweet {
    public String Id;
    public String Title;
    public String Text;
    public String DateActiveFrom;
    public String DateActiveTo;

    public Tweet() {}

    public Tweet(String id, String title, String text, String dateActiveFrom, String dateActiveTo) {
        Id = id;
        Title = title;
        Text = text;
        DateActiveFrom = dateActiveFrom;
        DateActiveTo = dateActiveTo;
    }
}
