/*
 * Builds device text for the UI: a full diagnostic label, and a short name that falls back from
 * model to brand, then manufacturer, then "Android" when each is blank.
 */
package com.talsaza.shuffler

import android.os.Build

object DeviceLabelProvider {
    fun currentDeviceLabel(): String =
        "${Build.MANUFACTURER} / ${Build.BRAND} / ${Build.MODEL} / SDK ${Build.VERSION.SDK_INT}"

    fun currentModelName(): String =
        Build.MODEL.ifBlank { Build.BRAND.ifBlank { Build.MANUFACTURER.ifBlank { "Android" } } }
}
