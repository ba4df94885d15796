/*
 * Builds a DividerItemDecoration whose divider is a solid rectangle of the given color, with the
 * given thickness in pixels.
 */
package lga.lib.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * 自定义线条分割
 */
class LineItemDecoration @JvmOverloads constructor(
    context: Context, @ColorInt color: Int = Color.LTGRAY,
    height: Int = 1, orientation: Int = DividerItemDecoration.VERTICAL
) : DividerItemDecoration(context, orientation) {
    init {
        val lineDrawable = ShapeDrawable(RectShape())
        lineDrawable.paint.color = color
        // Both sizes get the thickness, since DividerItemDecoration reads the height for vertical
        // lists and the width for horizontal ones.
        lineDrawable.intrinsicHeight = height
        lineDrawable.intrinsicWidth = height
        setDrawable(lineDrawable)
    }
}
