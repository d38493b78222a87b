/*
 * A BaseAdapter base whose getView hands every row to setViews; subclasses still supply getCount,
 * getItem and getItemId, and may reuse convertView.
 */
package com.kr.libcommon.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A BaseAdapter whose rows come from setViews.
 */
public abstract class CommonAdapter extends BaseAdapter {

    public abstract View setViews(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setViews(position, convertView, parent);
    }
}
