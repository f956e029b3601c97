package com.zalnevex.app.model

/**
 * The answer envelope: {"code", "message", "data"}. Code 200 means success. fromCache is set on
 * a copy read back from the local cache and is not stored.
 */
class HttpResult<out T>(
    val message: String? = null,
    val code: Int = 0,
    val data: T? = null,
    @Transient var fromCache: Boolean = false
) {
    val isSuccess: Boolean
        get() = code == 200
}
