/*
 * Shows a row of equal-width text tabs over rounded cell backgrounds, with a highlight rectangle
 * that slides under the tapped tab. addTabs inflates one text view per label and wires its click
 * handler, and onDraw paints every tab's cell and then the highlight between leftSelection and
 * rightSelection. A click animates those two edges, and each frame's invalidate redraws the
 * highlight; text colors go gray when the slide starts and the clicked tab is recolored when it
 * ends. The first draw after addTabs seeds the edges from the tab at selPosition, and populate
 * records that this seeding is done.
 */
package com.ralvotia.habitminder.customui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R

class FrTabLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    /**
     * Receives the clicked tab's tag, which holds its label text, together with the tab's text
     * view.
     */
    interface TabClickListener {
        fun onTabClick(pos: String, view: AppCompatTextView)
    }

    var progressBackgroundColor: Int
    var progressColor: Int
    /**
     * False until onDraw has copied the selPosition tab's edges into leftSelection and
     * rightSelection.
     */
    var populate = false
    /**
     * Index of the tab highlighted on the first draw. It starts at 1, so with two or more tabs the
     * second one starts highlighted, and onDraw reads the child at this index for the highlight
     * height.
     */
    var selPosition: Int
    /**
     * Pixel edges of the highlight in this layout's coordinates, written by the first draw and
     * then by each animation frame.
     */
    var leftSelection = 0f
    var rightSelection = 0f
    var cornerRadius: Float
    lateinit var tabClickListener: TabClickListener
    var frequencyActivity: Boolean = false
    var tabChildCount = 0
    private var tabAnimator: ValueAnimator? = null
    /**
     * Index 1 of this styleable supplies progressColor, and init recycles the array once it has
     * been read.
     */
    private val styleAttributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FrTabLinearLayout, defStyle, defStyle)
    init {


        progressBackgroundColor = context.resources.getColor(R.color.cell_bg)
        progressColor = styleAttributes.getColor(1, context.resources.getColor(R.color.progressColor))
        selPosition = 1
        cornerRadius = 20f
        styleAttributes.recycle()
        // Layouts skip onDraw by default; this turns it on so the cells and the highlight are
        // painted.
        setWillNotDraw(false)
        cornerRadius = context.resources.getDimension(R.dimen._5sdp)
    }

    fun addTabs(data: ArrayList<String?>) {
        if (childCount > 0) {
            removeAllViews()
        }
        // Cleared so the next draw takes the highlight edges from the new children.
        populate = false
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        tabChildCount = data.size
        for (i in 0 until tabChildCount) {
            val tabView =
                layoutInflater.inflate(R.layout.view_sliding_textview, null) as AppCompatTextView // or error cannot cast resource from xml
            // A null label becomes the text "null". The tag holds the same string, and it is what
            // the click listener receives.
            tabView.text = "" + data[i]
            tabView.tag = "" + data[i]
            if (selPosition == i) {
                try {
                    // An exception from the color lookup is swallowed and leaves the text color
                    // unchanged.
                    if (frequencyActivity){
                        tabView.setTextColor(Color.WHITE)
                    }else{
                        tabView.setTextColor(context.resources.getColor(R.color.tab_selected_Color))
                    }

                } catch (e: Exception) {
                }
            } else {
                tabView.setTextColor(Color.GRAY)
            }
            tabView.setOnClickListener { v: View ->
                // width of the selection while it slides to the clicked tab
                var animationEndValue = 0f
                // Moving right keeps the current highlight width, and moving left takes the
                // clicked tab's width. Example: with the highlight at 100..200, a click on tab
                // 300..420 keeps width 100 and ends at 300..400, while a click on tab 0..120 uses
                // width 120 and ends at 0..120.
                animationEndValue = if (v.left > leftSelection) {
                    rightSelection - leftSelection
                } else {
                    v.right - v.left.toFloat()
                }
                // Stops a slide still in progress so two animators do not write the edges at once;
                // the new slide starts from wherever the edges stopped.
                tabAnimator?.cancel()
                val animator = ValueAnimator.ofFloat(leftSelection, v.left.toFloat())
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Every tab goes gray as the slide begins, and only the clicked tab gets
                        // its color back when the slide ends. A slide cut short by another click
                        // therefore leaves its tab gray.
                        resetTabColors()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        try {
                            if(frequencyActivity){
                                tabView.setTextColor(Color.WHITE)
                            }else{
                                tabView.setTextColor(context.resources.getColor(R.color.tab_selected_Color))
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                animator.addUpdateListener { valueAnimator: ValueAnimator ->
                    leftSelection = valueAnimator.animatedValue as Float
                    rightSelection = valueAnimator.animatedValue as Float + animationEndValue
                    invalidate()
                }
                animator.duration = 150
                animator.interpolator = LinearInterpolator()
                animator.start()
                tabAnimator = animator
                if (tabClickListener != null) {
                    tabClickListener!!.onTabClick("" + v.tag, tabView)
                }
            }
            addView(tabView)
            val layoutParams = tabView.layoutParams as LayoutParams
            // Zero width with weight 1 splits the row's width equally among the tabs. The margins
            // are raw pixels.
            layoutParams.width = 0
            layoutParams.weight = 1f
            layoutParams.height = LayoutParams.MATCH_PARENT
            layoutParams.leftMargin = 20
            if (i < data.size)
                layoutParams.rightMargin = 20
            layoutParams.bottomMargin = 20
            //Setup layout for every Tab
            tabView.gravity = Gravity.CENTER
        }
        invalidate()
    }

    fun resetTabColors() {
        // Assumes the first tabChildCount children are the tab text views added by addTabs.
        if (tabChildCount>0) {

            for (k in 0 until tabChildCount) { //coloring the tab text
                val tv: AppCompatTextView = getChildAt(k) as AppCompatTextView
                tv.setTextColor(Color.GRAY)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // There is nothing to draw before addTabs has run or when it received an empty list.
        if (tabChildCount <= 0) return
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.color = progressBackgroundColor
        for (i in 0 until tabChildCount) {
            val currentView = getChildAt(i)
            val left = currentView.left
            val right = currentView.right
            paint.color = progressBackgroundColor
            // Each cell spans the child's horizontal bounds from the top down to the child's
            // height, so margins show as gaps between cells.
            canvas.drawRoundRect(
                left.toFloat(),
                0f,
                right.toFloat(),
                getChildAt(i).height.toFloat(),
                cornerRadius,
                cornerRadius,
                paint
            )
            if (!populate) {
                if (selPosition == i) {
                    populate = true
                    leftSelection = left.toFloat()
                    rightSelection = right.toFloat()
                }
            }
        }

        //coloring the tab selection
        paint.color = progressColor
        // Painted after all the cells so the highlight sits above them. The tab text is drawn
        // later, during child dispatch, on top of the highlight.
        canvas.drawRoundRect(
            leftSelection,
            0f,
            rightSelection,
            getChildAt(selPosition).height.toFloat(),
            cornerRadius,
            cornerRadius,
            paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(width, height)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
