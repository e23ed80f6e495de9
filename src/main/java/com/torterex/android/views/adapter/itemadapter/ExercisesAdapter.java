/*
 * Lists Realm exercises and narrows them by name. setExerciseList sets both the full results and
 * the shown results. The filter's publishResults replaces only the shown results, using a
 * case-insensitive name query over the full list. Every change goes through processList, which
 * hides the attached RecyclerView when the shown results are empty and passes them to the Realm
 * adapter with updateData. Rows report clicks, long clicks and favorite taps to the
 * ExerciseCallBack by exercise id.
 */
package com.torterex.android.views.adapter.itemadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.torterex.android.R;
import com.torterex.android.model.Exercise;
import com.torterex.android.views.adapter.viewholders.ExerciseViewHolder;

import io.realm.Case;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

/**
 * Adapter for the list of {@link Exercise}
 */
public class ExercisesAdapter extends RealmRecyclerViewAdapter<Exercise, ExerciseViewHolder> implements Filterable {

    private final Context context;

    private final ExerciseCallBack mCallback;

    /**
     * Set only while the adapter is attached, so that processList can toggle visibility. Before
     * attach and after detach it is null, and visibility is then left unchanged.
     */
    private RecyclerView recyclerView;

    private RealmResults<Exercise> exerciseList;

    /**
     * These are the results actually shown; getItem and getItemCount read this field rather than
     * the base class data.
     */
    private RealmResults<Exercise> filteredList;

    private ExerciseFilter exerciseFilter = new ExerciseFilter();

    public ExercisesAdapter(Context context, RealmResults<Exercise> exerciseList, ExerciseCallBack callback) {
        // autoUpdate is true, so the base adapter follows Realm change notifications for the
        // results it currently holds.
        super(exerciseList, true);
        this.context = context;
        this.mCallback = callback;
        setExerciseList(exerciseList);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ExerciseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_exercise, viewGroup, false);
        return new ExerciseViewHolder(view);
    }

    @Nullable
    @Override
    public Exercise getItem(int position) {
        // A null list yields no item here and, through getItemCount, zero rows.
        if (filteredList == null) return null;
        return filteredList.get(position);
    }

    @Override
    public int getItemCount() {
        if (filteredList == null) return 0;
        return filteredList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ExerciseViewHolder holder, int position) {
        final Exercise item = getItem(position);
        if (item == null) return;

        holder.bind(context, item);

        holder.btnFavorite.setVisibility(View.VISIBLE);
        // Listeners are reassigned on every bind because holders are recycled. Each lambda
        // captures this row's item, so the id reported is the id of the exercise shown.
        holder.btnFavorite.setOnClickListener(v -> mCallback.onExerciseFavorite(item.getId()));

        holder.itemView.setOnClickListener(v -> mCallback.onExerciseClick(item.getId()));
        holder.itemView.setOnLongClickListener(v -> {
            mCallback.onExerciseLongClick(item.getName(), item.getId());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    @Override
    public Filter getFilter() {
        return exerciseFilter;
    }

    public void setExerciseList(@Nullable RealmResults<Exercise> exerciseList) {
        this.exerciseList = exerciseList;
        this.filteredList = this.exerciseList;
        processList(filteredList);
    }

    /**
     * Hide the list when filterlist is empty and show the new data
     *
     * @param filterlist RealmResults
     */
    private void processList(RealmResults<Exercise> filterlist) {
        if (recyclerView != null && filterlist != null) {
            if (filterlist.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        // Runs even when filterlist is null or the adapter is not attached, so the data swap never
        // depends on the visibility step.
        updateData(filterlist);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    private class ExerciseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // performFiltering runs off the UI thread, so it returns empty results. The Realm
            // query is made in publishResults on the UI thread, where the Realm results can be
            // used.
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // A null constraint keeps the current shown list. Each query starts from exerciseList,
            // so a shorter text widens the results again; for example, "ben" after "bench" brings
            // back the broader matches.
            if (charSequence != null) {
                // charSequence is guaranteed to not being null here
                filteredList = exerciseList.where().contains("name", String.valueOf(charSequence), Case.INSENSITIVE).findAll();
                processList(filteredList);
            }
        }
    }

    public interface ExerciseCallBack {
        void onExerciseClick(long exerciseId);

        void onExerciseFavorite(long exerciseId);

        void onExerciseLongClick(String name, long exerciseId);
    }

}
