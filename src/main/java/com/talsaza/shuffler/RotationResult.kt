/*
 * Outcome of a rotation: a success flag plus a message.
 */
package com.talsaza.shuffler

data class RotationResult(
    val success: Boolean,
    val message: String,
)
