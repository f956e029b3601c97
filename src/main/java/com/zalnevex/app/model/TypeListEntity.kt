/*
 * Holds one selectable type entry with its image, value and selection flag.
 */
package com.zalnevex.app.model

data class TypeListEntity(
        val type: String?,
        val typeimg: String?,
        val typeValue: String?,
        var isSelected:Boolean
)
