/*
 * Keeps onboarding blink durations, and the dot/dash boundary derived from them, in one
 * process-wide object. Call resetForNewSession first, record short and long durations, then call
 * finalizeOnboarding to set the boundary; getProfile returns copies.
 */
package com.cyravex.screening.data

/**
 * 跨 screen 临时存储引导阶段建立的个人眨眼阈值。
 * 仅在 App 生命周期内有效，不持久化。
 * 默认 boundary = 0.6。
 */
object BlinkProfileStore {
    private val shortDurations = mutableListOf<Double>()
    private val longDurations = mutableListOf<Double>()

    var boundary: Double = 0.6
        private set

    /** 新一次测试开始时重置 */
    fun resetForNewSession() {
        shortDurations.clear()
        longDurations.clear()
        // Restores the default, so a session whose onboarding lacks either kind of blink still
        // ends with 0.6.
        boundary = 0.6
    }

    fun recordOnboardingShort(d: Double) {
        shortDurations += d
    }

    fun recordOnboardingLong(d: Double) {
        longDurations += d
    }

    /** 短眨与长眨平均时长的中点作为新阈值，限制在 [0.35, 0.9]；任一为空时保持原值。 */
    fun finalizeOnboarding(): Double {
        if (shortDurations.isNotEmpty() && longDurations.isNotEmpty()) {
            val shortAvg = shortDurations.average()
            val longAvg = longDurations.average()
            // Example: averages of 0.3 and 1.2 give 0.75; averages of 0.2 and 0.4 give 0.3, which
            // is raised to 0.35.
            boundary = ((shortAvg + longAvg) / 2.0).coerceIn(0.35, 0.9)
        }
        return boundary
    }

    /** 返回当前阈值与引导阶段时长的快照。 */
    fun getProfile(): BlinkProfile = BlinkProfile(
        dotDashBoundary = boundary,
        onboardingShortDurations = shortDurations.toList(),
        onboardingLongDurations = longDurations.toList()
    )
}
