package com.zalnevex.app.model

/**
 * A dealer's profile; remarks is the company intro.
 */
data class DealerDetailEntity(
    val id: String?,
    val companyName: String?,
    val userLogo: String?,
    val phone: String?,
    val address: String?,
    val remarks: String?,
)
