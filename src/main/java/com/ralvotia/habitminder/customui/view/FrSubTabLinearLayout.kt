/*
 * Builds a row of equal-width text tabs from a list of labels and draws a rounded background
 * behind each one, plus a coloured highlight under the selected tab. On the first draw after
 * populateTabs, the highlight edges leftSelection and rightSelection are taken from the child at
 * selPosition. After that, each tap slides the highlight with a 150 ms animation that calls
 * invalidate() on every frame. The tab colours are reset when a slide starts and restored on the
 * tapped tab when it ends. The optional TabClickListener is told about the tap at once, with the
 * label kept in the view's tag.
 */
package com.ralvotia.habitminder.customui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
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
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R

class FrSubTabLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    /**
     * Pixel x-edges of the highlight. They are seeded from the selected child's bounds in onDraw
     * and then moved by the tap animation.
     */
    var leftSelection: Float = 0.toFloat()
    var rightSelection: Float = 0.toFloat()
    /**
     * Index of the tab drawn as selected at first. It must name an existing child while tabs
     * exist, because onDraw reads its height.
     */
    var selPosition: Int = 0
    var tabChildCount = 0
    lateinit var tabClickListener: TabClickListener

    @ColorInt
    var progressColor: Int
    @ColorInt
    var progressBackgroundColor: Int
    private val attributes: TypedArray

    var cornerRadius: Float = 20.toFloat()
    /**
     * False until onDraw has copied the selected child's bounds into the highlight edges.
     * populateTabs clears it so that new tabs seed it again.
     */
    var populate = false
    /**
     * When true, the selected tab's text is white instead of the resource colour.
     */
    var frequencyActivity = false
    var viewCache: MutableMap<Int, View?> = LinkedHashMap()
    /**
     * The slide now running, kept so that a new tap can cancel it first.
     */
    private var slideAnimator: ValueAnimator? = null



    init {
        attributes = context.obtainStyledAttributes(attrs, R.styleable.FrSubTabLinearLayout, defStyle, defStyle)
        progressBackgroundColor = context.resources.getColor(R.color.cell_bg)
        progressColor = attributes.getColor(1, context.resources.getColor(R.color.progressColor))
        selPosition = 1
        cornerRadius = 20F

        attributes?.recycle()
        // A LinearLayout skips onDraw by default, and that would hide the tab backgrounds and the
        // highlight.
        setWillNotDraw(false)
        cornerRadius = context.resources.getDimension(R.dimen._5sdp)
    }
    @SuppressLint("InflateParams")
    fun populateTabs(data: ArrayList<String>) {
        if(childCount > 0) {
            removeAllViews()
        }
        populate = false
        val inflater = (context.getSystemService("layout_inflater") as LayoutInflater)
        var i = 0
        // resetTextColors and onDraw go by this count, so children must be only these tabs.
        tabChildCount = data.size
      while (i<data.size){
          val tabView = inflater.inflate(R.layout.view_sliding_textview, null) as AppCompatTextView
          tabView.text = "" + data[i]
          tabView.tag = "" + data[i]
          if(selPosition == i){
              try {
                  if(frequencyActivity){
                      tabView.setTextColor(Color.WHITE)
                  }else{
                      tabView.setTextColor(context.resources.getColor(R.color.tab_selected_Color))
                  }

              } catch (e: Exception) {
              }
          }else{
              tabView.setTextColor(Color.GRAY)
          }
          tabView.setOnClickListener { view ->
              val newPosition: Float = view.left.toFloat()
              var differ: Float = view.right.toFloat()

              val curentPosition: Float = leftSelection
              // Moving right keeps the current highlight width; otherwise it takes the tapped
              // tab's width. With equal-weight tabs the two are the same.
              if (newPosition > curentPosition) {
                  differ = rightSelection - curentPosition
              } else {
                  differ = view.right.toFloat() - view.left.toFloat()
              }

              // Cancelling sets the old slide's cancelled flag, so its tab is not coloured as
              // selected.
              slideAnimator?.cancel()
              val animator = ValueAnimator.ofFloat(curentPosition, newPosition)
              slideAnimator = animator
              animator.addListener(object : Animator.AnimatorListener {
                  private var cancelled = false
                  override fun onAnimationRepeat(animator: Animator) {}
                  override fun onAnimationEnd(animator: Animator) {
                      if (cancelled) return
                      try {
                          val color = if (frequencyActivity) Color.WHITE else context.resources.getColor(R.color.tab_selected_Color)
                          tabView.setTextColor(color)
                      } catch (e: Exception) {
                      }
                  }
                  override fun onAnimationCancel(animator: Animator) {
                      cancelled = true
                  }
                  override fun onAnimationStart(animator: Animator) {
                      // Greys every tab for the length of the slide.
                      resetTextColors()
                  }
              })
              animator.addUpdateListener { valueAnimator ->
                  leftSelection = valueAnimator.animatedValue as Float
                  rightSelection = leftSelection +differ
                  invalidate()}
              animator.duration = 150
              animator.interpolator = LinearInterpolator()
              animator?.start()
              // The listener is optional and fires at the tap, not when the slide ends.
              if(::tabClickListener.isInitialized)
              {
                  tabClickListener.onTabSelected(""+view.tag, tabView)
              }
          }
          addView(tabView)
          val layoutParams: LinearLayout.LayoutParams = tabView.layoutParams as LinearLayout.LayoutParams
          // Zero width with weight 1 shares the row equally among the tabs, less the 20 px
          // margins.
          layoutParams.width = 0
          layoutParams.weight = 1f
          layoutParams.height = LayoutParams.MATCH_PARENT

          layoutParams.leftMargin =20

          if(i<data.size){
              layoutParams.rightMargin = 20
          }
          layoutParams.bottomMargin =20

          tabView.gravity = Gravity.CENTER
          i++
      }
        // Forces a redraw so that onDraw seeds the highlight for the new tabs.
        invalidate()
    }

    public fun resetTextColors(){
       val childCount = tabChildCount
        if(childCount>0){
            var i =0
            while (i<childCount){
                // Assumes each child is an inflated AppCompatTextView.
                var childAt =getChildAt(i) as AppCompatTextView
                childAt.setTextColor(Color.GRAY)
                i++
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = tabChildCount
        if(count>0){
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isDither = true
            paint.color = progressBackgroundColor
            var i = 0
            while (i<count){
                val childAt = getChildAt(i)
                val left = childAt.left
                val right = childAt.right
                paint.color = progressBackgroundColor
                // Background pill for each tab, from its left to its right edge and full child
                // height.
                canvas.drawRoundRect(
                    left.toFloat(),
                    0f,
                    right.toFloat(),
                    getChildAt(i).height.toFloat(),
                    cornerRadius,
                    cornerRadius,
                    paint
                )
                if (!populate&&selPosition == i)
                {
                    populate = true
                    leftSelection = left.toFloat()
                    rightSelection = right.toFloat()
                }
                i++
            }
            paint.color = progressColor

            // The highlight is drawn last so that it covers the background of the tab under it.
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
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        )
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    public interface TabClickListener{
       public fun onTabSelected(tag :String,tabView :AppCompatTextView)
    }

}
