/*
 * The device groups the app tells apart; Other covers every unmatched device.
 */
package com.talsaza.shuffler

enum class DeviceFamily {
    OnePlus,
    Huawei,
    Other
}
