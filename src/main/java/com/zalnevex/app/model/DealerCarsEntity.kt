package com.zalnevex.app.model

data class DealerCarsEntity(
    val id: String?,
    val carImage: String?,
    val carTitle: String?,
    val carPricefw: String?,
)
