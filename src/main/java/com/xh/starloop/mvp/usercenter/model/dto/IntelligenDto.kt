/*
 * Serializable icon, title and author; as a plain class, not a data class, it compares by
 * identity.
 */
package com.xh.starloop.mvp.usercenter.model.dto

import java.io.Serializable

class IntelligenDto(val icon:String, val title:String, val author:String):Serializable{

}
