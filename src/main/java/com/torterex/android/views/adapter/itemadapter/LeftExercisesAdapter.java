/*
 * Feeds the left list of a multi-selection screen. Row 0 is an add-exercise button and every later
 * row is an exercise. Data comes from RealmManager.findExercises (in filter) or from a name query
 * (in ExerciseFilter). Both go into replaceData, which rebuilds a SortedList with a button item
 * first and passes it to the base adapter. Category and favorite settings are stored in fields
 * that the next filter call reads, so setFiltering takes effect only once filter or
 * filterFavorites runs. Adding an exercise writes it to Realm asynchronously and reports its new
 * id through NewExerciseCallBack.
 */
package com.torterex.android.views.adapter.itemadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.torterex.android.Prefs;
import com.torterex.android.R;
import com.torterex.android.application.RealmManager;
import com.torterex.android.model.Exercise;
import com.torterex.android.model.Muscle;
import com.torterex.android.model.enums.ExerciseCategory;
import com.torterex.android.utils.DialogFactory;
import com.torterex.android.views.adapter.viewholders.ExerciseCallBack;
import com.torterex.android.views.adapter.viewholders.ExerciseViewHolder;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;

import io.realm.Case;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class LeftExercisesAdapter extends BaseLeftAdapter<Exercise, RecyclerView.ViewHolder> implements Filterable {

    private static final int VIEW_TYPE_ADD_EXERCISE_BUTTON = 0;

    private static final int VIEW_TYPE_EXERCISE = 1;

    private final Context context;

    private final ExerciseCallBack callback;

    private ExerciseFilter exerciseFilter = new ExerciseFilter();

    private ExerciseCategory filterCategory;

    public boolean filterFavorites;

    private NewExerciseCallBack newExerciseCallBack;

    /**
     * Holds the button item plus the current exercises, ordered by Exercise.compareTo. It is
     * cleared and refilled on each replaceData call.
     */
    private SortedList<Exercise> filteredExercises = new SortedList<>(Exercise.class, newCallBack());

    private List<Muscle> selectedMuscles = new ArrayList<>();

    /**
     * The last exercise selection passed to filter; filterFavorites reuses it.
     */
    private List<Exercise> selectedExercises = new ArrayList<>();

    /**
     * The base for the name filter. Each filter call replaces it, but a name query does not, so
     * typed text always searches the last muscle, category and favorite result.
     */
    private RealmResults<Exercise> exerciseList;

    public LeftExercisesAdapter(Context context, ExerciseCallBack callback, NewExerciseCallBack newExerciseCallBack, RealmResults<Exercise> exerciseList) {
        super(Exercise.class);
        this.callback = callback;
        this.context = context;
        this.exerciseList = exerciseList;
        this.newExerciseCallBack = newExerciseCallBack;
        // Builds the initial rows at once, so the button row exists before any filter call.
        replaceData(exerciseList);
    }

    @Override
    public
    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_ADD_EXERCISE_BUTTON:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_exercise, viewGroup, false);
                return new AddExerciseViewHolder(view);
            case VIEW_TYPE_EXERCISE:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_exercise, viewGroup, false);
                return new ExerciseViewHolder(view);
            // An unknown view type falls back to an ordinary exercise row.
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_exercise, viewGroup, false);
                return new ExerciseViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ADD_EXERCISE_BUTTON:
                holder.itemView.setOnClickListener(view -> {
                    // Opens the add/edit dialog with an empty name and weight lifting preselected;
                    // the dialog's result goes to addExercise.
                    DialogFactory.INSTANCE.showAddEditExerciseDialog(context, "", ExerciseCategory.WEIGHT_LIFTING, this::addExercise);
                });
                break;
            case VIEW_TYPE_EXERCISE:
                ExerciseViewHolder exerciseHolder = ((ExerciseViewHolder) holder);
                Exercise item = getItemAt(position);
                exerciseHolder.bind(context, item);
                // getAdapterPosition is read at click time instead of capturing position, so the
                // callback gets the row's current position even after moves or removals.
                exerciseHolder.itemView.setOnClickListener(view -> callback.onClick(holder.getAdapterPosition()));
                break;
        }

    }

    private void addExercise(String name, ExerciseCategory category) {
        // The id is taken before the async transaction starts, so the same value is written in the
        // background and reported on success.
        final long nextId = RealmManager.getNextId(Exercise.class);

        RealmManager.getRealm().executeTransactionAsync((realm) -> {
            Exercise exercise = new Exercise();
            exercise.setId(nextId);
            exercise.setCategory(category);
            exercise.setName(name);
            exercise.setLanguage(Prefs.getCurrentLanguage());
            realm.insertOrUpdate(exercise);
        }, () -> {
            // Runs only after the transaction succeeds; a failed write never reaches
            // NewExerciseCallBack.
            newExerciseCallBack.onExerciseCreated(nextId);
        });
    }

    @Override
    public Exercise removeItemWithId(long id) {
        return removeItemAt(indexOf(id));
    }

    @Override
    public int indexOf(long id) {
        // Scans the base adapter's items in display order; the first item whose id matches gives
        // the index.
        int index = 0;
        for (Exercise item : items) {
            if (item.getId() == id) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public void filterFavorites(boolean filterFavorites) {
        this.filterFavorites = filterFavorites;
        // Passing null muscles with fillData true always reaches the query. For example, toggling
        // favorites with an unchanged selection still refreshes the list.
        filter(null, selectedExercises, true);
    }

    /**
     * Filter all exercises by {@link Muscle}, category and favorites
     */
    public void filter(@Nullable List<Muscle> selectedMuscles, List<Exercise> selectedExercises, boolean fillData) {
        // The early return needs all three conditions: a non-null list, the same muscles in both
        // directions regardless of order, and fillData false. For example, [chest, back] against
        // [back, chest] with fillData false skips the query. Duplicates are ignored by this
        // comparison.
        if ((selectedMuscles != null && this.selectedMuscles.containsAll(selectedMuscles) && selectedMuscles.containsAll(this.selectedMuscles)) && !fillData) {
            // Do not update anything if the muscles list is the same as the selected muscles
            return;
        }
        this.selectedExercises = selectedExercises;
        exerciseList = RealmManager.findExercises(this.selectedMuscles, selectedMuscles, filterCategory, selectedExercises, filterFavorites);
        replaceData(exerciseList);
    }

    private void replaceData(List<Exercise> exerciseList) {
        // A fresh button item with id -1 and name ".." is added on every rebuild, so the button
        // takes one slot in the same list as the exercises.
        Exercise addExercise = new Exercise();
        addExercise.setId(-1L);
        addExercise.setName("..");
        filteredExercises.clear();
        filteredExercises.add(addExercise);
        filteredExercises.addAll(exerciseList);
        setItems(filteredExercises);
        // The SortedList callback's change hooks are empty, so this full refresh is what tells the
        // RecyclerView that the rows changed.
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return exerciseFilter;
    }

    public void setFiltering(ExerciseCategory category) {
        // Choosing a category also turns favorites off; neither setting applies until the next
        // filter call.
        this.filterFavorites = false;
        this.filterCategory = category;
    }

    private SortedList.Callback<Exercise> newCallBack() {
        return new SortedList.Callback<Exercise>() {

            @Override
            public int compare(Exercise o1, Exercise o2) {
                return o1.compareTo(o2);
            }

            @Override
            public void onChanged(int position, int count) {

            }

            @Override
            public boolean areContentsTheSame(Exercise oldItem, Exercise newItem) {
                return oldItem.equals(newItem);
            }

            // Contents are compared with equals, but identity is compared by reference, so two
            // loaded copies of the same exercise count as different items.
            @Override
            public boolean areItemsTheSame(Exercise item1, Exercise item2) {
                return item1 == item2;
            }

            @Override
            public void onInserted(int position, int count) {

            }

            @Override
            public void onRemoved(int position, int count) {

            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {

            }
        };
    }

    private class ExerciseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Nothing is computed off the UI thread; the Realm query runs in publishResults.
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (charSequence != null) {
                // charSequence is guaranteed to not being null here
                RealmResults<Exercise> exercises = exerciseList.where().contains("name", String.valueOf(charSequence), Case.INSENSITIVE).findAll();
                // Name results also go through replaceData, so the button item is added again with
                // them.
                replaceData(exercises);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always rendered as the add button; every other position is an exercise
        // row.
        if (position == 0) return VIEW_TYPE_ADD_EXERCISE_BUTTON;
        else return VIEW_TYPE_EXERCISE;
    }

    private static class AddExerciseViewHolder extends RecyclerView.ViewHolder {

        public AddExerciseViewHolder(View view) {
            super(view);
        }
    }

    public interface NewExerciseCallBack {
        void onExerciseCreated(long exerciseId);
    }
}
