/*
 * Base list adapter that holds the context, an inflater and the item list, while subclasses build
 * the row views. Counts and items come straight from the list, and each position doubles as the
 * item id.
 */
package com.seltarex.lettersforfriends.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items, empty until {@link #setData(List)} is called.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 before setData is called.
     */
    private List<T> data = new ArrayList<T>();

    public AbstractListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<T> data) {
        // Keeps the given list itself, not a copy; a null makes getCount throw.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are added or removed.
        return position;
    }

    protected Context getContext() {
        return context;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }
}
