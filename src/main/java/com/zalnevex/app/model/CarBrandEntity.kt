package com.zalnevex.app.model

/**
 * v1 holds the recommended brands, v2 the brands grouped by initial letter.
 */
data class CarBrandEntity(
    val v1: List<Brand>?,
    val v2: List<Group>?,
) {
    data class Group(
        val code: String?,
        val codeVlaue: List<Brand>?,
    )

    /** namevalue is the brand id; code is the letter of its group. */
    data class Brand(
        val name: String?,
        val namevalue: String?,
        val carImage: String?,
        var code: String?,
    )
}
