/*
 * Sets up Realm, Joda-Time, the Realm configuration, logging and preferences once per process,
 * then on the first launch stores a default language code.
 */
package com.torterex.android.application

import android.app.Application

import com.torterex.android.Prefs

import io.realm.Realm

import net.danlew.android.joda.JodaTimeAndroid

import timber.log.Timber

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        JodaTimeAndroid.init(this)
        RealmManager.initializeRealmConfig(this)
        Timber.plant(Timber.DebugTree())
        // Prefs must be built before the first Prefs read just below.
        initPrefs()
        if (Prefs.getBoolean("first_run", true)) {
            Prefs.putBoolean("first_run", false)
            Prefs.putString("pref_language", LocalDataSource.getDefaultLanguage(this).toString())
        }
    }

    private fun initPrefs() {
        Prefs.Builder()
            .setContext(this)
            .setUseDefaultSharedPreference(true)
            .build()
    }
}
