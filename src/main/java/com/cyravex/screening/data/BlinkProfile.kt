package com.cyravex.screening.data

/**
 * 眨眼阈值档案。
 */
data class BlinkProfile(
    val dotDashBoundary: Double = 0.6,
    val enterTh: Float = 0.36f,
    val openL: Float = 0f,
    val openR: Float = 0f,
    val closeL: Float = 1f,
    val closeR: Float = 1f,
    val peakBuffer: List<Float> = emptyList(),
    val shortBuffer: List<Double> = emptyList(),
    val longBuffer: List<Double> = emptyList(),
    // 引导阶段的短眨/长眨时长
    val onboardingShortDurations: List<Double> = emptyList(),
    val onboardingLongDurations: List<Double> = emptyList()
)
