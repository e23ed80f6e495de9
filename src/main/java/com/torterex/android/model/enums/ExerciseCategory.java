/*
 * Enumerates exercise categories, each with a numeric external id and an English display string
 * that also serves as toString and as the filter text required by FilterModel. Lookups by id fall
 * back to WEIGHT_LIFTING, enums() leaves out the ALL pseudo-category, and localized labels come
 * from string resources named after each constant, with the constant name as fallback.
 */
package com.torterex.android.model.enums;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.yalantis.filter.model.FilterModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Types of exercise. Useful for filtering exercises list.
 */
public enum ExerciseCategory implements FilterModel {
  ALL(0, "All categories"),
  WEIGHT_LIFTING(1, "Weight lifting"),
  CARDIO(2, "Cardio"),
  BODYWEIGHT(3, "Bodyweight"),
  REPS(4, "Reps"),
  DURATION(5, "Duration");

  private int externalId;
  private String value;

  ExerciseCategory(int externalId, String value) {
    this.externalId = externalId;
    this.value = value;
  }

  public int getExternalId() {
    return externalId;
  }

  public String getValue() {
    return value;
  }

  /**
   * Linear scan over values(), so an unknown id such as 99 yields WEIGHT_LIFTING rather than null
   * or an exception.
   */
  public static ExerciseCategory getEnum(int externalId) {
    for (ExerciseCategory category : values()) {
      if (category.getExternalId() == externalId) {
        return category;
      }
    }
    // Default value is Weight Lifting
    return WEIGHT_LIFTING;
  }

  public static List<ExerciseCategory> enums() {
    List<ExerciseCategory> categories = new ArrayList<>();
    for (ExerciseCategory category : ExerciseCategory.values()) {
      if (category != ALL) {
        categories.add(category);
      }
    }
    return categories;
  }

  @Override public String toString() {
    return value;
  }

  @Override @NonNull public String getText() {
    return value;
  }

  public String getLabel(Context context) {
    // Use resource IDs for localisation
    final Resources resources = context.getResources();
    // The resource name equals the constant name, so CARDIO looks up a string named CARDIO, and
    // getIdentifier returns 0 when none exists.
    int resId = resources.getIdentifier(this.name(), "string", context.getPackageName());
    if (resId != 0) {
      return resources.getString(resId);
    }
    return this.name();
  }

  public static String[] getLabelArray(Context context) {
    List<ExerciseCategory> categories = ExerciseCategory.enums();
    // Array order follows declaration order minus ALL, so index 0 holds the label for
    // WEIGHT_LIFTING.
    String[] categoryLabels = new String[categories.size()];
    for (int i = 0; i < categories.size(); i++) {
      categoryLabels[i] = categories.get(i).getLabel(context);
    }
    return categoryLabels;
  }
}
