/*
 * Gson model for one training set in external JSON, each field mapped by SerializedName to its
 * key. All fields are boxed, so a key absent from the JSON leaves that field null, and a set can
 * carry any mix of reps, distance, duration and the max flag.
 */
package com.torterex.android.data.source.local.external;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExternalTrainingSet {

    @SerializedName("reps")
    @Expose
    private Long reps;
    @SerializedName("distance")
    @Expose
    private Long distance;
    @SerializedName("duration")
    @Expose
    private Long duration;
    @SerializedName("max")
    @Expose
    private Boolean max;

    public Long getReps() {
        return reps;
    }

    public void setReps(Long reps) {
        this.reps = reps;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Boolean getMax() {
        return max;
    }

    public void setMax(Boolean max) {
        this.max = max;
    }
}
