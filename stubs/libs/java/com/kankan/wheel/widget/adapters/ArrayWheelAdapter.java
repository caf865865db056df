package com.kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the kankan wheel's array adapter, written from this app's calls: the items a
 * WheelView shows, as text.
 */
public class ArrayWheelAdapter<T> {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** The item's text, or null for an index outside the items. */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		T item = items[index];
		return item instanceof CharSequence ? (CharSequence) item : item.toString();
	}
}
