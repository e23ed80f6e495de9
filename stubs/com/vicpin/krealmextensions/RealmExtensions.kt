// Stand-in for krealmextensions (not served here): only the members this app calls; own code.
package com.vicpin.krealmextensions

import io.reactivex.Flowable
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmObject
import io.realm.RealmQuery

object RealmConfigStore {
    private val configurations = HashMap<Class<*>, RealmConfiguration>()

    fun fetchConfiguration(modelClass: Class<*>): RealmConfiguration? = configurations[modelClass]
}

fun RealmConfiguration.realm(): Realm = Realm.getInstance(this)

private fun RealmObject.openRealm(): Realm = RealmConfigStore.fetchConfiguration(javaClass)?.realm() ?: Realm.getDefaultInstance()

/** Inserts or, by primary key, replaces this object in its own transaction. */
fun <T : RealmObject> T.save() {
    openRealm().use { realm -> realm.executeTransaction { it.insertOrUpdate(this) } }
}

/** Unmanaged copies of the matches. */
fun <T : RealmObject> T.query(query: RealmQuery<T>.() -> Unit): List<T> =
    openRealm().use { realm -> realm.copyFromRealm(realm.where(javaClass).apply(query).findAll()) }

/** An unmanaged copy of the first match, or null. */
fun <T : RealmObject> T.queryFirst(query: RealmQuery<T>.() -> Unit): T? =
    openRealm().use { realm -> realm.where(javaClass).apply(query).findFirst()?.let { realm.copyFromRealm(it) } }

/** The matches once loaded and again after each change; unmanaged copies unless managed. */
fun <T : RealmObject> T.queryAsFlowable(managed: Boolean = false, query: RealmQuery<T>.() -> Unit): Flowable<List<T>> =
    Flowable.defer {
        val realm = openRealm()
        realm.where(javaClass).apply(query).findAllAsync().asFlowable()
            .map<List<T>> { if (managed) it else realm.copyFromRealm(it) }
            .doFinally { realm.close() }
    }

fun executeTransaction(transaction: (Realm) -> Unit) {
    Realm.getDefaultInstance().use { realm -> realm.executeTransaction { transaction(it) } }
}
