package com.torterex.android.views.adapter.helper;

/**
 * Implemented by view holders notified when a gesture starts and ends.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when an item starts being moved or swiped.
     */
    void onItemSelected();

    /**
     * Called when the move or swipe has completed and the active item state should be cleared.
     */
    void onItemClear();

}
