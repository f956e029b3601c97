package com.zalnevex.app.model.event

/**
 * A comment was added to or (type 1) removed from the item with this id.
 */
class CommentEvent {
    var id: String? = null
    var type: Int = 0
}
