package com.cyravex.screening.viewmodel

/** 分步的子状态 */
enum class SubStep { SHORT, LONG, MIXED, DONE }
