/*
 * Describes a muscle stored in Realm and read from JSON through Gson, and offers its name as
 * filter text. Localized text needs a string resource named after the lower-cased name, otherwise
 * getIdentifier returns 0 and getString throws.
 */
package com.torterex.android.model

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.yalantis.filter.model.FilterModel
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Muscle() : RealmObject(), FilterModel {

    @PrimaryKey
    @SerializedName("id")
    @Expose
    var id: Long = 0
    @SerializedName("is_front")
    @Expose
    var isFront: Boolean = false
    @SerializedName("name")
    @Expose
    var name: String = ""

    /**
     * Filters show the raw name, not the localized text.
     */
    override val text: String
        get() = name

    // Looks up a string resource named after the lower-cased muscle name
    fun getLocalizedText(context: Context): String = context.resources.getString(context.resources.getIdentifier(name.toLowerCase(), "string", context.packageName))

}
