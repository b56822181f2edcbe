package com.xh.starloop.common

import android.content.Context
import com.xh.starloop.io_main
import com.xh.starloop.net.Network
import com.xh.starloop.util.Encryption
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 操作日志: each user action (page, action, target, user id) is posted to api/v1/deviceLogs/postLog
 * as multipart fields, signed like the other requests. Fire and forget: a failure is only printed.
 */
object LogOperation {

    fun writeLogs(context: Context?, page: String, action: String, target: String, userId: String) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "YOUR_APP_KEY"
        map["time"] = "$time"
        map["sign"] = Encryption.getMd5("page=$page&action=$action&target=$target&user_id=$userId", time)
        val text = MediaType.parse("text/plain")
        val body = HashMap<String, RequestBody>()
        body["page"] = RequestBody.create(text, page)
        body["action"] = RequestBody.create(text, action)
        body["target"] = RequestBody.create(text, target)
        body["user_id"] = RequestBody.create(text, userId)
        Network.service.postLog(body, map).io_main().subscribe({}, { it.printStackTrace() })
    }
}
