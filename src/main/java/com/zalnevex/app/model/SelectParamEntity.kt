package com.zalnevex.app.model

/**
 * @property name 名称
 * @property type 类型
 */
data class SelectParamEntity(
        val name:String?,
        val type:Int
)
