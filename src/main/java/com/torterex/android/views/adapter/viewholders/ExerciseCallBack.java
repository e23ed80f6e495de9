/*
 * Callback that takes the int position of a clicked exercise item.
 */
package com.torterex.android.views.adapter.viewholders;

public interface ExerciseCallBack {
	void onClick(int pos);
}
