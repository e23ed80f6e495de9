/*
 * Base pager adapter whose page count follows a Realm result set. A change listener registered in
 * the constructor calls notifyDataSetChanged whenever the results change, so the pager counts and
 * rebuilds its pages again. Subclasses supply the pages.
 */
package com.torterex.android.views.adapter.realmadapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

public abstract class RealmViewPagerAdapter<T extends RealmObject> extends FragmentStatePagerAdapter {

	protected RealmResults<T> realmResults;

	public RealmViewPagerAdapter(FragmentManager fm, RealmResults<T> realmResults) {
		super(fm);
		this.realmResults = realmResults;

		// Use this to notify for changes
		this.realmResults.addChangeListener(new RealmChangeListener<RealmResults<T>>() {
			@Override
			public void onChange(RealmResults<T> element) {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		// A null result set gives zero pages.
		return realmResults != null ? realmResults.size() : 0;
	}
}
