/*
 * Plain holder of a video author's profile and counts, with no parceling.
 */
package com.zalnevex.app.model

data class VideoUserEntity(
    val username: String?,
    val userlogo: String?,
    val usertel: String?,
    val sponsor: String?,
    val praiseNub: Int,
    val videoNub: Int
)
