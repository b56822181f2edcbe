/*
 * The wrapped body's bytes are read through a counting source, built on the first source() call;
 * each read reports the running total and the content length to the listener.
 */
package com.xh.starloop.download

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

/**
 * Wraps a response body and reports onProgress(contentLength, bytesRead) as the body is read.
 */
class ProgressResponseBody(private val body: ResponseBody?, private val listener: ProgressListener) : ResponseBody() {

    interface ProgressListener {
        fun onProgress(contentLength: Long, bytesRead: Long)
    }

    private val source: BufferedSource by lazy {
        Okio.buffer(object : ForwardingSource(body!!.source()) {
            var bytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read != -1L) bytesRead += read
                // Called on every read, including the final one that returns -1, so the last
                // callback repeats the total; contentLength is -1 when unknown.
                listener.onProgress(contentLength(), bytesRead)
                return read
            }
        })
    }

    override fun contentType(): MediaType? = body?.contentType()

    override fun contentLength(): Long = body?.contentLength() ?: -1

    override fun source(): BufferedSource = source
}
