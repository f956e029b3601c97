package com.zalnevex.app.model

data class CollectListEntity(
    val id: String?,
    val createDate: String?,
    val carInformationRecord: Car?,
) : MultiPageEntity() {

    data class Car(
        val id: String?,
        val catTitle: String?,
        val carImage: String?,
        val carPrice: Double?,
    )
}
