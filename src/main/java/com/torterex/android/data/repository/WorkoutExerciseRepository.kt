/*
 * Takes a Realm constructor parameter but keeps no property or members.
 */
package com.torterex.android.data.repository

import io.realm.Realm

class WorkoutExerciseRepository(realm: Realm)
