package com.mellezo.ejianli.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the picture grid adapters: a subclass supplies the cells and the data behind them.
 */
public abstract class GridAdapter extends BaseAdapter {
}
