/*
 * Combines several coroutine bodies into one two-argument suspend lambda, where the byte kind
 * decides how constructors fill the shared fields, what copy create builds and which branch
 * invokeSuspend runs. A caller enters through invoke, which asks create for a fresh copy bound to
 * the given receiver and completion and starts it at once with Unit. Each branch works as a small
 * state machine. On the first call started is false, so the branch reads its inputs from receiver,
 * payload, target and callback, sets started and calls a suspending helper with itself as
 * continuation. If that helper returns COROUTINE_SUSPENDED, the marker goes back up, and a later
 * resume re-enters invokeSuspend with started true and the awaited value in its argument.
 */
package unnamed

import android.graphics.Rect
import android.view.ScrollCaptureSession
import androidx.work.impl.workers.ConstraintTrackingWorker
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer

/**
 * Suspend lambda shared by several call sites; [kind] selects which body runs.
 */
class SuspendTaskContinuation : SuspendLambda, BinaryFunction {

    /**
     * Stays false until a branch launches its suspending call, so a later invokeSuspend skips
     * setup and only checks and consumes the resumed value; kind 6 sets it again on each pass of
     * its loop.
     */
    @JvmField
    var started: Boolean = false

    /**
     * Values 0 to 9 each have their own branch in create, invoke and invokeSuspend, and any other
     * value falls to the lifecycle branch, which create rebuilds with kind 10.
     */
    @JvmField
    val kind: Byte

    /**
     * For kinds 0, 6, 7, 8 and 9, create fills this with the value passed to invoke; other kinds
     * copy it forward from the constructor, and kinds 6 and 8 overwrite it before suspending so
     * the resume can read back the handler or waiter.
     */
    @JvmField
    var receiver: Any? = null

    /**
     * Second input for most kinds; kind 6 also keeps its run state here while suspended.
     */
    @JvmField
    var payload: Any? = null

    /**
     * Never reassigned after construction, so each branch can read it after a resume without
     * saving it first.
     */
    @JvmField
    val target: Any?

    @JvmField
    val callback: Any?

    constructor(host: WorkDatabaseHost, continuation: CoroutineContinuation, map: Map<*, *>, request: TaskRequest, config: TaskConfig) : super(2, continuation) {
        // Kind 5 keeps the host in receiver and the query arguments in payload, target and
        // callback, in the same order create reads them back.
        kind = 5
        receiver = host
        payload = map
        target = request
        callback = config
    }

    /**
     * Kind 9 stores the handler in payload rather than receiver, because create later puts the
     * scope passed to invoke into receiver.
     */
    constructor(scope: GestureScope, listener: FutureListener, handler: Handler2, continuation: CoroutineContinuation) : super(2, continuation) {
        kind = 9
        target = scope
        callback = listener
        payload = handler
    }

    /**
     * Kind 6 leaves receiver and payload null: create puts the handler from invoke into receiver,
     * and the loop stores the state in payload before suspending.
     */
    constructor(state: WorkerRunState, host: Omnibox, continuation: CoroutineContinuation) : super(2, continuation) {
        kind = 6
        target = state
        callback = host
    }

    /**
     * Three-value form used by kinds 0, 7 and 8, whose receiver is set afterwards by create.
     */
    constructor(first: Any?, second: Any?, third: Any?, continuation: CoroutineContinuation, kind: Byte) : super(2, continuation) {
        this.kind = kind
        payload = first
        target = second
        callback = third
    }

    /**
     * Four-value form for kinds 1 to 4 and 10, where receiver is a constructor input that create
     * copies forward unchanged.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, continuation: CoroutineContinuation, kind: Byte) : super(2, continuation) {
        this.kind = kind
        receiver = first
        payload = second
        target = third
        callback = fourth
    }

    /**
     * Builds a new instance for one run, with sb as its completion, leaving this instance
     * unchanged; i becomes receiver only for kinds 0, 6, 7, 8 and 9, and the other kinds ignore
     * it. The casts fix each field's type, so a field of the wrong type fails here with
     * ClassCastException. Example: kind 6 called with handler h yields target = state, callback =
     * host, receiver = h.
     */
    override fun create(i: Any?, sb: CoroutineContinuation): CoroutineContinuation {
        val kind = this.kind
        val callback = this.callback
        val target = this.target
        when (kind.toInt()) {
            0 -> {
                val continuation = SuspendTaskContinuation(payload as Handler2, target as TaskResult, callback as TaskListener, sb, 0.toByte())
                continuation.receiver = i
                return continuation
            }
            1 -> return SuspendTaskContinuation(this.receiver, payload as AnimatedValue, target as MutableValue, callback as MutableValue, sb, 1.toByte())
            2 -> return SuspendTaskContinuation(this.receiver as ScrollCaptureHandler, payload as ScrollCaptureSession, target as Rect, callback as Consumer<*>, sb, 2.toByte())
            3 -> return SuspendTaskContinuation(this.receiver as ProgressSource, payload as ProgressHolder, target as AtomicInteger, callback as CancellableTask, sb, 3.toByte())
            4 -> return SuspendTaskContinuation(this.receiver as ConstraintTrackingWorker, payload as ListenableWorkerRunner, target as ProgressSource, callback as ProgressHolder, sb, 4.toByte())
            5 -> return SuspendTaskContinuation(this.receiver as WorkDatabaseHost, sb, payload as Map<*, *>, target as TaskRequest, callback as TaskConfig)
            6 -> {
                val continuation = SuspendTaskContinuation(target as WorkerRunState, callback as Omnibox, sb)
                continuation.receiver = i
                return continuation
            }
            7 -> {
                // Callback is passed on uncast because kind 7 treats it either as the NO_VALUE
                // sentinel or as any value to emit.
                val continuation = SuspendTaskContinuation(payload as SourceFlow, target as CollectorHolder, this.callback, sb, 7.toByte())
                continuation.receiver = i
                return continuation
            }
            8 -> {
                val continuation = SuspendTaskContinuation(payload as SuspendingRoomDb, target as ResultWaiter, callback as TransactionBlock, sb, 8.toByte())
                continuation.receiver = i
                return continuation
            }
            9 -> {
                val continuation = SuspendTaskContinuation(target as GestureScope, callback as FutureListener, payload as Handler2, sb)
                continuation.receiver = i
                return continuation
            }
            else -> return SuspendTaskContinuation(this.receiver as WorkerRunState, payload as ForegroundInfoHolder, target as LifecycleOwnerHolder, callback as LifecycleObserverHolder, sb, 10.toByte())
        }
    }

    /**
     * o is the receiver for the chosen kind (a scope, handler or share command) and o1 the
     * completion; the bound copy is started with Unit and its return value, a result or
     * COROUTINE_SUSPENDED, goes back to the caller.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        val kind = this.kind
        val unit = UnitValue.INSTANCE
        when (kind.toInt()) {
            // Kind 0 discards the body's return value and always reports COROUTINE_SUSPENDED to
            // the caller.
            0 -> {
                (create(o as TaskScope, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
                return CoroutineMarker.COROUTINE_SUSPENDED
            }
            1 -> return (create(o as CoroutineScopeHolder, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
            2 -> return (create(o as CoroutineScopeHolder, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
            3 -> return (create(o as CoroutineScopeHolder, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
            4 -> return (create(o as CoroutineScopeHolder, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
            5 -> return (create(o as CoroutineScopeHolder, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
            6 -> return (create(o as Handler2, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
            7 -> return (create(o as ShareCommand, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
            8 -> return (create(o as CoroutineScopeHolder, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
            9 -> return (create(o as CoroutineScopeHolder, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
            else -> return (create(o as CoroutineScopeHolder, o1 as CoroutineContinuation) as SuspendTaskContinuation).invokeSuspend(unit)
        }
    }

    /**
     * o is Unit on the first entry and the resumed value on re-entry; throwOnFailure rethrows a
     * failed result before any branch uses it, and result starts as Unit, which most branches
     * return once they finish.
     */
    override fun invokeSuspend(o: Any?): Any? {
        val kind = this.kind
        var result: Any? = UnitValue.INSTANCE
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        val target = this.target
        val callback = this.callback
        when (kind.toInt()) {
            0 -> {
                val started = this.started
                if (started) {
                    if (!started) {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultHelpers.throwOnFailure(o)
                } else {
                    ResultHelpers.throwOnFailure(o)
                    val scope = this.receiver as TaskScope
                    // The inputs are wrapped in a TaskBlock and run through
                    // CoroutineBuilders.scoped with this as continuation, and only the suspended
                    // marker is passed straight back.
                    val block = TaskBlock(scope, this.payload as Handler2, target as TaskResult, callback as TaskListener, null, 0.toByte())
                    this.started = true
                    if (CoroutineBuilders.scoped(block, this) === suspended) {
                        return suspended
                    }
                }
                CoroutineLogger.unreachable()
                return null
            }
            1 -> {
                val targetValue = this.receiver
                val animated = this.payload as AnimatedValue
                val started = this.started
                if (started) {
                    if (!started) {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultHelpers.throwOnFailure(o)
                } else {
                    ResultHelpers.throwOnFailure(o)
                    // When the animation's target state already equals the requested value,
                    // nothing animates and the listener is not called at all.
                    if (Equality.areEqual(targetValue, animated.targetState.getValue())) {
                        return result
                    }
                    val specHolder: ValueHolder = target as MutableValue
                    val flags = AnimationDefaults.flags
                    // The motion spec is read from its holder at launch time, so a later change to
                    // the holder does not affect an animation already running.
                    val spec = specHolder.getValue() as MotionSpec
                    this.started = true
                    if (AnimatedValue.animateTo(animated, targetValue, spec, this) === suspended) {
                        return suspended
                    }
                }
                // The listener holder is read only after the animation ends, on either the direct
                // path or the resume, so the latest listener gets the final current value; a null
                // listener is skipped.
                val listenerHolder: ValueHolder = callback as MutableValue
                val flags = AnimationDefaults.flags
                val listener = listenerHolder.getValue() as Handler2?
                if (listener != null) {
                    listener.invoke(animated.currentValue())
                }
                return result
            }
            2 -> {
                val started = this.started
                val outcome: Any?
                if (started) {
                    if (!started) {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultHelpers.throwOnFailure(o)
                    outcome = o
                } else {
                    ResultHelpers.throwOnFailure(o)
                    val handler = this.receiver as ScrollCaptureHandler
                    val session = this.payload as ScrollCaptureSession
                    val rect = target as Rect
                    // Copies the four edges in left, top, right, bottom order; for example Rect(0,
                    // 10, 100, 200) becomes RectInt(0, 10, 100, 200).
                    val area = RectInt(rect.left, rect.top, rect.right, rect.bottom)
                    this.started = true
                    outcome = handler.requestImage(session, area, this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                // Whether it came straight from requestImage or through a resume in o, the
                // captured area is turned back into a Rect and handed to the Consumer.
                val captured = outcome as RectInt
                (callback as Consumer<Any?>).accept(RectConverter.toRect(captured))
                return result
            }
            3 -> {
                val started = this.started
                val outcome: Any?
                if (started) {
                    if (!started) {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultHelpers.throwOnFailure(o)
                    outcome = o
                } else {
                    ResultHelpers.throwOnFailure(o)
                    val source = this.receiver as ProgressSource
                    val holder = this.payload as ProgressHolder
                    this.started = true
                    outcome = ProgressCalculator.calculate(source, holder, this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                // The computed value is narrowed with toInt, so a Double such as 3.9 is stored as
                // 3, and the task is cancelled with true only after the AtomicInteger holds it.
                val intValue = (outcome as Number).toInt()
                (target as AtomicInteger).set(intValue)
                (callback as CancellableTask).cancel(true)
                return result
            }
            4 -> {
                val started = this.started
                var outcome: Any?
                if (started) {
                    if (started) {
                        ResultHelpers.throwOnFailure(o)
                        outcome = o
                    } else {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultHelpers.throwOnFailure(o)
                    val constraintTrackingWorker = this.receiver as ConstraintTrackingWorker
                    val listenableWorkerRunner = this.payload as ListenableWorkerRunner
                    val source = target as ProgressSource
                    val holder = callback as ProgressHolder
                    this.started = true
                    // The outcome of this call, or the resumed o, is returned as is, so its value
                    // goes straight to whoever awaits this coroutine.
                    outcome = constraintTrackingWorker.a(listenableWorkerRunner, source, holder, this)
                    if (outcome === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            5 -> {
                val started = this.started
                var outcome: Any?
                if (started) {
                    if (started) {
                        ResultHelpers.throwOnFailure(o)
                        outcome = o
                    } else {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultHelpers.throwOnFailure(o)
                    // The DAO query is built before started is set, so an exception while building
                    // it leaves the instance in its first-entry state; awaitResult's value or the
                    // resumed o is returned unchanged.
                    val yamlTokenizer: YamlTokenizer = (this.receiver as WorkDatabaseHost).dao().query(this.payload as Map<*, *>, target as TaskRequest, callback as TaskConfig)
                    this.started = true
                    outcome = yamlTokenizer.awaitResult(this)
                    if (outcome === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            6 -> {
                val state = target as WorkerRunState
                val started = this.started
                val handler: Handler2
                if (started) {
                    if (!started) {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume the state and handler saved before suspending are read back from
                    // payload and receiver, and the received value is written into the state
                    // before the loop checks it again.
                    val resumedState = this.payload as WorkerRunState
                    handler = this.receiver as Handler2
                    ResultHelpers.throwOnFailure(o)
                    resumedState.value = o as WorkerResult?
                } else {
                    ResultHelpers.throwOnFailure(o)
                    handler = this.receiver as Handler2
                }
                // Forward retry results until a success or failure arrives.
                while (true) {
                    val current = state.value
                    // A success or failure ends the loop and the branch returns Unit.
                    if (current is ResultSuccess || current is ResultFailure) {
                        break
                    }
                    // Only retry values reach the handler; null and other non-final values are
                    // skipped, but the loop still waits for the next event.
                    val retry: ResultRetry? = if (current is ResultRetry) current else null
                    if (retry != null) {
                        handler.invoke(retry)
                    }
                    val events = (callback as Omnibox).events
                    val next: WorkerResult?
                    if (events != null) {
                        // The handler and state are saved in fields just before suspending,
                        // because local variables do not survive the suspension and the resume
                        // branch reads them back from here.
                        this.receiver = handler
                        this.payload = state
                        this.started = true
                        val received = events.receive(this)
                        if (received === suspended) {
                            // Breaking out with the marker returns it to the caller, and the
                            // received value reaches the state on the next invokeSuspend.
                            result = suspended
                            break
                        }
                        next = received as WorkerResult?
                    } else {
                        next = null
                    }
                    state.value = next
                }
                return result
            }
            7 -> {
                val collector = target as CollectorHolder
                val command = this.receiver as ShareCommand
                val started = this.started
                if (started) {
                    if (started) {
                        ResultHelpers.throwOnFailure(o)
                        return result
                    }
                    CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                } else {
                    ResultHelpers.throwOnFailure(o)
                    // Ordinal 0 collects the source into the collector, 1 does nothing, and 2
                    // emits the callback value or clears the cache when it is the NO_VALUE
                    // sentinel; any other ordinal reaches noWhenBranchMatched and the branch
                    // returns null.
                    val ordinal = command.ordinal
                    if (ordinal == 0) {
                        val source = this.payload as SourceFlow
                        // Receiver is cleared before suspending, and the resume path only rethrows
                        // a failure and returns Unit.
                        this.receiver = null
                        this.started = true
                        if (source.collect(collector, this) === suspended) {
                            result = suspended
                        }
                        return result
                    }
                    if (ordinal == 1) {
                        return result
                    }
                    if (ordinal == 2) {
                        if (callback === CoroutineHelpers.NO_VALUE) {
                            collector.resetCache()
                            return result
                        }
                        collector.emitValue(callback)
                        return result
                    }
                    CoroutineLogger.noWhenBranchMatched()
                }
                return null
            }
            8 -> {
                val started = this.started
                val waiter: CoroutineContinuation
                val outcome: Any?
                if (started) {
                    if (!started) {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    waiter = this.receiver as CoroutineContinuation
                    ResultHelpers.throwOnFailure(o)
                    outcome = o
                } else {
                    ResultHelpers.throwOnFailure(o)
                    // The interceptor is taken from the receiver scope's context and combined with
                    // an ElementHolder; a ThreadLocalElement carrying the database's
                    // suspendingTransactionContext is added, and the transaction block then runs
                    // inside that context.
                    val element = (this.receiver as CoroutineScopeHolder).coroutineContext.get(ContextKeys.INTERCEPTOR)
                    val interceptor = element as CoroutineElement
                    val database = this.payload as SuspendingRoomDb
                    val holder = ElementHolder(interceptor)
                    val baseContext = CoroutineHelpers.combine(interceptor as ElementBase, holder)
                    val suspendingTransactionContext = database.suspendingTransactionContext
                    val transactionContext = baseContext.plus(ThreadLocalElement(baseContext, suspendingTransactionContext))
                    waiter = target as ResultWaiter
                    val block = callback as TransactionBlock
                    // The waiter is kept in receiver so it can still be reached after the
                    // suspension.
                    this.receiver = waiter
                    this.started = true
                    outcome = ResultHelpers.withContext(transactionContext, block, this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                // The waiter gets the block's outcome whether it arrived at once or through a
                // resume; a failed result is already thrown by throwOnFailure, so in that case the
                // waiter is not resumed here.
                waiter.resumeWith(outcome)
                return result
            }
            9 -> {
                val scope = target as GestureScope
                val started = this.started
                if (started) {
                    if (started) {
                        ResultHelpers.throwOnFailure(o)
                    } else {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        result = null
                    }
                } else {
                    ResultHelpers.throwOnFailure(o)
                    val coroutineScopeHolder = this.receiver as CoroutineScopeHolder
                    // The gesture scope is wrapped and run through runWithScope together with the
                    // scope, listener and handler, and the branch returns either the marker or
                    // Unit.
                    val wrapper = ScopeWrapper(scope)
                    val block = CallbackBlock(coroutineScopeHolder, wrapper, callback as FutureListener, this.payload as Handler2, null)
                    this.started = true
                    if (CoroutineHelpers.runWithScope(scope, block, this) === suspended) {
                        result = suspended
                    }
                }
                return result
            }
            else -> {
                val lifecycleObserverHolder = callback as LifecycleObserverHolder
                val lifecycleOwnerHolder = target as LifecycleOwnerHolder
                val foregroundInfoHolder = this.payload as ForegroundInfoHolder
                val started = this.started
                if (started) {
                    if (!started) {
                        CoroutineLogger.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultHelpers.throwOnFailure(o)
                    } catch (e: Throwable) {
                        lifecycleOwnerHolder.lifecycle.removeObserver(lifecycleObserverHolder)
                        throw e
                    }
                } else {
                    ResultHelpers.throwOnFailure(o)
                    // When the run state holds a value, its started flag is set from the
                    // foreground status before the work begins.
                    val listenableHolder = (this.receiver as WorkerRunState).value as ListenableHolder?
                    if (listenableHolder != null) {
                        listenableHolder.started = CoroutineBuilders.toFlag(foregroundInfoHolder.status)
                    }
                    // A throw at any point removes the observer before it propagates, and normal
                    // completion removes it at the end of the branch; while suspended the observer
                    // stays registered until the resume.
                    try {
                        this.started = true
                        val resumeBlock = ResumeBlock(foregroundInfoHolder, null)
                        val dispatcher = DispatcherProvider.fromContext(context)
                        // The TaskBlock with kind 4 runs inside the holder's workContext, using a
                        // dispatcher taken from this coroutine's own context.
                        var outcome = ResultHelpers.withContext(foregroundInfoHolder.workContext, TaskBlock(foregroundInfoHolder, resumeBlock, dispatcher, null, 4.toByte()), this)
                        // Any non-suspended outcome is replaced by Unit, so the check below only
                        // separates the suspended marker from completion.
                        if (outcome !== suspended) {
                            outcome = result
                        }
                        if ((if (outcome !== suspended) result else outcome) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        lifecycleOwnerHolder.lifecycle.removeObserver(lifecycleObserverHolder)
                        throw e
                    }
                }
                lifecycleOwnerHolder.lifecycle.removeObserver(lifecycleObserverHolder)
                return result
            }
        }
    }
}
