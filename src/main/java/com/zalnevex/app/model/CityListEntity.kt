package com.zalnevex.app.model

/**
 * Provinces with their cities, plus the hot cities; each value list matches its name list by index.
 */
data class CityListEntity(
    val provinces: List<Province>?,
    val hotCitys: List<String>?,
    val hotCitysValue: List<String>?,
) {
    data class Province(
        val province: String?,
        val provinceValue: String?,
        val citys: ArrayList<String>?,
        val citysValue: List<String>?,
    )
}
