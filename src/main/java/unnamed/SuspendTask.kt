/*
 * Runs one of five coroutine bodies as a hand-written state machine over target. Kind 0 awaits a
 * session job, then passes 2000L to yl1.m. Kind 1 joins a stream job, then collects its flow. Kind
 * 2 runs a pair of optional tasks in order. Kind 3 loops a worker between frame callbacks and
 * signal waits. Any other kind calls a pointer input handler once. invoke starts a fresh copy for
 * the continuation, and every step stores the next state before a call that may suspend, so a
 * resume of this object re-enters at the right branch.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler

// Coroutine body shared by several call sites; [kind] selects which body runs on [target].
class SuspendTask(
    val target: Any,
    soit: sb0?,
    val kind: Byte
) : ke3(2, soit),
    k71 {

    // Resume point of the running body.
    var state = 0.toByte()

    override fun create(
        it: Any?,
        soit: sb0
    ): sb0 {
        return when (kind) {
            // Each kind casts target to its own type, so a mismatched target throws here; any kind
            // above 3 is rebuilt as 4.
            0.toByte() -> SuspendTask(target as Session, soit, 0)
            1.toByte() -> SuspendTask(target as Stream, soit, 1)
            2.toByte() -> SuspendTask(target as Pending, soit, 2)
            3.toByte() -> SuspendTask(target as Worker, soit, 3)
            else -> SuspendTask(target as re3, soit, 4)
        }
    }

    override fun invoke(
        it: Any?,
        soit: Any?
    ): Any? {
        return when (kind) {
            0.toByte() -> (create(it as hd0, soit as sb0) as SuspendTask).invokeSuspend(
                up3.a
            )
            1.toByte() -> (create(it as hd0, soit as sb0) as SuspendTask).invokeSuspend(
                up3.a
            )
            2.toByte() -> (create(it as hd0, soit as sb0) as SuspendTask).invokeSuspend(
                up3.a
            )
            // The worker body's own result is dropped and the suspended marker is returned, in
            // keeping with a loop that has no normal end.
            3.toByte() -> {
                (create(it as hd0, soit as sb0) as SuspendTask).invokeSuspend(
                    up3.a
                )
                id0.COROUTINE_SUSPENDED
            }
            else -> (create(it as hd0, soit as sb0) as SuspendTask).invokeSuspend(
                up3.a
            )
        }
    }

    override fun invokeSuspend(it: Any?): Any? {
        val dim: Any = up3.a
        val suspended: Any = id0.COROUTINE_SUSPENDED
        val receiver = target
        when (kind) {
            0.toByte() -> {
                when (state) {
                    0.toByte() -> {
                        xl1.R(it)
                        // State 1 is stored before the wait so the resume goes straight to the
                        // 2000L step. State 2 then lets the final resume return up3.a.
                        val wx: jn1 = (receiver as Session).state as b60
                        state = 1
                        if (wx.o(this) == suspended) return suspended
                    }
                    1.toByte() -> xl1.R(it)
                    2.toByte() -> {
                        xl1.R(it)
                        return dim
                    }
                    else -> {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                state = 2
                if (yl1.m(2000L, this) == suspended) return suspended
                return dim
            }
            1.toByte() -> {
                val stream = receiver as Stream
                when (state) {
                    0.toByte() -> {
                        xl1.R(it)
                        val holder = stream.state
                        state = 1
                        val joined = (holder.job as b60).o(this)
                        // The inner if maps every result but the marker to up3.a, so this suspends
                        // only when the job wait did.
                        if ((if (joined != suspended) dim else joined) == suspended) return suspended
                    }
                    1.toByte() -> xl1.R(it)
                    2.toByte() -> {
                        xl1.R(it)
                        return dim
                    }
                    else -> {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Reached after an immediate join and on the state-1 resume. The flow comes from
                // zy3.b over stream.flow().values with -1 and is collected by a CollectorLambda
                // tied to the stream.
                val flow = zy3.b(stream.flow().values, -1)
                val collector = CollectorLambda(stream, 3)
                state = 2
                if (flow.collect(collector, this) == suspended) return suspended
                return dim
            }
            2.toByte() -> {
                val nd = receiver as Pending
                when (state) {
                    0.toByte() -> {
                        xl1.R(it)
                        // A null first skips to second with state left at 0. For example, with
                        // first and second both null, the first call returns up3.a.
                        val ctx = nd.first
                        if (ctx != null) {
                            state = 1
                            ctx.run()
                            if (dim == suspended) return suspended
                        }
                    }
                    1.toByte() -> xl1.R(it)
                    2.toByte() -> {
                        xl1.R(it)
                        return dim
                    }
                    else -> {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // A null second ends the body at once, whether reached directly or on the state-1
                // resume.
                val er = nd.second ?: return dim
                state = 2
                er.run()
                if (dim == suspended) return suspended
                return dim
            }
            3.toByte() -> {
                val ez = receiver as Worker
                when (state) {
                    0.toByte() -> xl1.R(it)
                    1.toByte() -> {
                        xl1.R(it)
                    }
                    // On a resume after a frame wait, the frame callback runs here, then control
                    // falls through to the signal wait before the loop.
                    2.toByte() -> {
                        xl1.R(it)
                        (ez.frameListener as FrameListenerImpl?)?.onFrame()
                    }
                    else -> {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Resuming after the signal wait goes straight into the loop.
                if (state != 1.toByte()) {
                    ez.signal?.let {
                        state = 1
                        if (it.await(this) == suspended) return suspended
                    }
                }
                // The loop exits only by returning the suspended marker. Each pass sets state 2
                // before the frame wait and state 1 before the signal wait, and the when above
                // dispatches on those values.
                while (true) {
                    if (ez.frameListener != null) {
                        val ff = FrameLambda(26)
                        state = 2
                        if (gn3.u(context).a(CallbackAdapter(ff, 1), this) == suspended) return suspended
                        (ez.frameListener as FrameListenerImpl?)?.onFrame()
                    }
                    ez.signal?.let {
                        state = 1
                        if (it.await(this) == suspended) return suspended
                    }
                }
            }
            else -> {
                val re = receiver as re3
                when (state) {
                    0.toByte() -> {
                        xl1.R(it)
                        val w: PointerInputEventHandler = re.w
                        // State 2 is stored although state 1 is handled the same: either resume
                        // passes the result to xl1.R and returns up3.a.
                        state = 2
                        if (w.invoke(re, this) == suspended) return suspended
                    }
                    1.toByte(), 2.toByte() -> xl1.R(it)
                    else -> {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return dim
            }
        }
    }
}
