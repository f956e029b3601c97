package com.zalnevex.app.model

/**
 * A menu item: either a local drawable in image (imgurl null) or an image url, and the page url it
 * opens (url for the mine menu, link for the index menu).
 */
data class MenuListEntity(
    val name: String? = null,
    val image: Int = 0,
    val imgurl: String? = null,
    val url: String? = null,
    val link: String? = null,
)
