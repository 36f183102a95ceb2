package com.cyravex.screening.viewmodel

/** 单次闪烁尝试的原始记录 */
data class BlinkAttempt(
    val step: String,
    val attempt: Int,
    val duration: Double,        // 闪烁时长
    val success: Boolean,        // 是否通过
    // 组合题序号，无则为 null
    val patternIndex: Int? = null,
    // 本次期望串，无则为 null
    val expected: String? = null
)
