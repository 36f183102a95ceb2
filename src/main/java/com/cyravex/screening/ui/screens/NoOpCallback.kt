/*
 * Single shared no-argument callback whose invocation has no effect.
 */
package com.cyravex.screening.ui.screens

/** 无操作回调 */
internal object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
