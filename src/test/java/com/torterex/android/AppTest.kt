package com.torterex.android

import android.os.Looper
import com.torterex.android.application.RealmManager
import io.realm.Realm
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

/**
 * Base of the Robolectric tests: the app starts as MyApplication does it, and the statics that
 * one test leaves in the sandbox (RealmManager's Realm, configuration and activity count) are
 * cleared after it, so the next test's application builds them afresh.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @After
    fun clearStatics() {
        RealmManager.getRealm()?.takeUnless { it.isClosed }?.close()
        for (name in listOf("realm", "realmConfiguration")) field(name).set(null, null)
        field("activityCount").setInt(null, 0)
        (field("activityNames").get(null) as MutableList<*>).clear()
        Timber.uprootAll()
    }

    private fun field(name: String) = RealmManager::class.java.getDeclaredField(name).apply { isAccessible = true }

    /** Runs what is posted to the main Looper (Realm callbacks, change listeners, UI). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A Realm of the app's own configuration, closed by the caller. */
    fun realm(): Realm = Realm.getDefaultInstance()

}
