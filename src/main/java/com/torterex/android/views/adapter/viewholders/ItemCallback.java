/*
 * Callback for a click on an item by id, and for a long click carrying the item's name and id.
 */
package com.torterex.android.views.adapter.viewholders;

public interface ItemCallback {
	void onItemClick(long id);
	void onItemLongClick(String name, long id);
}
