/*
 * Adapts a Runner call into a coroutine step. invoke binds a fresh copy to the given continuation
 * and starts it. invokeSuspend passes the source, wrapped for kind 0, to action.run with itself as
 * continuation. The started flag separates that first entry from a later resume, which only hands
 * the result to xl1.R and ends with up3.a.
 */
package unnamed

// Runs [action] once on [source]; kind 0 wraps the source first.
class SuspendAction(
    val action: Runner,
    val source: Source,
    it: sb0?,
    val kind: Byte
) : ke3(2, it),
    k71 {

    /**
     * create rebuilds kind-0 copies through this form, which takes source before action.
     */
    constructor(source: Source, action: Runner, it: sb0?) : this(action, source, it, 0)

    /**
     * False on every fresh copy and set before action.run, so a resume of this object skips the
     * call and completes.
     */
    var started = false

    override fun create(
        value: Any?,
        soit: sb0
    ): sb0 {
        // Any kind other than 0 or 1 is rebuilt as 2, with the same action and source bound to
        // soit.
        return when (kind) {
            0.toByte() -> SuspendAction(source, action, soit)
            1.toByte() -> SuspendAction(action, source, soit, 1)
            else -> SuspendAction(action, source, soit, 2)
        }
    }

    override fun invoke(
        value: Any?,
        soit: Any?
    ): Any? {
        // Every kind takes this same path. value must be an hd0 and soit an sb0, or the casts
        // throw, and the copy's first result, possibly the suspended marker, is returned.
        return when (kind) {
            0.toByte() -> (create(value as hd0, soit as sb0) as SuspendAction).invokeSuspend(
                up3.a
            )
            1.toByte() -> (create(value as hd0, soit as sb0) as SuspendAction).invokeSuspend(
                up3.a
            )
            else -> (create(value as hd0, soit as sb0) as SuspendAction).invokeSuspend(
                up3.a
            )
        }
    }

    override fun invokeSuspend(it: Any?): Any? {
        val dim: Any = up3.a
        val src = source
        val wx = action
        val suspended: Any = id0.COROUTINE_SUSPENDED
        when (kind) {
            0.toByte() -> {
                if (!started) {
                    xl1.R(it)
                    val wrapper = Wrapper(src)
                    started = true
                    // The marker goes back unchanged so the caller waits; action later resumes
                    // this object with started already true.
                    if (wx.run(wrapper, this) == suspended) {
                        return suspended
                    }
                } else if (started) {
                    xl1.R(it)
                } else {
                    CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return dim
            }
            1.toByte() -> {
                if (!started) {
                    xl1.R(it)
                    started = true
                    if (wx.run(src, this) == suspended) {
                        return suspended
                    }
                } else if (started) {
                    xl1.R(it)
                } else {
                    CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return dim
            }
            else -> {
                if (!started) {
                    xl1.R(it)
                    started = true
                    if (wx.run(src, this) == suspended) {
                        return suspended
                    }
                } else if (started) {
                    xl1.R(it)
                } else {
                    CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return dim
            }
        }
    }
}
