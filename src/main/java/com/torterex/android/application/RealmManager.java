/*
 * Keeps one shared Realm database handle for the app and offers static lookups and exercise
 * searches over it. A configuration is built once and made the default, and incrementCount opens
 * the shared Realm from that default when the first activity registers. decrementCount closes and
 * compacts it when the last one leaves. Every query method reads the static realm field, so it
 * works only while the count is above zero; otherwise that field is null.
 */
package com.torterex.android.application;

import android.content.Context;

import com.torterex.android.Prefs;
import com.torterex.android.model.Exercise;
import com.torterex.android.model.Muscle;
import com.torterex.android.model.User;
import com.torterex.android.model.enums.ExerciseCategory;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class RealmManager {

    private static final String TAG = "RealmManager";
    /**
     * Null before the first incrementCount and after the count falls back to zero.
     */
    private static Realm realm;
    private static RealmConfiguration realmConfiguration;

    /**
     * Holds activity names only for logging; a name counted twice appears twice, and remove drops
     * one occurrence.
     */
    private static List<String> activityNames = new ArrayList<>();
    private static int activityCount = 0;

    /**
     * Only the first call builds a configuration; later calls keep the existing one, whatever
     * context they pass.
     */
    public static void initializeRealmConfig(Context context) {
        if (realmConfiguration == null) {
            Timber.d("Initializing Realm configuration.");
            // Migration is built but not registered with the configuration
            RealmMigration realmMigration = (realm, oldVersion, newVersion) -> {
                realm.getSchema();
            };
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("default.realm")
                    .initialData(new RealmInitialData(context))
                    .schemaVersion(1)
                    .build();

            setRealmConfiguration(config);
        }
    }

    /**
     * Also sets the Realm default, which Realm.getDefaultInstance in incrementCount depends on, so
     * this must run before the first activity is counted.
     */
    public static void setRealmConfiguration(RealmConfiguration realmConfiguration) {
        RealmManager.realmConfiguration = realmConfiguration;
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    public static Realm getRealm() {
        return realm;
    }

    /**
     * Returns one above the largest stored id, e.g. ids 2 and 7 give 8; an empty table gives 1.
     */
    public static <T extends RealmObject> long getNextId(Class<T> modelClass) {
        if (realm.where(modelClass).count() > 0) {
            return realm.where(modelClass).max("id").longValue() + 1;
        } else {
            return 1;
        }
    }

    public static <T extends RealmObject> RealmResults<T> findAll(Class<T> modelClass) {
        return realm.where(modelClass).findAll();
    }

    public static <T extends RealmObject> T findById(Class<T> modelClass, long id) {
        return realm.where(modelClass).equalTo("id", id).findFirst();
    }

    /**
     * Realm returns a placeholder at once whose fields fill in when the background query finishes.
     */
    public static <T extends RealmObject> T findByIdAsync(Class<T> modelClass, long id) {
        return realm.where(modelClass).equalTo("id", id).findFirstAsync();
    }

    /**
     * The detached copy stays readable after decrementCount closes the shared Realm.
     */
    public static <T extends RealmObject> T findUnmanagedById(Class<T> modelClass, long id) {
        return realm.copyFromRealm(findById(modelClass, id)); //returned object is unmanaged
    }

    public static User getUser() {
        return realm.where(User.class)
                .findFirst();
    }

    public static RealmQuery<Exercise> getAllExerciseQuery() {
        // The stored preference is parsed as an int, so a non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        List<String> languageCodes = Collections.singletonList(Prefs.getString("pref_language", "0"));
        return realm.where(Exercise.class).equalTo("language", Integer.valueOf(languageCodes.get(0)));
    }

    public static RealmResults<Exercise> findExercises(
            List<Muscle> selectedMuscles,
            List<Muscle> newMuscles,
            ExerciseCategory selectedCategory,
            List<Exercise> selectedExercises,
            boolean favoritesOnly) {
        // A non-null newMuscles replaces the contents of the caller's selectedMuscles list, so the
        // caller sees the change.
        if (newMuscles != null) {
            selectedMuscles.clear();
            selectedMuscles.addAll(newMuscles);
        }

        RealmQuery<Exercise> realmQuery = getAllExerciseQuery();
        if (!selectedMuscles.isEmpty()) {
            int i = 0;
            // Muscle conditions are ORed inside one group, e.g. ids 3 and 5 give (muscles.id == 3
            // OR muscles.id == 5), and that group is ANDed with the later filters.
            realmQuery.beginGroup();
            for (Muscle muscle : selectedMuscles) {
                if (i++ > 0) {
                    realmQuery = realmQuery.or();
                }
                realmQuery = realmQuery.equalTo("muscles.id", muscle.getId());
            }
            realmQuery.endGroup();
        }
        
        // Weight lifting, cardio and bodyweight map to category ids 1, 2 and 3; any other value,
        // null included, adds no category filter.
        if (selectedCategory == ExerciseCategory.WEIGHT_LIFTING) {
            realmQuery = realmQuery.equalTo("categoryExternalId", 1);
        } else if (selectedCategory == ExerciseCategory.CARDIO) {
            realmQuery = realmQuery.equalTo("categoryExternalId", 2);
        } else if (selectedCategory == ExerciseCategory.BODYWEIGHT) {
            realmQuery = realmQuery.equalTo("categoryExternalId", 3);
        }

        if (favoritesOnly) {
            realmQuery.equalTo("isFavorite", true);
        }

        // Exercises already in selectedExercises are left out by id, one condition each.
        for (Exercise exercise : selectedExercises) {
            realmQuery = realmQuery.notEqualTo("id", exercise.getId());
        }
        return realmQuery
                .sort("name")
                .findAll();
    }

    public static List<Muscle> getAllMuscles() {
        return realm.copyFromRealm(RealmManager.findAll(Muscle.class).sort("name")); //detach from realm
    }

    /**
     * Reference-counts open activities: the shared Realm is opened for the first one
     * and closed and compacted once the last one is gone.
     */
    public static void incrementCount(String activityName) {
        // A Realm still open at count zero is closed before a fresh default instance is opened, so
        // only one handle is held.
        if (activityCount == 0) {
            if (realm != null && !realm.isClosed()) {
                Timber.w("Unexpected open Realm found.");
                realm.close();
            }
            Timber.d("Incrementing Activity Count [0]: opening Realm.");
            realm = Realm.getDefaultInstance();
        }
        activityCount++;
        activityNames.add(activityName);
        Timber.d("Increment: Count [" + activityCount + "] " + activityName);
    }

    public static void decrementCount(String activityName) {
        activityCount--;
        activityNames.remove(activityName);
        Timber.d("Decrement: Count [" + activityCount + "] " + activityName);
        // Clamping at zero keeps an extra decrement from leaving a negative count that would stop
        // the next increment from opening the Realm.
        if (activityCount <= 0) {
            Timber.d("Decrementing Activity Count: closing Realm.");
            activityCount = 0;
            if (realm != null) {
                realm.close();
            }
            // Compaction runs after close because Realm compacts a file only when no instance of
            // it is open; a false result is simply not logged.
            if (Realm.compactRealm(realmConfiguration)) {
                Timber.d("Realm compacted successfully.");
            }
            realm = null;
        }
        printActivities();
    }

    private static void printActivities() {
        Timber.d(activityNames.toString());
    }
}
