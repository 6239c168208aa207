package com.quarolio.kiosk.data.api

import java.io.IOException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import unnamed.ju2
import unnamed.lq
import unnamed.oq
import unnamed.tq2
import unnamed.zh0

/**
 * OkHttp's `Call.enqueue` as a suspend function that honours coroutine
 * cancellation: if the awaiting coroutine is cancelled, the in-flight HTTP
 * call is cancelled too.
 *
 * Returns the response code together with the body bytes (empty when the
 * response has no body); the response is closed once it has been read.
 */
internal suspend fun lq.awaitBody(): Pair<Int, ByteArray> = withContext(zh0.i) {
    // Cancelling the awaiting coroutine cancels the in-flight call, so an abandoned request does
    // not keep a connection busy.
    suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { (this@awaitBody as tq2).c() }
        (this@awaitBody as tq2).d(object : oq {
            override fun onFailure(call: lq, e: IOException) {
                // The guard skips resuming once the coroutine has already been cancelled, since
                // cancellation also ends the call with a failure.
                if (cont.isActive) cont.resumeWith(Result.failure(e))
            }

            override fun onResponse(call: lq, response: ju2) {
                response.use {
                    val body = it.m
                    // Bytes are read inside use, before the response closes; a missing body
                    // becomes an empty array.
                    val bytes = body?.d() ?: ByteArray(0)
                    cont.resumeWith(Result.success(Pair(it.j, bytes)))
                }
            }
        })
    }
}
