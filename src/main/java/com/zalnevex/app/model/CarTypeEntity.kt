package com.zalnevex.app.model

/**
 * v1 holds the truck models, v2 the brands, v3 the price ranges and v4 the car-age ranges.
 */
data class CarTypeEntity(
    val v1: List<CarModel>?,
    val v2: List<CarBrand>?,
    val v3: List<CarParams>?,
    val v4: List<CarParams>?,
) {
    data class CarModel(
        val id: String?,
        val name: String?,
    )

    data class CarBrand(
        val id: String?,
        val name: String?,
        val carImage: String?,
    )

    /** A range; a null min or max is an open end. */
    data class CarParams(
        val name: String?,
        val min: String?,
        val max: String?,
    )
}
