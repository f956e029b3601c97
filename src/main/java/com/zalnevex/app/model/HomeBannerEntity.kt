package com.zalnevex.app.model

/**
 * carImage is a path under the image host; url is the page a tap opens.
 */
data class HomeBannerEntity(
    val carImage: String?,
    val url: String?,
)
