/*
 * Read-only Gson mapping of an exercise: Gson sets the fields by reflection, and the class offers
 * getters only. Muscles, secondary muscles and equipment arrive as lists of ids, not names, so
 * they must be matched against other records before they can be shown.
 */
package com.torterex.android.model.external;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of one exercise in Exercises.json; muscles and equipment are given by id.
 */
public class ExternalExercise {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Strings as given in the JSON, or null when the key is absent.
     */
    @SerializedName("images")
    @Expose
    private List<String> images = null;
    @SerializedName("language")
    @Expose
    private Integer language;
    /**
     * Kept as the bare number from the JSON.
     */
    @SerializedName("category")
    @Expose
    private Integer category;
    /**
     * Each id list is null when its key is missing from the JSON, so callers must check before
     * iterating.
     */
    @SerializedName("muscles")
    @Expose
    private List<Long> muscles = null;
    @SerializedName("muscles_secondary")
    @Expose
    private List<Long> musclesSecondary = null;
    @SerializedName("equipment")
    @Expose
    private List<Long> equipment = null;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }

    public Integer getLanguage() {
        return language;
    }

    public Integer getCategory() {
        return category;
    }

    public List<Long> getMuscles() {
        return muscles;
    }

    public List<Long> getMusclesSecondary() {
        return musclesSecondary;
    }

    public List<Long> getEquipment() {
        return equipment;
    }
}
