/*
 * A page of the layout: its number and bounding frame.
 */
package app.reader.mobile.android.core.model;

public class LayoutPage {
    public int number;
    public Frame bounds;
}
