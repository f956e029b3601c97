package com.zalnevex.app.model

data class AliyunStsEntity(
    val accessKeyId: String?,
    val accessKeySecret: String?,
    val securityToken: String?,
)
