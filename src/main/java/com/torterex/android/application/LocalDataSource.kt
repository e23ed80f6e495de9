/*
 * Loads the app's bundled seed data from JSON files in the APK assets and maps the device locale
 * to a numeric language code. Each of the four list properties re-reads and re-parses its asset
 * through readJSONFromAsset and Gson on every access, so callers that need a list more than once
 * should keep the result. RealmInitialData uses these lists to seed the database, and
 * MyApplication calls getDefaultLanguage on first launch.
 */
package com.torterex.android.application

import android.content.Context

import com.google.gson.Gson
import com.torterex.android.data.source.local.external.ExternalWorkoutPlan
import com.torterex.android.model.Equipment
import com.torterex.android.model.Muscle
import com.torterex.android.model.external.ExternalExercise
import com.torterex.android.utils.LocaleUtils

import java.io.IOException
import java.util.Arrays

import timber.log.Timber

class LocalDataSource(private val mContext: Context) {

    /**
     * One Gson instance is shared by all four getters.
     */
    private val gson: Gson

    init {
        this.gson = Gson()
    }

    val externalPlans: List<ExternalWorkoutPlan>
        get() {
            val json = readJSONFromAsset(mContext, PLAN_FILE)
            // Parsing into an array class avoids needing a generic type token, and Arrays.asList
            // wraps that array as a fixed-size list without copying it.
            val plans = gson.fromJson(json, Array<ExternalWorkoutPlan>::class.java)
            return Arrays.asList(*plans)
        }

    val externalExercises: List<ExternalExercise>
        get() {
            val json = readJSONFromAsset(mContext, EXERCISES_FILE)
            // The entire raw JSON text is written to the debug log each time this list is read.
            Timber.d(json)
            val exercises = gson.fromJson(json,
                Array<ExternalExercise>::class.java)


            return Arrays.asList(*exercises)
        }

    val muscles: List<Muscle>
        get() {
            val json = readJSONFromAsset(mContext, MUSCLES_FILE)
            Timber.d(json)
            val muscles = gson.fromJson(json, Array<Muscle>::class.java)
            return Arrays.asList(*muscles)
        }

    val equipments: List<Equipment>
        get() {
            val json = readJSONFromAsset(mContext, EQUIPMENTS_FILE)
            Timber.d(json)
            val equipments = gson.fromJson(json, Array<Equipment>::class.java)
            return Arrays.asList(*equipments)
        }

    companion object {
        const val TAG = "LocalDataSource"

        private const val PLAN_FILE = "WorkoutPlans.json"
        private const val EXERCISES_FILE = "Exercises.json"
        private const val MUSCLES_FILE = "Muscles.json"
        private const val EQUIPMENTS_FILE = "Equipments.json"
        const val ENGLISH_LANGUAGE = 1
        const val GERMAN_LANGUAGE = 2

        // Reads a whole asset file as UTF-8 text; returns null if it can't be read.
        fun readJSONFromAsset(context: Context, fileName: String): String? {
            var json: String? = null
            try {
                val inputStream = context.assets.open(fileName)
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                json = String(buffer, Charsets.UTF_8)
            } catch (ex: IOException) {
                ex.printStackTrace()
                return null
            }
            return json
        }

        /**
         * Returns GERMAN_LANGUAGE (2) when LocaleUtils reports German and ENGLISH_LANGUAGE (1) for
         * every other locale.
         */
        fun getDefaultLanguage(context: Context): Int {
            return if (LocaleUtils.isGerman(context)) {
                GERMAN_LANGUAGE
            } else ENGLISH_LANGUAGE
        }
    }
}
