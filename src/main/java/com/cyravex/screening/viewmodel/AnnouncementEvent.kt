package com.cyravex.screening.viewmodel

/**
 * 语音播报事件。[seq] 默认取 System.nanoTime()，使内容相同的事件也互不相等。
 */
data class AnnouncementEvent(
    val message: String,
    val rate: Float,
    val segment: String? = null,
    val seq: Long = System.nanoTime()
)
