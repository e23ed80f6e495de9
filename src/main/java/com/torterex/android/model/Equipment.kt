package com.torterex.android.model

import android.content.Context

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Describes a piece of equipment needed for a given [Exercise] by name.
 */
open class Equipment : RealmObject() {
    @PrimaryKey
    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("name")
    var name = ""

    /**
     * Converts the Equipment name to a string resource which can be translated to the user language,
     * falling back to the name itself if no such resource exists.
     */
    fun getLabel(context: Context): String {
        val resources = context.resources
        // The equipment name is used to create the resource name here.
        var resourceName = "equipment_" + name.toLowerCase()

        // Replace spaces with underscores
        resourceName = resourceName.replace(" ", "_")

        // getIdentifier returns 0 when no string resource has that name, and then the raw name is
        // shown. For example, "Barbell Rack" looks up equipment_barbell_rack.
        val resourceId = resources.getIdentifier(resourceName, "string", context.packageName)
        return if (resourceId != 0) resources.getString(resourceId)
        else name
    }

}
