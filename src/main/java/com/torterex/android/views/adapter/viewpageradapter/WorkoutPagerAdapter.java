/*
 * Pages through workouts, building a detail fragment for each from its id and an interaction flag
 * fixed at construction. The Realm collection is copied into a plain list, so the pager sees
 * changes only through addItem and deleteItem. Both update the list and call notifyDataSetChanged.
 * getItemPosition finds each page's workout in the list, so surviving pages move with their
 * workout after a removal.
 */
package com.torterex.android.views.adapter.viewpageradapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torterex.android.application.RealmManager;
import com.torterex.android.model.Workout;
import com.torterex.android.workouts.details.WorkoutDetailFragment;

import io.realm.OrderedRealmCollection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

public class WorkoutPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Workout> workouts = new ArrayList<>();
	private ArrayList<WeakReference<Fragment>> fragments = new ArrayList<>();
	/**
	 * Passed to every page fragment; it cannot change after construction.
	 */
	private boolean interactionAllowed;

	public WorkoutPagerAdapter(@NonNull FragmentManager fm, @NonNull OrderedRealmCollection<Workout> realmList, boolean interactionAllowed) {
		super(fm);
		this.workouts.addAll(realmList);
		this.interactionAllowed = interactionAllowed;
	}

	@Override
	public Fragment getItem(int position) {
		Workout workout = workouts.get(position);
		// A workout that is no longer valid gets a page without a workout (id 0 finds none).
		if (!workout.isValid()) {
			return WorkoutDetailFragment.Companion.newInstance(0, interactionAllowed);
		}
		Timber.d("getItem: " + workouts.get(position).getName());
		Timber.i("********getItem position:" + position + " size:" + fragments.size() + " name:" + workout.getName());
		Fragment fragment = WorkoutDetailFragment.Companion.newInstance(workout.getId(), interactionAllowed);
		// Weak references let the fragment manager release pages. Each page's entry sits at its
		// position, so a page built again replaces its entry.
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		fragments.set(position, new WeakReference<>(fragment));
		return fragment;
	}

	public void deleteItem(int position) {
		// Positions outside the workouts are ignored; pages not built yet have no fragment entry.
		if (position < 0 || position >= workouts.size()) {
			return;
		}
		// The id is read before removal because the asynchronous transaction runs later, on
		// Realm's background thread. There it must look the workout up again by id in its own
		// Realm instance.
		final long workoutId = workouts.get(position).getId();
		Timber.d("Workout deleted: " + workouts.get(position).getName());
		workouts.remove(position);
		// The fragment list can be shorter than the workout list when later pages were never
		// built.
		if (position < fragments.size()) {
			fragments.remove(position);
		}
		// The page is dropped before the transaction runs, while the removed workout is still
		// valid. indexOf no longer finds it, so getItemPosition reports it as POSITION_NONE.
		notifyDataSetChanged();
		RealmManager.getRealm().executeTransactionAsync(realm -> {
			Workout managedWorkout = realm.where(Workout.class).equalTo("id", workoutId).findFirst();
			if (managedWorkout != null) {
				managedWorkout.cascadeDelete();
			}
		});
	}

	public void addItem(Workout workout) {
		// The workout is appended, so its page appears last.
		workouts.add(workout);
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page must be a WorkoutDetailFragment, or this cast throws.
		Workout oldItem = ((WorkoutDetailFragment) object).getWorkout();
		// A page without a valid workout is dropped.
		if (oldItem == null || !oldItem.isValid()) {
			return POSITION_NONE;
		}
		// Example: deleting position 1 of three workouts moves the old third workout to index 1,
		// so its page reports 1. The removed page reports POSITION_NONE.
		int position = workouts.indexOf(oldItem);
		int itemCount = fragments.size();
		Workout newItem = position >= 0 ? workouts.get(position) : null;
		Timber.i("************getItemPosition Old_Item: Position:" + position + " size:" + itemCount + " title:" + oldItem.getName());
		if (newItem != null) {
			Timber.i("************getItemPosition New_Item: Position:" + position + "size" + itemCount + " title:" + newItem.getName());
		}
		return position >= 0 ? position : POSITION_NONE;
	}

	@Override
	public int getCount() {
		return workouts.size();
	}

	public void clear() {
		// Only the weak fragment entries are cleared; the workouts and the pages already built are
		// left as they are.
		fragments.clear();
	}
}
