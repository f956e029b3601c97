package com.zalnevex.app.model

/**
 * The trucks of one brand in four groups.
 */
data class BrandCarsEntity(
    val v1: List<CarListEntity>?,
    val v2: List<CarListEntity>?,
    val v3: List<CarListEntity>?,
    val v4: List<CarListEntity>?,
)
