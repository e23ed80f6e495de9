/*
 * Holds one plan as Gson reads it: descriptive fields, a language number and its workouts, each of
 * which holds its exercises as an ExternalWorkout. Gson fills the fields by reflection using the
 * SerializedName keys. Renaming a Java field is therefore harmless, but changing a key breaks
 * reading existing JSON.
 */
package com.torterex.android.data.source.local.external;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of one plan in WorkoutPlans.json.
 */
public class ExternalWorkoutPlan {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("goal")
    @Expose
    private String goal;
    /**
     * Boxed types stay null when a key is absent, where primitives would quietly become 0.
     * Unboxing a missing level, for example into an int, throws NullPointerException.
     */
    @SerializedName("level")
    @Expose
    private Integer level;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Taken as the number given in the JSON; this class fixes no unit for it.
     */
    @SerializedName("duration")
    @Expose
    private Long duration;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    /**
     * Kept as the integer from the JSON, not as a locale or language tag.
     */
    @SerializedName("language")
    @Expose
    private Integer language;
    /**
     * Null, not an empty list, when the JSON has no "workouts" key.
     */
    @SerializedName("workouts")
    @Expose
    private List<ExternalWorkout> workouts = null;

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

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public List<ExternalWorkout> getWorkouts() {
        return workouts;
    }

    public void setWorkouts(List<ExternalWorkout> workouts) {
        this.workouts = workouts;
    }
}
