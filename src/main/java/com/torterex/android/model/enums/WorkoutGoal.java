/*
 * Enumerates workout goals, each with an index and an English display string returned by toString.
 * getEnum matches that string case-insensitively and throws IllegalArgumentException when nothing
 * matches. Labels are localized from string resources prefixed workout_goal_.
 */
package com.torterex.android.model.enums;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stores workout's goal.
 */
public enum WorkoutGoal {
  MUSCLE_BUILDING(0, "Muscle Building"),
  FAT_REDUCTION(1, "Fat Reduction"),
  GAIN_STRENGTH(2, "Gain Strength"),
  GENERAL_FITNESS(3, "General Fitness");

  private int index;

  private String value;

  WorkoutGoal(int index, String value) {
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

  public static WorkoutGoal getEnum(String value) {
    for (WorkoutGoal goal : values()) {
      if (goal.getValue().equalsIgnoreCase(value)) {
        return goal;
      }
    }
    throw new IllegalArgumentException();
  }

  public String getLabel(Context context) {
    // Use resource IDs for localisation
    final Resources resources = context.getResources();
    // MUSCLE_BUILDING looks up workout_goal_muscle_building; when no such resource exists,
    // getIdentifier returns 0 and the raw constant name is shown.
    String resourceName = "workout_goal_" + this.name().toLowerCase();
    int resId = resources.getIdentifier(resourceName, "string", context.getPackageName());
    if (resId != 0) {
      return resources.getString(resId);
    }
    return this.name();
  }

  public static String[] getLabelArray(Context context) {
    WorkoutGoal[] goals = WorkoutGoal.values();
    // Labels follow declaration order, so position i holds the goal whose index is i.
    String[] goalLabels = new String[goals.length];
    for (int i = 0; i < goals.length; i++) {
      goalLabels[i] = goals[i].getLabel(context);
    }
    return goalLabels;
  }
}
