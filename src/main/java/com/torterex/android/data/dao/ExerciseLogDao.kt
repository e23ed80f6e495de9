/*
 * Gives ExerciseLog the shared Realm insert and lookup operations unchanged.
 */
package com.torterex.android.data.dao

import com.torterex.android.model.ExerciseLog
import io.realm.Realm

class ExerciseLogDao(realm: Realm) : BaseDao<ExerciseLog>(realm)
