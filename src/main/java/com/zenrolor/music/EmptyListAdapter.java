/*
 * Supplies one object that can stand in for a list adapter and for click, touch, scroll,
 * item-click and seek-bar listeners, where every callback does nothing and the adapter side always
 * describes an empty list with a single view type.
 */
package com.zenrolor.music;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import java.util.ArrayList;

// Do-nothing implementation of several listener and adapter interfaces
final class EmptyListAdapter extends ArrayList implements View.OnClickListener, View.OnTouchListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ListAdapter, SeekBar.OnSeekBarChangeListener {
	public EmptyListAdapter() {
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public final int getCount() {
		return 0;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0L;
	}

	@Override
	public final int getItemViewType(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	/**
	 * This isEmpty overrides both ArrayList and ListAdapter, so it returns true even if elements
	 * were added through the inherited list methods; getCount ignores them too.
	 */
	@Override
	public final boolean isEmpty() {
		return true;
	}

	@Override
	public final boolean isEnabled(int position) {
		return true;
	}

	@Override
	public final void onClick(View view) {
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Returning false leaves the touch event unconsumed, so the view's normal handling still runs.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * Observers are dropped because the reported data stays fixed, so nothing is ever notified.
	 */
	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
