/*
 * Pairs a nullable id with a nullable name, and either one may be absent.
 */
package com.zalnevex.app.model

data class PubParamEntity(
    val id: String?,
    val name: String?,
)
