/*
 * Builds a row of up to four child views (a main title, a subtitle, a value text and an indicator
 * image) from an inflated layout, styled by XML attributes read once in init. Init reads every
 * attribute first and recycles the array. It then inflates the layout into this ConstraintLayout,
 * looks up the four children by id, pushes the values through the public setters, and ends with
 * setMode to choose which of sub, value and indicator are shown. All touches are consumed and
 * turned into click and long-click callbacks by a GestureDetector.
 */
package lga.lib.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

import lga.lib.base.R
import lga.lib.base.ext.unsafeLazy
import lga.lib.base.listener.FullGestureListener

/**
 * 此类描述的是 一个主标题 一个副标题 一个后面的值 一个后面的指示图标
 */

class SuperTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Limits setMode's argument to the seven constants for lint checks; with SOURCE retention it
     * has no effect at run time.
     */
    @IntDef(INDICATOR, VALUE, SUB, VALUE_INDICATOR, SUB_VALUE, SUB_INDICATOR, ALL)
    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Mode

    companion object {
        /**
         * setMode compares these values whole and does not test them bit by bit. SUB or VALUE
         * gives 0b00011, which is VALUE_INDICATOR, while a subtitle with a value is SUB_VALUE,
         * 0b00100.
         */
        const val INDICATOR = 0b00000
        const val VALUE = 0b00001
        const val SUB = 0b00010
        const val VALUE_INDICATOR = 0b00011
        const val SUB_VALUE = 0b00100
        const val SUB_INDICATOR = 0b00101
        const val ALL = 0b00110
    }

    private val DEF_LAYOUT_ID = R.layout.view_super_text
    /**
     * Converted from 16sp to pixels with the screen density, e.g. 32px at density 2.0; the value
     * text shares this default. These fields are declared above init, so they are already set when
     * init reads them.
     */
    private val DEF_TEXT_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, context.resources.displayMetrics)
    private val DEF_TEXT_COLOR = Color.parseColor("#FF333333")
    private val DEF_SUB_TEXT_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, context.resources.displayMetrics)
    private val DEF_SUB_TEXT_COLOR = Color.parseColor("#FF888888")
    private val DEF_INDICATOR_TINT = Color.parseColor("#FF333333")

    /**
     * Assigned in init from the inflated layout; any layout given through the layout attribute
     * needs children with ids main, sub, value and indicator of these types.
     */
    var main: TextView
    var sub: TextView
    var value: TextView
    var indicator: ImageView

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView)

        // If no mode is given this is INDICATOR, so the indicator is shown by default.
        val mode = array.getInt(R.styleable.SuperTextView_mode, INDICATOR)
        // A custom layout from the layout attribute replaces view_super_text here and must hold
        // the four ids looked up below.
        val layoutId = array.getResourceId(R.styleable.SuperTextView_layout, DEF_LAYOUT_ID)

        val text = array.getString(R.styleable.SuperTextView_text)
        // getDimension returns pixels, so the sizes are later applied with COMPLEX_UNIT_PX, not
        // sp, to avoid scaling them twice.
        val textSize = array.getDimension(R.styleable.SuperTextView_textSize, DEF_TEXT_SIZE)
        val textColor = array.getColor(R.styleable.SuperTextView_textColor, DEF_TEXT_COLOR)

        val subText = array.getString(R.styleable.SuperTextView_subtext)
        val subTextSize = array.getDimension(R.styleable.SuperTextView_subtextSize, DEF_SUB_TEXT_SIZE)
        val subTextColor = array.getColor(R.styleable.SuperTextView_subtextColor, DEF_SUB_TEXT_COLOR)

        val valueText = array.getString(R.styleable.SuperTextView_valueText)
        val valueTextSize = array.getDimension(R.styleable.SuperTextView_valueTextSize, DEF_TEXT_SIZE)
        val valueTextColor = array.getColor(R.styleable.SuperTextView_valueTextColor, DEF_TEXT_COLOR)

        val indicatorDrawable = array.getDrawable(R.styleable.SuperTextView_indicator)
        val indicatorTint = array.getColor(R.styleable.SuperTextView_indicatorTint, DEF_INDICATOR_TINT)

        // Every attribute is read into a local before this, since the TypedArray must not be used
        // after it is recycled.
        array.recycle()

        // With attachToRoot true the layout's views become children of this view, and the returned
        // view is this view itself.
        val view = LayoutInflater.from(context)
                .inflate(layoutId, this, true)
        main = view.findViewById(R.id.main)
        sub = view.findViewById(R.id.sub)
        value = view.findViewById(R.id.value)
        indicator = view.findViewById(R.id.indicator)

        // A missing text attribute skips the call and leaves whatever text the layout itself sets;
        // the subtitle and value below work the same way.
        text?.let { setText(text) }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        setTextColor(textColor)

        subText?.let { setSubtext(subText) }
        setSubTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize)
        setSubTextColor(subTextColor)

        valueText?.let { setValueText(valueText) }
        setValueTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize)
        setValueTextColor(valueTextColor)

        // The tint is applied only together with a drawable from the indicator attribute; without
        // one, indicatorTint is read but the layout's own image stays untinted.
        indicatorDrawable?.let { setIndicatorDrawable(it, indicatorTint) }

        // Called last, after all content is set; it changes only sub, value and indicator, never
        // main.
        setMode(mode)
    }

    fun setText(text: CharSequence) {
        this.main.text = text
    }

    fun setText(@StringRes id: Int) {
        this.main.setText(id)
    }

    /**
     * The one-argument size setters take sp, e.g. 14f gives 14sp; the two-argument forms accept
     * any TypedValue unit, as init uses with pixels.
     */
    fun setTextSize(size: Float) {
        this.main.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun setTextSize(unit: Int, size: Float) {
        this.main.setTextSize(unit, size)
    }

    fun setTextColor(@ColorInt color: Int) {
        this.main.setTextColor(color)
    }

    fun setSubtext(text: CharSequence) {
        this.sub.text = text
    }

    fun setSubtext(@StringRes id: Int) {
        this.sub.setText(id)
    }

    fun setSubTextSize(size: Float) {
        this.sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun setSubTextSize(unit: Int, size: Float) {
        this.sub.setTextSize(unit, size)
    }

    fun setSubTextColor(@ColorInt color: Int) {
        this.sub.setTextColor(color)
    }

    fun setValueText(text: CharSequence) {
        this.value.text = text
    }

    fun setValueText(@StringRes id: Int) {
        this.value.setText(id)
    }

    fun setValueTextSize(size: Float) {
        this.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun setValueTextSize(unit: Int, size: Float) {
        this.value.setTextSize(unit, size)
    }

    fun setValueTextColor(@ColorInt color: Int) {
        this.value.setTextColor(color)
    }

    fun setIndicatorResource(@DrawableRes id: Int) {
        this.indicator.setImageResource(id)
    }

    fun setIndicatorDrawable(drawable: Drawable) {
        this.indicator.setImageDrawable(drawable)
    }

    /**
     * The drawable is mutated before it is tinted, so other views that use the same image keep
     * their tint.
     */
    fun setIndicatorDrawable(drawable: Drawable ,@ColorInt tint: Int) {
        DrawableCompat.setTint(drawable.mutate(), tint)
        this.indicator.setImageDrawable(drawable)
    }

    fun setIndicatorTint(@ColorInt tint: Int) {
        // This needs an image on the indicator first, because it tints whatever drawable is
        // currently set, mutated so that other views with the same image keep their tint.
        DrawableCompat.setTint(this.indicator.drawable.mutate(), tint)
    }

    /**
     * Hides the three optional views first and then shows those the mode names, so each call
     * replaces the previous mode instead of adding to it. A value outside the constants matches no
     * branch and leaves all three hidden.
     */
    fun setMode(@Mode mode: Int) {
        with(sub) { this.visibility = GONE }
        with(value) { this.visibility = GONE }
        with(indicator) { this.visibility = GONE }
        when (mode) {
            INDICATOR -> with(indicator) { this.visibility = VISIBLE }
            VALUE -> with(value) { this.visibility = VISIBLE }
            SUB -> with(sub) { this.visibility = VISIBLE }
            VALUE_INDICATOR -> {
                with(value) { this.visibility = VISIBLE }
                with(indicator) { this.visibility = VISIBLE }
            }
            SUB_VALUE -> {
                with(sub) { this.visibility = VISIBLE }
                with(value) { this.visibility = VISIBLE }
            }
            SUB_INDICATOR -> {
                with(sub) { this.visibility = VISIBLE }
                with(indicator) { this.visibility = VISIBLE }
            }
            ALL -> {
                with(sub) { this.visibility = VISIBLE }
                with(value) { this.visibility = VISIBLE }
                with(indicator) { this.visibility = VISIBLE }
            }
        }
    }

    /**
     * Forwards taps to the stored listeners. onSingleTapConfirmed waits until a double tap is
     * ruled out, so a click arrives shortly after the finger lifts; returning true marks the tap
     * as handled.
     */
    private val gestureListener = object : FullGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            mClickListener?.onClick(this@SuperTextView)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            mLongClickListener?.onLongClick(this@SuperTextView)
        }
    }

    // 手势探测器
    private val gestureDetector: GestureDetector by unsafeLazy {
        GestureDetector(context, gestureListener)
    }

    /**
     * Every event goes to the detector and is reported as consumed, so the detector sees each
     * gesture from its first down event, and touches never pass to views behind this one.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }

    private var mClickListener: OnClickListener? = null

    /**
     * Only stores the listener for the gesture listener to call; super is not called, so clicks
     * reach it through onTouchEvent and the detector, not through the view's own click handling.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.mClickListener = l
    }

    private var mLongClickListener: OnLongClickListener? = null

    /**
     * Stored the same way; onLongPress calls it once the detector sees a press held long enough.
     */
    override fun setOnLongClickListener(l: OnLongClickListener?) {
        this.mLongClickListener = l
    }
}
