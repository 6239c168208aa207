package com.quarolio.kiosk.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Reads and drives the Compose content of an activity through its semantics, as a user would. */
class ComposeDriver(private val activity: Activity) {
    /**
     * Runs the main looper for [ms], then lays the content out as a frame would: Robolectric draws
     * no frames, and Compose lays out changed content (lazy list items, for one) on draw.
     */
    fun settle(ms: Long = 200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        roots().forEach { it.measureAndLayoutForTest() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun root(v: View): ViewRootForTest? {
        if (v is ViewRootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) root(v.getChildAt(i))?.let { return it }
        return null
    }

    /** The activity's content, then that of each dialog shown over it (a Compose Dialog is a window of its own). */
    private fun roots(): List<ViewRootForTest> {
        val windows = listOf(activity.window) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!! }
        return windows.mapNotNull { root(it.decorView) }
    }

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun textOf(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    fun texts(): List<String> = nodes().mapNotNull(::textOf)

    private fun clickable(text: String) = nodes().filter { textOf(it) == text }.firstNotNullOfOrNull { node ->
        generateSequence(node) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
    } ?: error("nothing clickable with \"$text\" in ${texts()}")

    /** Clicks the nearest clickable node that holds [text] (itself or an ancestor). */
    fun click(text: String) {
        clickable(text).config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Long-presses the nearest node that holds [text] and takes a long click. */
    fun longClick(text: String) {
        val target = nodes().filter { textOf(it) == text }.firstNotNullOfOrNull { node ->
            generateSequence(node) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnLongClick) != null }
        } ?: error("nothing long-clickable with \"$text\" in ${texts()}")
        target.config[SemanticsActions.OnLongClick].action!!.invoke()
        settle()
    }

    /** Where the clickable node that holds [text] is laid out, in the window. */
    fun bounds(text: String) = clickable(text).boundsInRoot

    /** Whether the clickable node that holds [text] is enabled. */
    fun enabled(text: String) = clickable(text).config.getOrNull(SemanticsProperties.Disabled) == null

    /** Lets the main looper and background work run until [done] holds, for up to [ms]. */
    fun waitFor(ms: Long = 5_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) { settle(50); Thread.sleep(20) }
    }
}
