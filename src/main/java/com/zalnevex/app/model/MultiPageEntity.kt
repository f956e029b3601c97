package com.zalnevex.app.model

/**
 * A row of a paged list: autoId is the paging cursor.
 */
open class MultiPageEntity {
    var autoId: Int = 0
}
