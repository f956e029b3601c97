/*
 * Describes a reply between a sender and a recipient, each with an id, a name and a logo. Only
 * replytype is non-nullable.
 */
package com.zalnevex.app.model

data class ReplyListEntity(
    val id: String?,
    val createDate: String?,
    val postcommentid: String?,
    val replyid: String?,
    val replytype: Int,
    val fromuid: String?,
    val fromuserName: String?,
    val fromuserLogo: String?,
    val touid: String?,
    val touserName: String?,
    val touserLogo: String?,
    val remarks: String?,
)
