/*
 * A single Handler2 whose invoke runs one of several behaviours chosen by the kind code, casting
 * both its argument and the receiver bound through BoundReference to the types that behaviour
 * needs. The behaviours are: updating a clickable node's press state, forwarding signals, errors
 * or handlers to their targets, routing a list of events, broadcasting table invalidations to
 * observers, reordering and pruning a queue of camera requests, launching a task for a position,
 * and turning a key event into text input or an editing command. Every case except the key-event
 * one returns UnitValue.INSTANCE. The key-event case returns a Boolean telling whether the event
 * was handled.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The receiver used by every case is the object bound through the BoundReference constructor, so
 * its runtime type must match the cast in the case selected by kind.
 */
public final class DispatchFunction extends BoundReference implements Handler2 {
    // Selects which bound function this instance forwards to.
    public final byte kind;

    /**
     * Passes the reference metadata to BoundReference unchanged and only records kind; a receiver
     * of the wrong type is not caught here but fails with ClassCastException on the first invoke.
     */
    public DispatchFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, byte kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    /**
     * The argument's type depends on kind: kind 0 takes a Boolean, kind 3 a List of events, kind 4
     * a Set of table ids, kind 6 a mutable List of camera requests, and any kind not listed,
     * including negative values, a KeyEventWrapper.
     */
    @Override
    public final Object invoke(Object o) {
        byte kind = this.kind;
        // Returned by all cases except the default one, which returns whether the key event was
        // handled.
        UnitValue unit = UnitValue.INSTANCE;
        switch (kind) {
            case 0:
                {
                    // Unboxing means a null argument throws NullPointerException before any state
                    // is touched.
                    boolean enabled = (Boolean) o;
                    ClickableNode node = (ClickableNode) this.receiver;
                    PressSet keyPresses = node.keyPresses;
                    // When enabled, only onActivated runs; the tracked presses and
                    // pressInteraction are left as they are.
                    if (enabled) {
                        node.onActivated();
                    } else {
                        // Tasks are launched only when an interaction source exists, but the press
                        // set and the current press are cleared in both branches below.
                        if (node.interactionSource != null) {
                            Object[] elements = keyPresses.elements;
                            long[] metadata = keyPresses.metadata;
                            // Groups run from 0 to length - 2, so the last metadata word is never
                            // scanned as a group; a one-word array gives lastGroup -1 and skips
                            // the scan entirely.
                            int lastGroup = metadata.length - 2;
                            // Visit every occupied slot of the open-addressed set; a metadata byte below 0x80 marks a full slot.
                            if (lastGroup >= 0) {
                                int group = 0;
                                while (true) {
                                    long slots = metadata[group];
                                    // Skips a word whose eight bytes are all empty markers (high
                                    // bit set, low bit clear); the negative literal equals
                                    // 0x8080808080808080L, so the test is true as soon as one byte
                                    // differs from that pattern.
                                    if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                                        // Gives 8 slots for every group before the last and 7 for
                                        // the last: with lastGroup 2, groups 0 and 1 give a
                                        // non-negative ~(group - lastGroup), which shifts to 0,
                                        // while group 2 gives ~0 = -1, which shifts to 1.
                                        int count = 8 - (~(group - lastGroup) >>> 31);
                                        for (int slot = 0; slot < count; slot++) {
                                            // Only the low byte is tested; the shift below moves
                                            // the next slot's byte down after each pass.
                                            if ((slots & 0xffL) < 128L) {
                                                // Slot index is group * 8 + slot, so group 1, slot 3
                                                // reads elements[11].
                                                PressInteraction press = (PressInteraction) elements[(group << 3) + slot];
                                                // One ClickableTask with mode 0 is launched on the
                                                // node's scope for each tracked press.
                                                SharedUtils.launch(node.getScope(), null, null, new ClickableTask(node, press, null, (byte) 0),
                                                        3);
                                            }
                                            slots >>= 8;
                                        }
                                        // Only the last group has count 7, so this ends the scan
                                        // after it even when the word was not skipped.
                                        if (count != 8) {
                                            break;
                                        }
                                    }
                                    if (group == lastGroup) {
                                        break;
                                    }
                                    group++;
                                }
                            }
                            // The node's current press is handled apart from the set, with a
                            // ClickableTask in mode 1.
                            PressInteraction current = node.pressInteraction;
                            if (current != null) {
                                SharedUtils.launch(node.getScope(), null, null, new ClickableTask(node, current, null, (byte) 1), 3);
                            }
                        }
                        // Clearing comes after the scan because the scan reads its presses from
                        // this same set; the launched tasks already hold their press objects.
                        keyPresses.clear();
                        node.pressInteraction = null;
                    }
                    return unit;
                }
            // Cases 1 and 2 behave identically, forwarding the Signal to the receiver's accept.
            case 1:
                {
                    Signal signal = (Signal) o;
                    ((SignalSink) this.receiver).accept(signal);
                    return unit;
                }
            case 2:
                {
                    Signal signal = (Signal) o;
                    ((SignalSink) this.receiver).accept(signal);
                    return unit;
                }
            case 3:
                {
                    List list = (List) o;
                    EventProcessor processor = (EventProcessor) this.receiver;
                    // Events are handled in list order: a DirectEvent's value is processed
                    // synchronously, an AsyncEvent gets an AsyncTask launched with
                    // LaunchStart.UNDISPATCHED on the processor's scope, and any other event type
                    // is ignored.
                    for (Event event : (List<Event>) list) {
                        if (event instanceof DirectEvent) {
                            processor.handle(((DirectEvent) event).value);
                            continue;
                        }
                        if (event instanceof AsyncEvent) {
                            Scope scope = processor.scope;
                            AsyncTask task = new AsyncTask((AsyncEvent) event, null, (byte) 2);
                            SharedUtils.launch(scope, null, LaunchStart.UNDISPATCHED, task, 1);
                        }
                    }
                    return unit;
                }
            case 4:
                {
                    Set set = (Set) o;
                    ObserverRegistry registry = (ObserverRegistry) this.receiver;
                    // Only the toList call over the observer map runs under the lock; the
                    // broadcast loop below runs on its result after unlock, so no remote call is
                    // made while holding the lock.
                    ReentrantLock lock = registry.lock;
                    lock.lock();
                    Iterable observers;
                    try {
                        observers = CollectionUtils.toList((Iterable) registry.observers.values());
                    } finally {
                        lock.unlock();
                    }
                    for (ObserverWrapper wrapper : (Iterable<ObserverWrapper>) observers) {
                        int[] tableIds = wrapper.tableIds;
                        int length = tableIds.length;
                        Object invalidated = EmptyCollectionSet.INSTANCE;
                        // Builds the set of this observer's table names whose ids appear in the
                        // argument set: no ids leaves the empty set, one id reuses singleTableSet,
                        // and more ids collect names by matching position, e.g. tableIds [4, 7]
                        // with tableNames [a, b] and set {7} gives {b}.
                        if (length != 0) {
                            if (length != 1) {
                                SetAccumulator builder = new SetAccumulator();
                                int index = 0;
                                for (int tableId : tableIds) {
                                    // index pairs tableIds[index] with tableNames[index], so both
                                    // arrays must have the same order and at least the same
                                    // length.
                                    int next = index + 1;
                                    // The int is boxed to Integer for the lookup, so the set must
                                    // hold Integer ids for a match.
                                    if (set.contains(tableId)) {
                                        builder.add(wrapper.tableNames[index]);
                                    }
                                    index = next;
                                }
                                invalidated = SetAccumulators.build(builder);
                            } else if (set.contains(tableIds[0])) {
                                invalidated = wrapper.singleTableSet;
                            }
                        }
                        // Observers with nothing invalidated get no broadcast.
                        if (!((Collection) invalidated).isEmpty()) {
                            ClientObserver observer = wrapper.observer;
                            InvalidationClient client = (InvalidationClient) observer.client;
                            // A stopped client is skipped, and the loop continues with the next
                            // observer.
                            if (client.stopped.get()) {
                                continue;
                            }
                            try {
                                InvalidationService service = client.service;
                                // With no service bound, the invalidation for this client is
                                // dropped without a log entry.
                                if (service != null) {
                                    // Sends the client id with the invalidated table names as a
                                    // String array.
                                    service.broadcastInvalidation(client.clientId, (String[]) ((Collection) invalidated).toArray(new String[0]));
                                }
                            } catch (RemoteException e) {
                                // A RemoteException is logged, and the loop continues with the
                                // remaining observers.
                                io.sentry.android.core.p0.k("ROOM", "Cannot broadcast invalidation", e);
                            }
                        }
                    }
                    return unit;
                }
            case 5:
                {
                    Throwable e = (Throwable) o;
                    ((ErrorSink) this.receiver).report(e);
                    return unit;
                }
            case 6:
                {
                    // The list is reordered and shrunk in place, so it must be mutable; the caller
                    // sees the pruned queue afterwards.
                    List list = (List) o;
                    ArrayList priority = new ArrayList<>();
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Object item;
                        Object current = item = iterator.next();
                        if (item instanceof PriorityRequest) {
                            priority.add(current);
                        }
                    }
                    // Move priority requests to the front, keeping their order.
                    list.removeAll(priority);
                    List ordered;
                    // Each request is inserted at index 0 below, which reverses order, so two or
                    // more are reversed first: [A, B, C] becomes [C, B, A], and inserting C, then
                    // B, then A at the front leaves [A, B, C, ...].
                    if (priority.size() <= 1) {
                        ordered = CollectionUtils.toList(priority);
                    } else {
                        ordered = CollectionUtils.toMutableList(priority);
                        Collections.reverse(ordered);
                    }
                    for (CameraRequest request : (List<CameraRequest>) ordered) {
                        list.add(0, request);
                    }
                    // Walks backward from the end to find the last BarrierRequest; after
                    // previous(), nextIndex() is the index of the element just returned, and -1
                    // means no barrier.
                    ListIterator backward = list.listIterator(list.size());
                    int barrierIndex;
                    while (true) {
                        if (!backward.hasPrevious()) {
                            barrierIndex = -1;
                            break;
                        }
                        if (backward.previous() instanceof BarrierRequest) {
                            barrierIndex = backward.nextIndex();
                            break;
                        }
                    }
                    // Everything queued before the last barrier is dropped.
                    if (barrierIndex > 0) {
                        // barrierIndex 0 means the barrier is already first, so nothing is
                        // dropped; the barrier is read before the removals, which never reach it.
                        Object item = list.get(barrierIndex);
                        BarrierRequest barrier = (BarrierRequest) item;
                        // Each pass removes the current head, so after barrierIndex removals the
                        // barrier sits at index 0: in [A, Bar1, B, Bar2, C] the barrier index is
                        // 3, and A, Bar1 and B are dropped.
                        for (int index = 0; index < barrierIndex; index++) {
                            CameraRequest request = (CameraRequest) list.remove(0);
                            RequestHandle handle;
                            if (request instanceof KeyedRequest) {
                                handle = ((KeyedRequest) request).handle;
                            } else if (request instanceof BarrierRequest) {
                                handle = ((BarrierRequest) request).handle;
                            } else {
                                handle = null;
                            }
                            if (handle != null) {
                                // The dropped request's handle, including that of an earlier
                                // barrier, gets a CompletionAction registered on the surviving
                                // barrier's handle.
                                barrier.handle.invokeOnCompletion(new CompletionAction(handle, (byte) 12));
                            }
                            // Dropped GroupRequests also have their target finished with null.
                            if (request instanceof GroupRequest) {
                                ((GroupRequest) request).target.finish(null);
                            }
                        }
                    }
                    // Holds indices of requests superseded by a later one; the list is not changed
                    // during this pass, so the iterator and the indexed lookups stay consistent,
                    // and removal waits until after the loop.
                    Set pruned = new LinkedHashSet<>();
                    Iterator requests = list.iterator();
                    int index = 0;
                    while (requests.hasNext()) {
                        int next = index + 1;
                        CameraRequest request = (CameraRequest) requests.next();
                        Integer prunedBy;
                        // prunedBy ends as the index of the first later request that supersedes
                        // this one, or null when none does, or when the request is neither a group
                        // nor keyed.
                        search: {
                            if (request instanceof GroupRequest) {
                                GroupRequest group = (GroupRequest) request;
                                String id = group.target.id;
                                List relatedIds = group.relatedIds;
                                // A group's identity is its target id plus its related ids,
                                // gathered into a set of RequestIds.
                                Set ids = CollectionUtils.toSet(CollectionUtils.plus(new RequestId(id), relatedIds));
                                int size = list.size();
                                for (int later = next; later < size; later++) {
                                    CameraRequest other = (CameraRequest) list.get(later);
                                    boolean contains;
                                    // A later KeyedRequest supersedes the group if its key is
                                    // among the group's ids; a later GroupRequest does so if it
                                    // has the same target id or exactly the same id set, e.g. ids
                                    // {a, b} are pruned by a later keyed b or by a later group
                                    // targeting a.
                                    if (other instanceof KeyedRequest) {
                                        String otherKey = ((KeyedRequest) other).key;
                                        contains = ids.contains(new RequestId(otherKey));
                                    } else if (other instanceof GroupRequest) {
                                        GroupRequest otherGroup = (GroupRequest) other;
                                        String otherId = otherGroup.target.id;
                                        List otherRelatedIds = otherGroup.relatedIds;
                                        Set otherIds = CollectionUtils.toSet(CollectionUtils.plus(new RequestId(otherId), otherRelatedIds));
                                        if (Checks.areEqual(id, otherId) || ids.equals(otherIds)) {
                                            contains = true;
                                        } else {
                                            contains = false;
                                        }
                                    } else {
                                        contains = false;
                                    }
                                    if (contains) {
                                        prunedBy = later;
                                        break search;
                                    }
                                }
                            } else if (request instanceof KeyedRequest) {
                                // A KeyedRequest is superseded only by a later KeyedRequest with
                                // an equal key; later groups never prune it.
                                int size = list.size();
                                for (int later = next; later < size; later++) {
                                    CameraRequest other = (CameraRequest) list.get(later);
                                    if (other instanceof KeyedRequest && Checks.areEqual(((KeyedRequest) other).key, ((KeyedRequest) request).key)) {
                                        prunedBy = later;
                                        break search;
                                    }
                                }
                            }
                            prunedBy = null;
                        }
                        if (prunedBy != null) {
                            CameraRequest other = (CameraRequest) list.get(prunedBy);
                            Log.d("CXCP", request + " is pruned by " + other);
                            pruned.add(index);
                            // Only a keyed request pruned by a keyed request gets a
                            // CompletionAction tying it to the later request's handle; other
                            // prunings register nothing.
                            if (request instanceof KeyedRequest && other instanceof KeyedRequest) {
                                ((KeyedRequest) other).handle.invokeOnCompletion(new CompletionAction((KeyedRequest) request, (byte) 13));
                            }
                        }
                        index = next;
                    }
                    ArrayList removed = new ArrayList<>();
                    // Indices are removed in ascending order, and each earlier removal shifts
                    // later items left by one, so the count already removed is subtracted: pruned
                    // {1, 3} removes index 1, then index 3 - 1 = 2.
                    for (Number number : (List<Number>) CollectionUtils.sorted(pruned)) {
                        removed.add(list.remove(number.intValue() - removed.size()));
                    }
                    // Groups are finished only after every pruned request has been taken out of
                    // the list.
                    for (CameraRequest request : (ArrayList<CameraRequest>) removed) {
                        if (request instanceof GroupRequest) {
                            ((GroupRequest) request).target.finish(null);
                        }
                    }
                    return unit;
                }
            case 7:
                {
                    long packed = ((Position) o).packed;
                    HandleNode node = (HandleNode) this.receiver;
                    // Reads the node-local service; without one, nothing is launched and the
                    // position is ignored.
                    LocalService service = (LocalService) NodeLocals.currentValueOf(node, ServiceLocals.local);
                    if (service != null) {
                        PositionCallback callback = new PositionCallback(node, packed);
                        // Launches a HandleTask on the node's scope carrying the packed position,
                        // the service and a PositionCallback built from the same node and
                        // position.
                        SharedUtils.launch(node.getScope(), null, null, new HandleTask(node, packed, service, callback, null), 3);
                    }
                    return unit;
                }
            case 8:
                {
                    Handler2 handler = (Handler2) o;
                    ((Router) this.receiver).handler.handle(handler);
                    return unit;
                }
            default:
                {
                    KeyEvent keyEvent = ((KeyEventWrapper) o).event;
                    KeyHandler handler = (KeyHandler) this.receiver;
                    SelectionState selectionState = handler.selectionState;
                    boolean editable = handler.editable;
                    TextInput input;
                    // Only key-down events (action 0) whose character is not an ISO control
                    // character can yield text; getUnicodeChar returns 0 for keys with no
                    // character, and 0 counts as a control character.
                    if (keyEvent.getAction() == 0 && !Character.isISOControl(keyEvent.getUnicodeChar())) {
                        DeadKeyCombiner combiner = handler.deadKey;
                        int unicodeChar = keyEvent.getUnicodeChar();
                        Integer codePoint;
                        // The high bit marks a dead key that combines with the next character.
                        if ((0x80000000 & unicodeChar) != 0) {
                            // Only the accent is stored, and this event produces no text; the next
                            // printable key consumes it.
                            combiner.deadKeyCode = unicodeChar & 0x7fffffff;
                            codePoint = null;
                        } else {
                            // A pending dead key is used once and cleared; getDeadChar returns 0
                            // when the pair has no combined form, and then the typed character is
                            // used alone.
                            Integer pendingDeadKey = combiner.deadKeyCode;
                            if (pendingDeadKey != null) {
                                combiner.deadKeyCode = null;
                                int deadChar = KeyCharacterMap.getDeadChar(pendingDeadKey, unicodeChar);
                                Integer combined = deadChar;
                                if (deadChar == 0) {
                                    combined = null;
                                }
                                codePoint = combined != null ? combined.intValue() : unicodeChar;
                            } else {
                                codePoint = unicodeChar;
                            }
                        }
                        if (codePoint != null) {
                            int intValue = codePoint;
                            // A supplementary code point becomes two UTF-16 chars in text.
                            String text = new StringBuilder().appendCodePoint(intValue).toString();
                            input = new TextInput(text, 1);
                        } else {
                            input = null;
                        }
                    } else {
                        input = null;
                    }
                    boolean handled;
                    // Printable input is emitted only when the handler is editable; in a read-only
                    // field it is reported as unhandled, and no command lookup is tried.
                    if (input != null) {
                        if (editable) {
                            handler.emit(Lists.of(input));
                            // The cached selection value is reset after emitting, so it is
                            // recomputed from the new text.
                            selectionState.cachedValue = null;
                            handled = true;
                        } else {
                            handled = false;
                        }
                    } else if (KeyTypes.typeOf(keyEvent) == 2) {
                        // The lookup is layered: the category 9 and 1 line tables first, then
                        // backspace and enter, then the word and paragraph tables, then the base
                        // tables; each later layer runs only when the earlier ones gave null.
                        int modifiers = KeyCategories.categoryOf(keyEvent);
                        int lineStage = MappingMarkers.lineStage;
                        KeyCommand command;
                        if (modifiers == 9) {
                            long key = SharedUtils.keyOf(keyEvent.getKeyCode());
                            if (Keybindings.matches(key, Keybindings.left)) {
                                command = KeyCommand.SELECT_LINE_LEFT;
                            } else if (Keybindings.matches(key, Keybindings.right)) {
                                command = KeyCommand.SELECT_LINE_RIGHT;
                            } else if (Keybindings.matches(key, Keybindings.up)) {
                                command = KeyCommand.SELECT_HOME;
                            } else if (Keybindings.matches(key, Keybindings.down)) {
                                command = KeyCommand.SELECT_END;
                            } else {
                                command = null;
                            }
                        } else if (modifiers == 1) {
                            long key = SharedUtils.keyOf(keyEvent.getKeyCode());
                            if (Keybindings.matches(key, Keybindings.left)) {
                                command = KeyCommand.LINE_LEFT;
                            } else if (Keybindings.matches(key, Keybindings.right)) {
                                command = KeyCommand.LINE_RIGHT;
                            } else if (Keybindings.matches(key, Keybindings.up)) {
                                command = KeyCommand.HOME;
                            } else if (Keybindings.matches(key, Keybindings.down)) {
                                command = KeyCommand.END;
                            } else if (Keybindings.matches(key, Keybindings.backspace)) {
                                command = KeyCommand.DELETE_FROM_LINE_START;
                            } else {
                                command = null;
                            }
                        } else {
                            command = null;
                        }
                        if (command == null) {
                            int editStage = MappingMarkers.editStage;
                            int editModifiers = KeyCategories.categoryOf(keyEvent);
                            long key = SharedUtils.keyOf(keyEvent.getKeyCode());
                            boolean isBackspace = Keybindings.matches(key, Keybindings.backspace);
                            KeyCommand newLine = KeyCommand.NEW_LINE;
                            KeyCommand deletePrevChar = KeyCommand.DELETE_PREV_CHAR;
                            if (isBackspace) {
                                // Backspace maps to DELETE_PREV_CHAR in categories 0, 8 and 12, to
                                // DELETE_PREV_WORD in 2 and 10, and to nothing in any other
                                // category.
                                if (editModifiers != 0 && editModifiers != 8) {
                                    int deleteStage = MappingMarkers.deleteStage;
                                    if (editModifiers != 12) {
                                        if (editModifiers == 2 || editModifiers == 10) {
                                            command = KeyCommand.DELETE_PREV_WORD;
                                        } else {
                                            command = null;
                                        }
                                    } else {
                                        command = deletePrevChar;
                                    }
                                } else {
                                    command = deletePrevChar;
                                }
                            } else if (!Keybindings.matches(key, Keybindings.enter) && !Keybindings.matches(key, Keybindings.numPadEnter)
                                    || editModifiers != 0 && editModifiers != 8 && editModifiers != 2 && editModifiers != 10) {
                                command = null;
                            } else {
                                command = newLine;
                            }
                            if (command == null) {
                                int wordModifiers = KeyCategories.categoryOf(keyEvent);
                                KeyCommand selectLineStart = KeyCommand.SELECT_LINE_START;
                                // This preset matters: when the category 8 base branch sees End it
                                // assigns nothing, so SELECT_LINE_END is what remains; the
                                // category 8 word branch reaches the same command through this
                                // variable.
                                command = KeyCommand.SELECT_LINE_END;
                                KeyCommand wordCommand;
                                if (wordModifiers == 10) {
                                    long wordKey = SharedUtils.keyOf(keyEvent.getKeyCode());
                                    if (Keybindings.matches(wordKey, Keybindings.left) || Keybindings.matches(wordKey, Keybindings.numPadLeft)) {
                                        wordCommand = KeyCommand.SELECT_LEFT_WORD;
                                    } else if (Keybindings.matches(wordKey, Keybindings.right) || Keybindings.matches(wordKey, Keybindings.numPadRight)) {
                                        wordCommand = KeyCommand.SELECT_RIGHT_WORD;
                                    } else if (Keybindings.matches(wordKey, Keybindings.up) || Keybindings.matches(wordKey, Keybindings.numPadUp)) {
                                        wordCommand = KeyCommand.SELECT_PREV_PARAGRAPH;
                                    } else if (Keybindings.matches(wordKey, Keybindings.down) || Keybindings.matches(wordKey, Keybindings.numPadDown)) {
                                        wordCommand = KeyCommand.SELECT_NEXT_PARAGRAPH;
                                    } else {
                                        wordCommand = null;
                                    }
                                } else if (wordModifiers == 2) {
                                    long wordKey = SharedUtils.keyOf(keyEvent.getKeyCode());
                                    if (Keybindings.matches(wordKey, Keybindings.left) || Keybindings.matches(wordKey, Keybindings.numPadLeft)) {
                                        wordCommand = KeyCommand.LEFT_WORD;
                                    } else if (Keybindings.matches(wordKey, Keybindings.right) || Keybindings.matches(wordKey, Keybindings.numPadRight)) {
                                        wordCommand = KeyCommand.RIGHT_WORD;
                                    } else if (Keybindings.matches(wordKey, Keybindings.up) || Keybindings.matches(wordKey, Keybindings.numPadUp)) {
                                        wordCommand = KeyCommand.PREV_PARAGRAPH;
                                    } else if (Keybindings.matches(wordKey, Keybindings.down) || Keybindings.matches(wordKey, Keybindings.numPadDown)) {
                                        wordCommand = KeyCommand.NEXT_PARAGRAPH;
                                    } else if (Keybindings.matches(wordKey, Keybindings.letterH)) {
                                        // In category 2, H acts as backspace and deletes the
                                        // previous character.
                                        wordCommand = deletePrevChar;
                                    } else if (Keybindings.matches(wordKey, Keybindings.forwardDelete)) {
                                        wordCommand = KeyCommand.DELETE_NEXT_WORD;
                                    } else if (Keybindings.matches(wordKey, Keybindings.backslash)) {
                                        wordCommand = KeyCommand.DESELECT;
                                    } else {
                                        wordCommand = null;
                                    }
                                } else if (wordModifiers == 8) {
                                    long wordKey = SharedUtils.keyOf(keyEvent.getKeyCode());
                                    if (Keybindings.matches(wordKey, Keybindings.moveHome) || Keybindings.matches(wordKey, Keybindings.numPadHome)) {
                                        wordCommand = selectLineStart;
                                    } else if (Keybindings.matches(wordKey, Keybindings.moveEnd) || Keybindings.matches(wordKey, Keybindings.numPadEnd)) {
                                        wordCommand = command;
                                    } else {
                                        wordCommand = null;
                                    }
                                } else if (wordModifiers == 1 && Keybindings.matches(SharedUtils.keyOf(keyEvent.getKeyCode()), Keybindings.forwardDelete)) {
                                    wordCommand = KeyCommand.DELETE_TO_LINE_END;
                                } else {
                                    wordCommand = null;
                                }
                                if (wordCommand == null) {
                                    Object delegate = DefaultKeyMapping.INSTANCE.delegate;
                                    int baseModifiers = KeyCategories.categoryOf(keyEvent);
                                    KeyCommand redo = KeyCommand.REDO;
                                    // Category 10 maps only Z, to REDO, in the base tables; Y for
                                    // redo and the other clipboard and undo keys are handled in
                                    // category 2.
                                    if (baseModifiers != 10) {
                                        KeyCommand copy = KeyCommand.COPY;
                                        KeyCommand cut = KeyCommand.CUT;
                                        KeyCommand paste = KeyCommand.PASTE;
                                        if (baseModifiers == 2) {
                                            long baseKey = SharedUtils.keyOf(keyEvent.getKeyCode());
                                            if (Keybindings.matches(baseKey, Keybindings.letterC) || Keybindings.matches(baseKey, Keybindings.insert) || Keybindings.matches(baseKey, Keybindings.numPadInsert)) {
                                                command = copy;
                                            } else if (!Keybindings.matches(baseKey, Keybindings.letterV)) {
                                                if (Keybindings.matches(baseKey, Keybindings.letterX)) {
                                                    command = cut;
                                                } else if (Keybindings.matches(baseKey, Keybindings.letterA)) {
                                                    command = KeyCommand.SELECT_ALL;
                                                } else if (Keybindings.matches(baseKey, Keybindings.letterY)) {
                                                    command = redo;
                                                } else if (Keybindings.matches(baseKey, Keybindings.letterZ)) {
                                                    command = KeyCommand.UNDO;
                                                } else {
                                                    command = null;
                                                }
                                            } else {
                                                command = paste;
                                            }
                                        } else if (baseModifiers == 8) {
                                            long baseKey = SharedUtils.keyOf(keyEvent.getKeyCode());
                                            if (Keybindings.matches(baseKey, Keybindings.left) || Keybindings.matches(baseKey, Keybindings.numPadLeft)) {
                                                command = KeyCommand.SELECT_LEFT_CHAR;
                                            } else if (Keybindings.matches(baseKey, Keybindings.right) || Keybindings.matches(baseKey, Keybindings.numPadRight)) {
                                                command = KeyCommand.SELECT_RIGHT_CHAR;
                                            } else if (Keybindings.matches(baseKey, Keybindings.up) || Keybindings.matches(baseKey, Keybindings.numPadUp)) {
                                                command = KeyCommand.SELECT_UP;
                                            } else if (Keybindings.matches(baseKey, Keybindings.down) || Keybindings.matches(baseKey, Keybindings.numPadDown)) {
                                                command = KeyCommand.SELECT_DOWN;
                                            } else if (Keybindings.matches(baseKey, Keybindings.pageUp) || Keybindings.matches(baseKey, Keybindings.numPadPageUp)) {
                                                command = KeyCommand.SELECT_PAGE_UP;
                                            } else if (Keybindings.matches(baseKey, Keybindings.pageDown) || Keybindings.matches(baseKey, Keybindings.numPadPageDown)) {
                                                command = KeyCommand.SELECT_PAGE_DOWN;
                                            } else if (Keybindings.matches(baseKey, Keybindings.moveHome) || Keybindings.matches(baseKey, Keybindings.numPadHome)) {
                                                command = selectLineStart;
                                            } else if (!Keybindings.matches(baseKey, Keybindings.moveEnd) && !Keybindings.matches(baseKey, Keybindings.numPadEnd)) {
                                                if (!Keybindings.matches(baseKey, Keybindings.insert) && !Keybindings.matches(baseKey, Keybindings.numPadInsert)) {
                                                    command = null;
                                                } else {
                                                    command = paste;
                                                }
                                            }
                                        } else if (baseModifiers != 0) {
                                            command = null;
                                        } else {
                                            long baseKey = SharedUtils.keyOf(keyEvent.getKeyCode());
                                            if (Keybindings.matches(baseKey, Keybindings.left) || Keybindings.matches(baseKey, Keybindings.numPadLeft)) {
                                                command = KeyCommand.LEFT_CHAR;
                                            } else if (Keybindings.matches(baseKey, Keybindings.right) || Keybindings.matches(baseKey, Keybindings.numPadRight)) {
                                                command = KeyCommand.RIGHT_CHAR;
                                            } else if (Keybindings.matches(baseKey, Keybindings.up) || Keybindings.matches(baseKey, Keybindings.numPadUp)) {
                                                command = KeyCommand.UP;
                                            } else if (Keybindings.matches(baseKey, Keybindings.down) || Keybindings.matches(baseKey, Keybindings.numPadDown)) {
                                                command = KeyCommand.DOWN;
                                            } else if (Keybindings.matches(baseKey, Keybindings.center)) {
                                                command = KeyCommand.CENTER;
                                            } else if (Keybindings.matches(baseKey, Keybindings.pageUp) || Keybindings.matches(baseKey, Keybindings.numPadPageUp)) {
                                                command = KeyCommand.PAGE_UP;
                                            } else if (Keybindings.matches(baseKey, Keybindings.pageDown) || Keybindings.matches(baseKey, Keybindings.numPadPageDown)) {
                                                command = KeyCommand.PAGE_DOWN;
                                            } else if (Keybindings.matches(baseKey, Keybindings.moveHome) || Keybindings.matches(baseKey, Keybindings.numPadHome)) {
                                                command = KeyCommand.LINE_START;
                                            } else if (Keybindings.matches(baseKey, Keybindings.moveEnd) || Keybindings.matches(baseKey, Keybindings.numPadEnd)) {
                                                command = KeyCommand.LINE_END;
                                            } else if (Keybindings.matches(baseKey, Keybindings.enter) || Keybindings.matches(baseKey, Keybindings.numPadEnter)) {
                                                command = newLine;
                                            } else if (Keybindings.matches(baseKey, Keybindings.backspace)) {
                                                command = deletePrevChar;
                                            } else if (Keybindings.matches(baseKey, Keybindings.forwardDelete)) {
                                                command = KeyCommand.DELETE_NEXT_CHAR;
                                            } else if (!Keybindings.matches(baseKey, Keybindings.pasteKey)) {
                                                if (Keybindings.matches(baseKey, Keybindings.cutKey)) {
                                                    command = cut;
                                                } else if (Keybindings.matches(baseKey, Keybindings.copyKey)) {
                                                    command = copy;
                                                } else if (Keybindings.matches(baseKey, Keybindings.tab)) {
                                                    command = KeyCommand.TAB;
                                                } else {
                                                    command = null;
                                                }
                                            } else {
                                                command = paste;
                                            }
                                        }
                                    } else if (!Keybindings.matches(SharedUtils.keyOf(keyEvent.getKeyCode()), Keybindings.letterZ)) {
                                        command = null;
                                    } else {
                                        command = redo;
                                    }
                                } else {
                                    command = wordCommand;
                                }
                            }
                        }
                        // A command that edits text runs only when the handler is editable; for a
                        // read-only field such a command is reported as unhandled.
                        if (command != null && (!command.editsText || editable)) {
                            // Starts true and is passed to the CommandBlock, which can change it;
                            // its final value becomes the result.
                            BooleanHolder consumed = new BooleanHolder();
                            consumed.value = true;
                            CommandBlock block = new CommandBlock(command, handler, consumed, (byte) 18);
                            TextValue value;
                            // The command is applied to a PreparedSelection built from the current
                            // value, offset mapping, layout and selection state, not to the
                            // handler's value directly.
                            PreparedSelection prepared = new PreparedSelection(value = handler.value, handler.offsetMapping, handler.textState.getLayout(), selectionState);
                            block.invoke(prepared);
                            boolean sameSelection = TextRanges.equal(prepared.selection, value.selection);
                            RichText text = prepared.text;
                            // onValueChange fires only when the command changed the selection or
                            // the text, with a copy of the old value carrying the new text and
                            // selection.
                            if (!sameSelection || !Checks.areEqual(text, value.text)) {
                                handler.onValueChange.invoke(TextValue.copy(value, text, prepared.selection, 4));
                            }
                            // Set after every command that runs, even one that leaves the value
                            // unchanged.
                            handler.history.forceNext = true;
                            handled = consumed.value;
                        } else {
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                    // Boxed to Boolean; false means the event was not used and can be handled
                    // elsewhere.
                    return handled;
                }
        }
    }
}
