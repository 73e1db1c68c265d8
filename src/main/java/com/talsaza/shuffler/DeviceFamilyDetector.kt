/*
 * Sorts the device into a DeviceFamily by searching its manufacturer, brand and model for known
 * names.
 */
package com.talsaza.shuffler

import android.os.Build

object DeviceFamilyDetector {
    fun current(): DeviceFamily = classify(
        Build.MANUFACTURER,
        Build.BRAND,
        Build.MODEL
    )

    /**
     * Lowercases each field and treats null as empty, so "HONOR" matches Huawei. OnePlus is
     * checked first and wins if both names appear.
     */
    fun classify(manufacturer: String?, brand: String?, model: String?): DeviceFamily {
        val fingerprint = listOf(manufacturer, brand, model)
            .map { it.orEmpty().lowercase() }

        return when {
            fingerprint.any { it.contains("oneplus") } -> DeviceFamily.OnePlus
            fingerprint.any { it.contains("huawei") || it.contains("honor") } -> DeviceFamily.Huawei
            else -> DeviceFamily.Other
        }
    }
}
