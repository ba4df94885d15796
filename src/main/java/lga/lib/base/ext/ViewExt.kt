/*
 * Renders a view into a new bitmap and reads a view's size, measuring it when no layout size
 * exists yet.
 */
package lga.lib.base.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Size
import android.view.View

val View.bitmap: Bitmap
    get() {
        // createBitmap throws when width or height is zero, so the view must already be laid out.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).run {
            draw(this)
            save()
        }
        return bitmap
    }

val View.viewSize: Size
    get() {
        var size = Size(this.width, this.height)
        // The fallback runs only when both sides are zero or less. measure(0, 0) passes
        // UNSPECIFIED specs, so the view reports the size it wants.
        if (size.width <= 0 && size.height <= 0) {
            // 使用 measure 方法触发 view 的测量动作
            measure(0, 0)
            size = Size(measuredWidth, measuredHeight)
        }
        return size
    }
