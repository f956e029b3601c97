package com.zalnevex.app.model

data class DealerListEntity(
    val id: String?,
    val userLogo: String?,
    val companyName: String?,
    val carNumber: Int,
)
