/*
 * Wraps one Realm for a model type in Rx: inserts run in an async transaction reported through a
 * Completable, and reads are async queries exposed as Flowables that also emit on later data
 * changes.
 */
package com.torterex.android.data.dao

import io.reactivex.Completable
import io.reactivex.Flowable
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults

abstract class BaseDao<T: RealmObject>(
        val realm: Realm) {

    fun insert(item: T): Completable {
        // The transaction starts only on subscribe; its success callback completes the Completable
        // and its error callback forwards the failure.
        return Completable.create { emitter ->
            realm.executeTransactionAsync({ transaction ->
                transaction.insert(item)
            }, {
                emitter.onComplete()
            }, { error ->
                emitter.onError(error)
            })
        }
    }

    fun findById(clazz: Class<T>, id: Long): Flowable<T> {
        return realm.where(clazz)
                .equalTo("id", id)
                .findFirstAsync()
                .asFlowable()
    }

    fun findAll(clazz: Class<T>): Flowable<RealmResults<T>> {
        return realm.where(clazz)
                .findAllAsync()
                .asFlowable()
    }
}
