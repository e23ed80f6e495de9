/*
 * Shows the exercises chosen on the right side of a multi-selection screen and lets the user
 * reorder them by dragging. A touch-down on a row's drag handle hands that holder to the
 * OnStartDragListener so that it can begin a drag. Moves come back through onItemMove, which swaps
 * the two entries in the base adapter's list and notifies the RecyclerView of the move. Row clicks
 * report the current adapter position to the ExerciseCallBack.
 */
package com.torterex.android.views.adapter.itemadapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torterex.android.R;
import com.torterex.android.model.Exercise;
import com.torterex.android.views.adapter.helper.ItemTouchHelperAdapter;
import com.torterex.android.views.adapter.helper.OnStartDragListener;
import com.torterex.android.views.adapter.viewholders.ExerciseCallBack;
import com.torterex.android.views.adapter.viewholders.ExerciseViewHolder;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Recyclerview Adapter for displaying the list of {@link com.torterex.android.model.Exercise} in the right
 */
public class RightExerciseAdapter extends BaseRightAdapter<Exercise, ExerciseViewHolder> implements ItemTouchHelperAdapter {

    private final Context context;

    private final OnStartDragListener mDragStartListener;

    private final ExerciseCallBack callback;

    public RightExerciseAdapter(Context context, ExerciseCallBack callback,
                                List<Exercise> itemList, OnStartDragListener dragListener) {
        super();
        this.callback = callback;
        this.context = context;
        addAll(itemList);
        this.mDragStartListener = dragListener;
    }

    @Override
    public ExerciseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_exercise, viewGroup, false);
        return new ExerciseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull ExerciseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Exercise item = getItemAt(position);
        if (item == null) return;

        holder.bind(context, item);
        holder.itemView.setOnClickListener(v -> callback.onClick(holder.getAdapterPosition()));

        // The handle is made visible on every bind because the shared item_exercise layout is also
        // used by the other adapters.
        holder.dragHandle.setVisibility(View.VISIBLE);
        holder.dragHandle.setOnTouchListener((v, event) -> {
            if (MotionEventCompat.getActionMasked(event) ==
                    MotionEvent.ACTION_DOWN) {
                mDragStartListener.onStartDrag(holder);
            }
            // Returning false leaves the touch unconsumed, so the handle's other touch handling
            // still runs.
            return false;
        });
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping keeps the order right when moves arrive one step at a time. For example, A,B,C
        // with 0→1 and then 1→2 gives B,A,C and then B,C,A.
        Collections.swap(getItems(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Every requested move is accepted.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

}
