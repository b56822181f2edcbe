/*
 * Holds a name and a time string that can be reassigned and serialized.
 */
package com.xh.starloop.mvp.usercenter.model.dto

import java.io.Serializable

/**
 * Not a data class, so equality compares object identity.
 */
class VoiceBagDto(
    var name: String,
    var time: String
) : Serializable
