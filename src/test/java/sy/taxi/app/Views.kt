package sy.taxi.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** A view and all views below it, in layout order: how tests find what a screen shows. */
fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** Every text a view and its children show, one a line. */
fun texts(v: View) = views(v).filterIsInstance<TextView>().joinToString("\n") { it.text.toString() }
