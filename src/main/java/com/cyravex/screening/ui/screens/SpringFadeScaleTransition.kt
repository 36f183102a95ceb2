/*
 * Provides one fixed transition for content keyed by an Int and String pair; the scope argument is
 * not read.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.spring
import androidx.compose.animation.togetherWith

/** 淡入淡出 + 弹簧缩放过渡 */
internal object SpringFadeScaleTransition :
    (AnimatedContentTransitionScope<Pair<Int, String>>) -> ContentTransform {
    /**
     * Only the incoming scale uses spring(); new content fades from alpha 0 and grows from 80%,
     * while old content fades out growing to 115%.
     */
    override fun invoke(
        transition: AnimatedContentTransitionScope<Pair<Int, String>>
    ): ContentTransform = (fadeIn(initialAlpha = 0f) + scaleIn(
        initialScale = 0.8f,
        animationSpec = spring()
    )) togetherWith fadeOut() + scaleOut(targetScale = 1.15f)
}
