/*
 * Runs submitted tasks one at a time on a single background thread, in submission order.
 */
package com.talsaza.shuffler

import java.util.concurrent.Executors

object AppWork {
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(block: () -> Unit) {
        executor.execute(block)
    }
}
