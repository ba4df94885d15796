/*
 * Converts between dp and pixels using the system display metrics rather than an activity's
 * resources.
 */
package lga.lib.base.ext

import android.content.res.Resources
import android.util.TypedValue

val Int.dp: Int //类似“ 85.dp ”的语法，Int类型的数据可以直接换算出dp单位的像素值，注意是从Int类型访问该dp属性
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()

val Float.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )

/**
 * Rounds half up, so at density 2.0, 301 px gives 150.5 + 0.5 = 151 dp.
 */
val Int.px2dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density + 0.5f).toInt()
