/*
 * Gives string-keyed animated content one fixed transition; the scope argument is never read.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith

/** 淡入淡出 + 缩放过渡 */
internal object FadeScaleTransition :
    (AnimatedContentTransitionScope<String>) -> ContentTransform {
    /**
     * Infix togetherWith binds looser than +, so new content fades in while growing from 85% size
     * and old content fades out while growing to 110%.
     */
    override fun invoke(
        transition: AnimatedContentTransitionScope<String>
    ): ContentTransform =
        (fadeIn() + scaleIn(initialScale = 0.85f)) togetherWith fadeOut() + scaleOut(
            targetScale = 1.1f
        )
}
