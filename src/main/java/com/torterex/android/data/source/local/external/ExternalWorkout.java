/*
 * Carries one workout as Gson reads it: id, name, training days and its exercises. It sits nested
 * in ExternalWorkoutPlan's workouts list. Gson sets the fields by reflection under their
 * SerializedName keys, so renaming a Java field is harmless but changing a key stops existing JSON
 * from mapping.
 */
package com.torterex.android.data.source.local.external;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of one workout of a plan.
 */
public class ExternalWorkout {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Stays null when the key is missing from the JSON, so callers must allow for null as well as
     * an empty list.
     */
    @SerializedName("training_days")
    @Expose
    private List<Integer> trainingDays = null;
    /**
     * Expose takes effect only on a Gson built with excludeFieldsWithoutExposeAnnotation; on a
     * plain Gson every field maps anyway.
     */
    @SerializedName("workout_exercises")
    @Expose
    private List<ExternalWorkoutExercise> workoutExercises = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getTrainingDays() {
        return trainingDays;
    }

    public void setTrainingDays(List<Integer> trainingDays) {
        this.trainingDays = trainingDays;
    }

    public List<ExternalWorkoutExercise> getWorkoutExercises() {
        return workoutExercises;
    }

    public void setWorkoutExercises(List<ExternalWorkoutExercise> workoutExercises) {
        this.workoutExercises = workoutExercises;
    }
}
