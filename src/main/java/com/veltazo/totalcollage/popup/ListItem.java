/*
 * Pairs a text label with an int, which the popups fill with the entry's position in the source
 * string array.
 */
package com.veltazo.totalcollage.popup;

public class ListItem {

    private String text;

    // index identifies this entry.
    private int index;

    public ListItem(String text, int index) {
        this.setText(text);
        this.setIndex(index);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
