/*
 * Enumerates workout difficulty levels, each with an index and an English display string returned
 * by toString. getEnum maps an index back and throws IllegalArgumentException for any other value,
 * such as 3. Labels are localized from string resources prefixed workout_level_, with the constant
 * name as fallback.
 */
package com.torterex.android.model.enums;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stores workout's level.
 */
public enum WorkoutLevel {
  BEGINNER(0, "Beginner"),
  INTERMEDIATE(1, "Intermediate"),
  ADVANCED(2, "Advanced");

  private int index;

  private String value;

  WorkoutLevel(int index, String value) {
    this.index = index;
    this.value = value;
  }

  public int getIndex() {
    return index;
  }

  private String getValue() {
    return value;
  }

  @Override public String toString() {
    return value;
  }

  public static WorkoutLevel getEnum(int index) {
    for (WorkoutLevel level : values()) {
      if (level.index == index) {
        return level;
      }
    }
    throw new IllegalArgumentException();
  }

  public String getLabel(Context context) {
    // Use resource IDs for localisation
    final Resources resources = context.getResources();
    // ADVANCED, for example, looks up workout_level_advanced.
    String resourceName = "workout_level_" + this.name().toLowerCase();
    int resId = resources.getIdentifier(resourceName, "string", context.getPackageName());
    if (resId != 0) {
      return resources.getString(resId);
    }
    return this.name();
  }

  public static String[] getLabelArray(Context context) {
    WorkoutLevel[] levels = WorkoutLevel.values();
    // Indexes run 0 to 2 in declaration order, so a selected array position can be passed straight
    // to getEnum.
    String[] levelLabels = new String[levels.length];
    for (int i = 0; i < levels.length; i++) {
      levelLabels[i] = levels[i].getLabel(context);
    }
    return levelLabels;
  }
}
