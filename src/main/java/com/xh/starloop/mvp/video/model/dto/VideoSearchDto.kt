/*
 * Models one video search response as a tree of data classes, from the outer result down to
 * per-video tag slots. Every class shown implements Serializable, because serializing the outer
 * object also serializes each nested object it holds.
 */
package com.xh.starloop.mvp.video.model.dto

import java.io.Serializable

data class VideoSearchDto(
        val `data`: VideoSearch,
        val result: ResultDto
) : Serializable {
    /**
     * The paging and total counts sit beside the list but are separate fields, so an empty list
     * can still report a nonzero total.
     */
    data class VideoSearch(
            val cgi_url: String,
            val page_count: Int,
            val total: Int,
            val list: List<Video>
    ) : Serializable {
        /**
         * Only istrailer is a var in this class, so it alone can change after construction.
         */
        data class Video(
                val actor: String,
                val cover_id: String,
                val director: String,
                val high_light_title: String,
                val imgtag: ImagTag,
                var istrailer: Int,
                val match_word: String,
                val otttag: Ottag,
                val pay_status: Int,
                val pic_url: String,
                val publish_date: String,
                val real_title: String,
                val score: String,
                val show_type: String,
                val sub_title: String,
                val target: String,
                val title: String,
                val type: Int
        ) : Serializable {
            data class Ottag(
                    val tag_1: Tag,
                    val tag_2: Tag,
                    val tag_3: Tag,
                    val tag_4: Tag
            ) : Serializable {
                /**
                 * This Tag is its own type, distinct from ImagTag.Tag, and also carries width and
                 * height.
                 */
                data class Tag(
                        val height: Int,
                        val id: String,
                        val param: String,
                        val text: String,
                        val width: Int
                ) : Serializable
            }


            //剧集标签
            data class ImagTag(
                    var tag_1: Tag,
                    var tag_2: Tag,
                    var tag_3: Tag,
                    var tag_4: Tag
            ) : Serializable {
                /**
                 * Unlike the list of tags above, id and param here are mutable, but text is not.
                 */
                data class Tag(
                        var id: String,
                        var param: String,
                        val text: String
                ) : Serializable
            }
        }
    }
}
