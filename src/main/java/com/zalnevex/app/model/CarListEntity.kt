/*
 * Describes one car listing as an immutable record. Every text field, and both nested brand and
 * model objects, may be null, while the three prices and the two sell/new flags must always be
 * supplied.
 */
package com.zalnevex.app.model

/**
 * Generated equals, hashCode and copy cover only these constructor properties, so any state
 * inherited from MultiPageEntity is ignored when two listings are compared.
 */
data class CarListEntity(
    val id: String?,
    val createDate: String?,
    val updateDate: String?,
    val carImage: String?,
    val catTitle: String?,
    val carContent: String?,
    val carPhone: String?,
    val carPrice: Double,
    val minPrice: Double,
    val carActualPrice: Double,
    val carPricefw: String?,
    val remarks: String?,
    val cardTime: String?,
    val carBrand: CarBrand?,
    val carModels: CarModel?,
    val speedRatio: String?,
    val carKilometre: String?,
    val carHorsepower: String?,
    val carEngine: String?,
    val carDischarge: String?,
    val carGearbox: String?,
    val stockNub: String?,
    val stockTime: String?,
    val city: String?,
    val cityName: String?,
    val citywr: String?,
    val citywrName: String?,
    val carIsSell: Int,
    val carIsNew: Int,
    val cltype: String?,
    val xungtype: String?,
    val catadder: String?,
    val catyouxiang: String?,
    val catheight: String?,
    val drivingForm: String?,
    val cub: String?,
    val isBatchCar: String?,
    val bbCarType: String?,
    val iscountry: String?,
    val isbaoxian: String?,
    val bargaining: String?,
    val personalCar: String?,
    val carPhoneVip: String?,
    val totckcity: String?,
    val isvipcats: String?,
    val carType: String?,
) : MultiPageEntity() {
    /**
     * Two brands are equal only when both id and name match.
     */
    data class CarBrand(
        val id: String?,
        val name: String?
    )
    /**
     * Same shape as CarBrand, but a separate type, so a brand cannot be passed where a model is
     * expected.
     */
    data class CarModel(
        val id: String?,
        val name: String?
    )
}
