/*
 * Extends a WebView with tap-to-turn-page scrolling, scroll-state reporting and saving of the
 * scroll position. Every touch goes first to a GestureDetector. On a single tap it computes a
 * target one view height up or down, depending on the half of the screen tapped, and animates
 * scrollY there when autoScroll is set. Drags, back and forward navigation cancel that animation.
 * onScrollChanged forwards scroll deltas to the listener and starts a 50 ms poll on the main
 * thread that decides between idle, scrolling and fling, sharing the isFling and
 * isInterceptSmoothScroll flags with the gesture callbacks.
 */
package lga.lib.base.view

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView
import androidx.annotation.FloatRange
import androidx.annotation.IntDef
import java.util.Timer
import java.util.TimerTask
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.math.abs
import kotlin.properties.Delegates
import lga.lib.base.ext.screenSize
import lga.lib.base.ext.unsafeLazy

/**
 * 自定义WebView
 */
class LGAWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    companion object {

        /**
         * 未滚动
         */
        const val SCROLL_STATE_IDLE = 0

        /**
         * 滚动中
         */
        const val SCROLL_STATE_SCROLLING = 1

        /**
         * 惯性滚动
         */
        const val SCROLL_STATE_FLING = 2

        /**
         * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState.
         */
        const val KEY_SUPER_STATE = "super_state"
        const val KEY_POSITION = "position"
    }

    /**
     * 点点自动滚动
     */
    var autoScroll: Boolean = false


    /**
     * 点点阅读速度，毫秒/像素
     */
    @FloatRange(from = 0.0)
    var velocity: Double = 1.0

    init {
        // Turns off the over-scroll effect at the content edges.
        overScrollMode = OVER_SCROLL_NEVER
    }

    private val smoothScrollAnim by unsafeLazy {
        // Animates scrollY through the view's setter; each tap sets a fresh target with
        // setIntValues before starting.
        ObjectAnimator.ofInt(this, "scrollY", 0)
    }
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // A tap on a link, image or other hit target, or a tap while a page animation runs,
            // stops the animation and marks the tap as intercepted so it does not turn the page.
            if (HitTestResult.UNKNOWN_TYPE != this@LGAWebView.hitTestResult.type || smoothScrollAnim.isRunning) {
                cancelSmoothScroll()
                isInterceptSmoothScroll = true
            }
            // An intercepted tap, also flagged by onDown when the view was still moving, is used
            // up once: the flag clears and default handling runs.
            if (isInterceptSmoothScroll) {
                isInterceptSmoothScroll = false
                return super.onSingleTapConfirmed(e)
            }
            //点击屏幕上半部分向上翻一页，下半部分向下翻一页
            var targetY: Int = 0
            val screenSize = (context as Activity).screenSize
            // Uses raw screen Y against half the activity's screen height. Example: scrollY 3000
            // and height 1500 give target 1500; at scrollY 1000 the target is -500, clamped to 0.
            if (e.rawY < (screenSize.height / 2)) {
                if (this@LGAWebView.isAtTop()) {
                    return super.onSingleTapConfirmed(e)
                }
                targetY = scrollY - height
                if (targetY < 0) {
                    targetY = 0
                }
            } else {
                if (isAtBottom()) {
                    return super.onSingleTapConfirmed(e)
                }
                targetY = height + scrollY
                // Clamps to the last full page: scaled content 5000, height 1500 and scrollY 3000
                // give 4500, clamped to 3500.
                if ((targetY > (scaledContentHeight() - height))) {
                    targetY = (scaledContentHeight() - height).toInt()
                }
            }
            // Without autoScroll the target is computed but nothing moves, yet the tap is still
            // reported as handled.
            if (autoScroll) {
                smoothScrollAnim.run {
                    setIntValues(targetY)
                    // Distance times milliseconds per pixel: 1500 px at velocity 1.0 lasts 1500
                    // ms.
                    duration = (abs(targetY - scrollY) * velocity).toLong()
                    start()
                }
            }
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // The polling then reports SCROLL_STATE_FLING instead of SCROLL_STATE_SCROLLING until
            // the position settles.
            isFling = true
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // A drag takes over from a running page animation.
            if (smoothScrollAnim.isRunning) {
                smoothScrollAnim.cancel()
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        override fun onDown(e: MotionEvent): Boolean {
            // A press while the view is still moving marks the following tap as one that stops the
            // motion rather than turning a page.
            isInterceptSmoothScroll = SCROLL_STATE_IDLE != scrollState
            return super.onDown(e)
        }
    }
    private val gestureDetector by unsafeLazy {
        GestureDetector(context, gestureListener)
    }
    fun isAtTop(): Boolean {
        return scrollY <= 0
    }

    fun isAtBottom(): Boolean {
        return scrollY + height >= scaledContentHeight()
    }

    /**
     * Multiplies contentHeight by the current zoom scale so it can be compared with scrollY and
     * height.
     */
    fun scaledContentHeight(): Float {
        return (contentHeight * scale)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // The detector's result is ignored so WebView still handles scrolling, zooming and clicks
        // itself.
        gestureDetector.onTouchEvent(e)
        return super.onTouchEvent(e)
    }

    override fun goBack() {
        // Stops a page animation so it does not keep scrolling the page being left.
        cancelSmoothScroll()
        super.goBack()
    }

    override fun destroy() {
        // The scroll-state timer's thread ends with the view.
        timer.cancel()
        super.destroy()
    }

    override fun goForward() {
        cancelSmoothScroll()
        super.goForward()
    }

    private fun cancelSmoothScroll() = smoothScrollAnim.takeIf { it.isRunning }?.cancel()

    /**
     * Latest positions from onScrollChanged and those seen at the previous poll; the previous ones
     * start at -1.
     */
    private var mL: Int = 0
    private var mT: Int = 0
    private var mLastL: Int = -1
    private var mLastT: Int = -1
    /**
     * True while a polling task is scheduled, so further scroll changes do not schedule more.
     */
    private var isScrollStateChecking: Boolean = false
    private var isFling: Boolean = false
    private var isInterceptSmoothScroll: Boolean = false
    /**
     * The observable delegate calls the listener only when the state actually changes.
     */
    @ScrollState
    private var scrollState: Int by Delegates.observable(SCROLL_STATE_IDLE) { _, oldState, newState ->
        if (oldState != newState) scrollListener?.run { onScrollStateChanged(this@LGAWebView, newState) }
    }
    private val timer: Timer = Timer()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.run {
            onScrolled(this@LGAWebView, l - oldl, t - oldt)
        }
        mL = l
        mT = t
        // The first change schedules a task every 50 ms that compares the latest position with the
        // one seen at the previous poll.
        if (!isScrollStateChecking) {
            isScrollStateChecking = true
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // The check runs on the main thread, where the positions are written and the
                    // listener expects to be called.
                    mainHandler.post {
                        // No movement for one interval means idle: the flags reset, this task
                        // cancels itself and purge drops it from the timer queue.
                        if (mLastL == mL && mLastT == mT) {
                            isFling = false
                            scrollState = SCROLL_STATE_IDLE
                            isScrollStateChecking = false
                            cancel()
                            timer.purge()
                            return@post
                        }
                        mLastL = mL
                        mLastT = mT
                        scrollState = if (isFling) SCROLL_STATE_FLING else SCROLL_STATE_SCROLLING
                    }
                }
            }, 50, 50)
        }
    }

    private var scrollListener: OnScrollListener? = null
    fun setOnScrollListener(listener: OnScrollListener) {
        scrollListener = listener
    }

    interface OnScrollListener {
        fun onScrollStateChanged(view: LGAWebView, @ScrollState newState: Int)

        fun onScrolled(view: LGAWebView, dx: Int, dy: Int)
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(value = [SCROLL_STATE_IDLE, SCROLL_STATE_SCROLLING, SCROLL_STATE_FLING])
    annotation class ScrollState


    override fun onSaveInstanceState(): Parcelable {
        //把父对象的状态实现数据保存进去
        return Bundle().apply {
            // Wraps WebView's own state with scrollY, so the restore step must unwrap the Bundle
            // before calling super.
            putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
            putInt(KEY_POSITION, scrollY)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        //取出父对象的状态实现
        val bundle = state as Bundle
        // API 33 adds the typed getParcelable; older releases use the untyped form.
        val parcelable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable<Parcelable>(KEY_SUPER_STATE, Parcelable::class.java)
        } else {
            bundle.getParcelable<Parcelable>(KEY_SUPER_STATE)
        }
        // Position 0 is used when the key is absent.
        setScrollY(bundle.getInt(KEY_POSITION, 0))
        super.onRestoreInstanceState(parcelable)
    }
}
