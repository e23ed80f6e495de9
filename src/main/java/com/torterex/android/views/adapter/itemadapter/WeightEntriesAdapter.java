/*
 * Shows weight entries from a Realm collection as rows. Each row has a short date, the formatted
 * weight and a signed change against the entry at the next position. Views are bound by
 * ButterKnife in the holder's constructor. Row clicks pass the bound entry to the listener given
 * to the constructor, which is called without a null check, so it must be set.
 */
package com.torterex.android.views.adapter.itemadapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torterex.android.R;
import com.torterex.android.model.WeightEntry;
import com.torterex.android.utils.AppUtils;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.text.DateFormat;

public class WeightEntriesAdapter extends RealmRecyclerViewAdapter<WeightEntry, WeightEntriesAdapter.WeightEntryVH> {

	private ItemActionListener mListener;
	/**
	 * One short-style date formatter for the default locale, shared by all rows.
	 */
	private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

	public WeightEntriesAdapter(@Nullable OrderedRealmCollection<WeightEntry> data, boolean autoUpdate, ItemActionListener listener) {
		super(data, autoUpdate);
		mListener = listener;
	}

	@Override
	public WeightEntryVH onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weight_entry, parent, false);
		return new WeightEntryVH(v);
	}

	@Override
	public void onBindViewHolder(WeightEntryVH holder, int position) {
		final WeightEntry item = getItem(position);
		// A null item leaves the row exactly as it was last bound, including its old click
		// listener.
		if (item == null) {
			return;
		}
		holder.textWeight.setText(AppUtils.Companion.format(item.getWeight()));
		holder.textDate.setText(dateFormat.format(item.getDate()));

		// The last row has no entry after it to compare with, so its difference is hidden.
		if (position == getItemCount() - 1) {
			holder.textDifference.setVisibility(View.GONE);
		} else {
			holder.textDifference.setVisibility(View.VISIBLE);
			WeightEntry prevItem = getItem(position + 1);
			if (prevItem != null) {
				// Example: 80.4 at this position and 81.0 at the next gives -0.6, shown as "- 0.6"
				// in red. A difference of zero counts as a gain and shows "+ 0.0".
				double difference = item.getWeight() - prevItem.getWeight();

				String strDiff = String.format("%.1f", Math.abs(difference));
				if (difference >= 0) {
					strDiff = "+ " + strDiff;
					holder.textDifference.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccentInverse));
				} else {
					strDiff = "- " + strDiff;
					holder.textDifference.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
				}

				holder.textDifference.setText(strDiff);
			} else {
				// Hiding the view here keeps a recycled row from showing a difference left over
				// from an earlier bind.
				holder.textDifference.setVisibility(View.GONE);
			}
		}
		// The listener gets the entry captured at bind time, not a lookup by position at click
		// time.
		holder.itemView.setOnClickListener(v -> mListener.onClick(item));
	}

	static class WeightEntryVH extends RecyclerView.ViewHolder {
		@BindView(R.id.text_item_title)
		TextView textDate;
		@BindView(R.id.text_item_desc)
		TextView textWeight;
		@BindView(R.id.text_difference)
		TextView textDifference;

		WeightEntryVH(View v) {
			super(v);
			ButterKnife.bind(this, v);
		}
	}

	public interface ItemActionListener {
		void onClick(WeightEntry item);
	}
}
