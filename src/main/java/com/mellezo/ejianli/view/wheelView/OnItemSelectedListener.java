package com.mellezo.ejianli.view.wheelView;

/**
 * Interface definition for a callback to be invoked when an item in this
 * view has been selected.
 */
public interface OnItemSelectedListener {

    /**
     * Callback method to be invoked when an item in this view has been
     * selected.
     *
     * @param position the position of the selected item
     */
    void onItemSelected(int position);
}
