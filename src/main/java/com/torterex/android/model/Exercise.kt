/*
 * Defines a Realm-stored exercise whose category is persisted only as its external id in
 * categoryExternalId. The category constructor parameter is @Ignore'd, so the getter and setter
 * convert to and from that id instead. Identity is split: getItemId uses the numeric id, while
 * equals, hashCode and compareTo use only the name.
 */
package com.torterex.android.model

import com.torterex.android.model.enums.ExerciseCategory
import com.yalantis.multiselection.lib.ComparableWithId

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

import java.io.Serializable

/**
 * Describes an exercise with its category, language, images, muscles and equipment.
 */
open class Exercise(
        @PrimaryKey
        @Index
        var id: Long = 0,
        var externalId: Long = 0,
        @Ignore private var category: ExerciseCategory = ExerciseCategory.WEIGHT_LIFTING,
        @Index var categoryExternalId: Int = 1,
        @Index var language: Int = 0,
        @Index var name: String = "",
        var description: String = "",
        var imageUrl: String = "",
        var imageUrl2: String = "",
        var muscles: RealmList<Muscle> = RealmList(),
        var musclesSecondary: RealmList<Muscle> = RealmList(),
        var equipments: RealmList<Equipment> = RealmList(),
        var isFavorite: Boolean = false,
        var isDefault: Boolean = false
) : RealmObject(), ComparableWithId<Exercise>, Serializable {

    /**
     * All other fields keep their defaults, so the category resolves from categoryExternalId 1.
     */
    constructor(id: Long, name: String, description: String) : this() {
        this.id = id
        this.name = name
        this.description = description
    }

    fun getCategory(): ExerciseCategory {
        // The category is always derived from the stored id, not from the ignored category field.
        return ExerciseCategory.getEnum(categoryExternalId)
    }

    /**
     * Only the external id is written; the ignored category field is left unchanged.
     */
    fun setCategory(category: ExerciseCategory) {
        categoryExternalId = category.externalId
    }

    override fun getItemId(): Long {
        return id
    }

    override fun compareTo(other: Exercise): Int {
        return name.compareTo(other.name)
    }

    override fun equals(other: Any?): Boolean {
        // Two exercises with different ids but the same name count as equal.
        return other is Exercise && name == other.name
    }

    // Exercises are equal by name, so the hash code has to be based on the name only
    override fun hashCode(): Int {
        return name.hashCode()
    }
}
