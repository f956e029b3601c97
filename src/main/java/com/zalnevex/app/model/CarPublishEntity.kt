package com.zalnevex.app.model

/**
 * The publish form's choices: v1 models, v2 brands, v3 trailer types.
 */
data class CarPublishEntity(
    val v1: List<PubParamEntity>?,
    val v2: List<PubParamEntity>?,
    val v3: List<PubParamEntity>?,
)
