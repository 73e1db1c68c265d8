/*
 * Maps Kotlin null to JSONObject.NULL when writing, and null or missing keys back to null when
 * reading.
 */
package com.talsaza.shuffler

import org.json.JSONObject

internal fun JSONObject.putNullable(name: String, value: String?): JSONObject =
    put(name, value ?: JSONObject.NULL)

internal fun JSONObject.optNullableString(name: String): String? =
    if (isNull(name)) null else optString(name)
