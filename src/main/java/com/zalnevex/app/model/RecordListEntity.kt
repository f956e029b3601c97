/*
 * Describes one record with a contact number, a type code and an optional nested Car summary.
 */
package com.zalnevex.app.model

data class RecordListEntity(
    val id: String?,
    val createDate: String?,
    val catTel: String?,
    val carInformationRecord: Car?,
    val type: Int,
) : MultiPageEntity() {

    data class Car(
        val id: String?,
        val catTitle: String?,
        val carImage: String?,
    )
}
