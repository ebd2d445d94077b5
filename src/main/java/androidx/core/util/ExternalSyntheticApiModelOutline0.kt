/*
 * Wraps two Android framework calls in top-level functions named m, which callers tell apart by
 * their parameter lists.
 */
@file:JvmName("HalfKt\$\$ExternalSyntheticApiModelOutline0")

package androidx.core.util

import android.graphics.ImageDecoder
import android.graphics.Rect
import android.view.DisplayCutout

/**
 * A null argument passes through as null, and a non-null object that is not a header-decoded
 * listener throws ClassCastException.
 */
fun m(o: Any?) = o as ImageDecoder.OnHeaderDecodedListener?

fun m(safeInsets: Rect, boundingRects: List<Rect?>?) = DisplayCutout(safeInsets, boundingRects)
