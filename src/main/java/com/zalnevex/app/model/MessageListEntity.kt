package com.zalnevex.app.model

data class MessageListEntity(
    val id: String?,
    val phone: String?,
    val createDate: String?,
    val message: String?,
) : MultiPageEntity()
