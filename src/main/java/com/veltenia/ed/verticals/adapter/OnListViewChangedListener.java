package com.veltenia.ed.verticals.adapter;

public interface OnListViewChangedListener
{
    /**
     * Listener to keep track of scrolling itemCount changes in the list view
     * @param itemCount the current amount of items that the listview can display (fully displayed items only)
     */
    public void onListViewChanged( int itemCount );
}
