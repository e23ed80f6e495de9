/*
 * Holds and fills one exercise row: the name, a filled or outlined star for favorites, and either
 * the exercise image loaded with Glide or the name's first letter when there is no image URL.
 * ButterKnife binds the views in the constructor, so bind can run only after construction. As an
 * item-touch holder, it highlights the row background while selected and clears it afterwards.
 */
package com.torterex.android.views.adapter.viewholders;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.ctran.progressive.overload.lite.R;
import com.torterex.android.model.Exercise;
import com.torterex.android.utils.ThemeManager;
import com.torterex.android.views.adapter.helper.ItemTouchHelperViewHolder;

public class ExerciseViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
	@BindView(com.torterex.android.R.id.text_initial)
	TextView textInitial;
	@BindView(R.id.textName)
	TextView textTitle;
	@BindView(com.torterex.android.R.id.icon_exercise)
	ImageView imageExercise;
	@BindView(R.id.buttonFavorite)
	public ImageButton btnFavorite;
	@BindView(com.torterex.android.R.id.textSets)
	public TextView textSets;
	@BindView(com.torterex.android.R.id.dragHandle)
	public ImageView dragHandle;
	@BindView(com.torterex.android.R.id.btn_edit)
	public ImageButton buttonEdit;

	public ExerciseViewHolder(View view) {
		super(view);
		ButterKnife.bind(this, view);
		// The exercise icon is tinted with the theme's primary text colour once, at creation, not
		// on each bind.
		imageExercise.setColorFilter(ThemeManager.getTextColorPrimary(view.getContext()));
	}

	public void bind(@NonNull Context context, @NonNull Exercise exercise) {
		textTitle.setText(exercise.getName());
		btnFavorite.setImageResource(exercise.isFavorite() ? com.torterex.android.R.drawable.ic_star : com.torterex.android.R.drawable.ic_star_outline);

		RequestManager glide = Glide.with(context);
		// The name must have at least one character here, since substring(0, 1) on an empty name
		// throws.
		if (exercise.getImageUrl().isEmpty()) {
			textInitial.setVisibility(View.VISIBLE);
			textInitial.setText(exercise.getName().substring(0, 1));
			// INVISIBLE keeps the hidden view's space in the layout, unlike GONE.
			imageExercise.setVisibility(View.INVISIBLE);
		} else {
			imageExercise.setVisibility(View.VISIBLE);
			textInitial.setVisibility(View.INVISIBLE);
			String url = exercise.getImageUrl();
			// URLs containing the asset prefix go to Glide as a parsed Uri. For any other URL,
			// every "https" in the string becomes "http", not only the scheme. Both paths decode a
			// bitmap with 32-bit ARGB colour into the same image view.
			if (url.contains("file:///android_asset/")) {
				glide.load(Uri.parse(url))
					.asBitmap()
					.format(DecodeFormat.PREFER_ARGB_8888)
					.into(imageExercise);
			} else {
				// Switch secured url to normal one
				glide.load(exercise.getImageUrl().replace("https", "http"))
					.asBitmap()
					.format(DecodeFormat.PREFER_ARGB_8888)
					.into(imageExercise);
			}
		}
	}

	@Override
	public void onItemSelected() {
		// Selected rows get the secondary dark background in dark theme and the tertiary light
		// background otherwise.
		itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), ThemeManager.isDarkTheme() ? com.torterex.android.R.color.colorBackgroundDarkSecondary : com.torterex.android.R.color.colorBackgroundLightTertiary));
	}

	@Override
	public void onItemClear() {
		// Colour 0 is fully transparent, which removes the selection highlight.
		itemView.setBackgroundColor(0);
	}
}
