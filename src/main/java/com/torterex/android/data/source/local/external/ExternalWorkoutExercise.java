/*
 * Gson model for an exercise placed in an external workout. It links to an exercise by id, records
 * its position, and holds the list of ExternalTrainingSet entries read from training_sets. Every
 * field is boxed or a list, so a key missing from the JSON leaves it null.
 */
package com.torterex.android.data.source.local.external;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExternalWorkoutExercise {

    @SerializedName("training_sets")
    @Expose
    private List<ExternalTrainingSet> trainingSets = null;
    @SerializedName("position")
    @Expose
    private Long position;
    @SerializedName("exercise_id")
    @Expose
    private Long exerciseId;

    public Long getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(Long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public List<ExternalTrainingSet> getTrainingSets() {
        return trainingSets;
    }

    public void setTrainingSets(List<ExternalTrainingSet> trainingSets) {
        this.trainingSets = trainingSets;
    }
}
