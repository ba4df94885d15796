/*
 * Moves a ViewPager2 to a page by animating a fake drag over a pixel distance, and turns off
 * over-scroll on its inner RecyclerView.
 */
package lga.lib.base.ext

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import lga.lib.base.listener.SimpleAnimatorListener

/**
 * 通过模拟拖拽（fakeDrag）让 ViewPager2 以指定时长和插值器切换到目标页面.
 */
@JvmOverloads
fun ViewPager2.setCurrentItem(
    item: Int, duration: Long, interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
    pagePxWidth: Int = width,
) {
    var previousValue = 0
    // The distance is one page width per page moved, for example 1080 × (3 − 1) = 2160 when going
    // from page 1 to page 3.
    val pxToDrag: Int = pagePxWidth * (item - currentItem)

    ValueAnimator.ofInt(0, pxToDrag).also { animator ->
        animator.addUpdateListener {
            val currentValue = it.animatedValue as Int
            // Each frame drags only by the change since the last frame, so the steps add up to
            // pxToDrag.
            val currentPxToDrag = (currentValue - previousValue).toFloat()
            // The sign is negated because moving to a later page means dragging the content toward
            // negative x.
            fakeDragBy(-currentPxToDrag)
            previousValue = currentValue
        }

        animator.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                beginFakeDrag()
            }
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                endFakeDrag()
            }
        })

        animator.interpolator = interpolator
        animator.duration = duration
    }.start()
}

/**
 * The first child is taken as the pager's RecyclerView, and the safe cast makes this do nothing
 * otherwise.
 */
fun ViewPager2.setNeverOverScroll() {
    (getChildAt(0) as? RecyclerView)?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
}
