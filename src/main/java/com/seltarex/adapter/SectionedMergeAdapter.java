/*
 * Groups list content into sections, each one header view followed by the rows of one adapter.
 */
package com.seltarex.adapter;

import android.view.View;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;

/**
 * MergeAdapter whose sections are a header row followed by the rows of an adapter.
 */
public class SectionedMergeAdapter extends MergeAdapter {

    public void addSection(View header, ListAdapter adapter) {
        // The header is added before its adapter so that it sits directly above those rows;
        // sections appear in the order of the calls.
        addView(header);
        addAdapter(adapter);
    }
}
