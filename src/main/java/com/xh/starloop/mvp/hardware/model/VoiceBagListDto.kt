/*
 * Holds a response with a status code, a message and a replaceable list of voice bags, each
 * carrying names, a model, dates and integer fields.
 */
package com.xh.starloop.mvp.hardware.model

data class VoiceBagListDto(val code: Int,val message: String,var data:List<VoiceBagList>){
    data class VoiceBagList(val bag_name:String,val model :String,val data: String,
                            val created_at: String,val publish_name: String,
                            val user_id: Int, val is_use:Int, val is_mine:Int, val bag_id:Int)
}
