/*
 * Connects an exercise row holder to the views of its inflated layout, and later lets them go. The
 * constructor is meant for the UI thread and fills each holder field by id. Unbind may be called
 * once. After it, the holder's view fields are null, so calling bind on that holder would fail.
 */
package com.torterex.android.views.adapter.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torterex.android.R;

/**
 * Binds the seven views of an exercise row by id. textName and buttonFavorite use the lite
 * package's R and the rest use com.torterex.android.R, so each id must exist in the class it is
 * read from.
 */
public class ExerciseViewHolder_ViewBinding implements Unbinder {
  private ExerciseViewHolder target;

  @UiThread
  public ExerciseViewHolder_ViewBinding(ExerciseViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is absent from the row or
    // the view has another type.
    target.textInitial = Utils.findRequiredViewAsType(source, R.id.text_initial, "field 'textInitial'", TextView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, com.ctran.progressive.overload.lite.R.id.textName, "field 'textTitle'", TextView.class);
    target.imageExercise = Utils.findRequiredViewAsType(source, R.id.icon_exercise, "field 'imageExercise'", ImageView.class);
    target.btnFavorite = Utils.findRequiredViewAsType(source, com.ctran.progressive.overload.lite.R.id.buttonFavorite, "field 'btnFavorite'", ImageButton.class);
    target.textSets = Utils.findRequiredViewAsType(source, R.id.textSets, "field 'textSets'", TextView.class);
    target.dragHandle = Utils.findRequiredViewAsType(source, R.id.dragHandle, "field 'dragHandle'", ImageView.class);
    target.buttonEdit = Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'buttonEdit'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The holder is kept in a local before the field is nulled, so its views can still be cleared
    // after the binding has released it.
    ExerciseViewHolder target = this.target;
    // A second unbind throws here instead of clearing a holder that is no longer tracked.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textInitial = null;
    target.textTitle = null;
    target.imageExercise = null;
    target.btnFavorite = null;
    target.textSets = null;
    target.dragHandle = null;
    target.buttonEdit = null;
  }
}
