/*
 * Shows a selectable day tile. It inflates its own layout, takes its label from the first styled
 * attribute, and repaints its background and text colour whenever updateState is called. Assigning
 * checked directly changes the flag without repainting, so callers must use updateState to keep
 * the flag and the visuals in step.
 */
package at.orf.android.alarm.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import at.orf.android.R

class DayCheckbox(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var checked = false

    init {
        LayoutInflater.from(context).inflate(R.layout.checkbox_day, this, true)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.DayCheckbox)
        try {
            // Index 0 is the first attribute in the DayCheckbox styleable, and its text becomes
            // the day label; if the attribute is absent, getText returns null and the label stays
            // empty.
            findViewById<TextView>(R.id.checkbox_day_name)?.text = ta?.getText(0)
        } finally {
            // Recycling in finally returns the TypedArray even if looking up the view or setting
            // the text throws.
            ta?.recycle()
        }
    }

    fun updateState(isChecked: Boolean) {
        checked = isChecked
        if (isChecked) {
            findViewById<FrameLayout>(R.id.checkbox_background).setBackgroundResource(R.drawable.checkbox_day_checked)
            findViewById<TextView>(R.id.checkbox_day_name).setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            findViewById<FrameLayout>(R.id.checkbox_background).setBackgroundResource(R.drawable.checkbox_day_unchecked)
            findViewById<TextView>(R.id.checkbox_day_name).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }
    }
}
