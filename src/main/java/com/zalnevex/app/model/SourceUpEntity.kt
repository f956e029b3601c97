/*
 * Describes one uploaded image or video with its remote and local paths and a selection flag;
 * equality depends on the remote url alone.
 */
package com.zalnevex.app.model

data class SourceUpEntity constructor(
        val source_type: Int = 0,//类型
        val source_url: String? = null,//视频 或者图片的远程的url
        val source_path: String? = null,//视频 或者图片的本地url
        val cover_url: String? = null,//视频封面或者截图的远程url
        val cover_path: String? = null,//视频封面或者截图的本地url
        var isSelected:Boolean = false

) {
    override fun equals(other: Any?): Boolean {
        // Two entries with the same source_url are equal even if their paths, type or isSelected
        // differ, and two with null urls are equal too.
        return if (other is SourceUpEntity){
            source_url == other.source_url
        }else{
            super.equals(other)
        }
    }

    // consistent with equals, which only compares source_url
    override fun hashCode(): Int {
        return source_url?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "SourceUpEntity(source_type=$source_type, source_url=$source_url, source_path=$source_path, cover_url=$cover_url, cover_path=$cover_path, isSelected=$isSelected)"
    }
}
