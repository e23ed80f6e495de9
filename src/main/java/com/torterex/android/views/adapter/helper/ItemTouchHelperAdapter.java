package com.torterex.android.views.adapter.helper;

/**
 * Implemented by a list adapter so drag and swipe gestures can reorder or remove its items;
 * positions are adapter positions.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Callback for when an item has been dismissed by a swipe operation.
     *
     * @param position The position of the item in the RecyclerView.
     */
    void onItemDismiss(int position);

    /**
     * Callback for when an item has been moved by a translation operation.
     *
     * @param srcPosition The origin position of the item in the RecyclerView.
     * @param dstPosition The position of the item in the RecyclerView to which the item
     *                    was moved.
     *
     * @return true if the item was moved to the new adapter position.
     */
    boolean onItemMove(int srcPosition, int dstPosition);
}
