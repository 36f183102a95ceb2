package com.cyravex.screening.ui.screens

/** 知情同意单项数据 */
private data class ConsentItemData(
    val id: Int,
    val title: String,
    val isRequired: Boolean,
    val rows: List<Pair<String, String>>,
    val fullText: String
)
