/*
 * Pages through a list of exercises. Each position gets a detail fragment built from that
 * exercise's id, and each page is titled with the exercise's name. The list is held by reference,
 * so getExercises returns the same list. Changes made to it show in the pager only after
 * notifyDataSetChanged.
 */
package com.torterex.android.views.adapter.viewpageradapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torterex.android.exercises.details.ExerciseDetailFragment;
import com.torterex.android.model.Exercise;

import java.util.List;

public class ExercisePagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = "ExercisePagerAdapter";

	@NonNull
	private List<Exercise> mExerciseList;

	public ExercisePagerAdapter(@NonNull FragmentManager fm, @NonNull List<Exercise> exercises) {
		super(fm);
		mExerciseList = exercises;
	}

	@Override
	public Fragment getItem(int position) {
		// The position must lie within the list, or get throws.
		Exercise exercise = mExerciseList.get(position);
		return ExerciseDetailFragment.Companion.newInstance(exercise.getId());
	}

	@Override
	public int getCount() {
		return mExerciseList.size();
	}

	public List<Exercise> getExercises() {
		return mExerciseList;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mExerciseList.get(position).getName();
	}
}
