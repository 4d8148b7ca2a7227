/*
 * Lets the user choose a quantity from positions 1 to 100 and returns it in the "datavalue" extra.
 * For "ml" or "L" the picker shows steps of ten with the ml label, and the result is the position
 * times ten. Units ending in "oz" show 1 to 100 with the oz label, and any other unit shows plain
 * numbers. The value listener keeps selectedValue current, and the OK button returns it.
 */
package com.ralvotia.habitminder.activity

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.NumberPicker
import base.HabitActivityBase
import app.ui.styles.ViewIds
import input.MotionHelper
import app.util.UnitConverter.companion as UnitConverter
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.view.HabitTextView

class NumberPickerActivity : HabitActivityBase() {

    private var selectedValue = 0

    /**
     * Turns a scroll motion into a vertical scroll of the picker, negated and scaled; it returns
     * true only when it consumes the event.
     */
    private fun onPickerGenericMotion(view: View, event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_SCROLL && MotionHelper.isScrollEvent(event)) {
            val delta = -MotionHelper.getScrollAmount(event)
            view.scrollBy(0, Math.round(delta * MotionHelper.getScaleFactor(this)))
            true
        } else {
            false
        }
    }

    /**
     * Example: position 25 with "L" gives 250, while with "oz" it stays 25.
     */
    private fun onPickerValueChanged(unitType: String?, picker: NumberPicker, oldVal: Int, newVal: Int) {
        selectedValue = if (unitType.equals("ml") || unitType.equals("L")) {
            newVal * 10
        } else {
            newVal
        }
    }

    private fun onOkClick(view: View) {
        val intent = Intent()
        intent.putExtra("datavalue", selectedValue)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Uses reflection to replace the private mSelectionDivider field with a solid colour drawable.
     * It stops at the first match; if there is no such field, nothing changes, and errors are only
     * printed.
     */
    private fun setDividerColor(picker: NumberPicker, color: Int) {
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDivider") {
                pf.isAccessible = true
                try {
                    pf[picker] = ColorDrawable(color)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                break
            }
        }
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        setContentView(R.layout.activity_numberpicker)
        val unitType: String? = intent.getStringExtra("unittype")
        // A null unit is not metric; unitType.toString() then gives "null", which takes the
        // plain-number branch.
        val isMetric = unitType.equals("ml") || unitType.equals("L")

        val np: NumberPicker

        if (!isMetric) {
            if (unitType.toString().endsWith("oz")) {
                val displayText = Array(100) { (it + 1).toString() + UnitConverter.getUnitLabel("oz") }
                np = findViewById<NumberPicker>(ViewIds.numberPicker)
                np.displayedValues = displayText
                np.minValue = 1
            } else {
                np = findViewById<NumberPicker>(ViewIds.numberPicker)
                np.minValue = 1
            }
        } else {
            val displayText = Array(100) { ((it + 1) * 10).toString() + UnitConverter.getUnitLabel("ml") }
            np = findViewById<NumberPicker>(ViewIds.numberPicker)
            np.minValue = 1
            np.displayedValues = displayText
        }
        // The maximum of 100 matches the 100 displayed labels, so each position has a label.
        np.maxValue = 100
        // Seeds selectedValue from the picker's starting value so that pressing OK without
        // scrolling still returns a value, such as 10 for ml at position 1.
        onPickerValueChanged(unitType, np, np.value, np.value)
        setDividerColor(np, Color.TRANSPARENT)

        findViewById<NumberPicker>(ViewIds.numberPicker).setOnGenericMotionListener { v, event ->
            onPickerGenericMotion(v, event)
        }
        findViewById<NumberPicker>(ViewIds.numberPicker).setOnValueChangedListener { picker, oldVal, newVal ->
            onPickerValueChanged(unitType, picker, oldVal, newVal)
        }

        val okButtonBackground = findViewById<HabitTextView>(ViewIds.okButton).background.current as GradientDrawable
        okButtonBackground.setColor(resources.getColor(R.color.black_button))
        findViewById<HabitTextView>(ViewIds.okButton).setOnClickListener { view ->
            onOkClick(view)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
