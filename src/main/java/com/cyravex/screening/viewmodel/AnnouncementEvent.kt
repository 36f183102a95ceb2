package com.cyravex.screening.viewmodel

/**
 * 语音播报事件。[seq] 默认取 System.nanoTime()，使内容相同的事件也互不相等。
 */
data class AnnouncementEvent(
    val text: String,
    val rate: Float,
    val segmentToStart: String? = null,
    val seq: Long = System.nanoTime()
)
