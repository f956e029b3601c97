package com.zalnevex.app.model

/**
 * Paged comment item; each comment carries its own replies in rostReply.
 */
data class CommentListEntity(
    val id: String?,//评论id
    val createDate: String?,//评论时间
    val fromuid : String?,//用户Id
    val userLogo : String?,//用户头像
    val userName : String?,//用户名称
    val remarks: String?,//评论的内容
    val replyNub : Int,//回复的数量
    val rostReply: ArrayList<ReplyListEntity>?//回复列表
) : MultiPageEntity()
