/*
 * Plain data holder pairing postType and iszonghe with tpyeImg, tpyeName and a mutable isSelected
 * flag.
 */
package com.zalnevex.app.model

data class NewsTypeEntity(val postType: Int?, val tpyeImg: String?, val tpyeName: String?,val iszonghe: Int?,var isSelected: Boolean)
