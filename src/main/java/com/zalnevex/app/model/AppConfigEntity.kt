package com.zalnevex.app.model

data class AppConfigEntity(
    val newurl: String?,
)
