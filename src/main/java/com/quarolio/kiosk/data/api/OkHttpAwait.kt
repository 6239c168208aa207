package com.quarolio.kiosk.data.api

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp's `Call.enqueue` as a suspend function that honours coroutine
 * cancellation: if the awaiting coroutine is cancelled, the in-flight HTTP
 * call is cancelled too.
 *
 * Returns the response code together with the body bytes (empty when the
 * response has no body); the response is closed once it has been read.
 */
internal suspend fun Call.awaitBody(): Pair<Int, ByteArray> = withContext(Dispatchers.IO) {
    // Cancelling the awaiting coroutine cancels the in-flight call, so an abandoned request does
    // not keep a connection busy.
    suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { this@awaitBody.cancel() }
        this@awaitBody.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The guard skips resuming once the coroutine has already been cancelled, since
                // cancellation also ends the call with a failure.
                if (cont.isActive) cont.resumeWith(Result.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = it.body
                    // Bytes are read inside use, before the response closes; a missing body
                    // becomes an empty array.
                    val bytes = try {
                        body?.bytes() ?: ByteArray(0)
                    } catch (e: IOException) {
                        if (cont.isActive) cont.resumeWith(Result.failure(e))
                        return
                    }
                    cont.resumeWith(Result.success(Pair(it.code, bytes)))
                }
            }
        })
    }
}
