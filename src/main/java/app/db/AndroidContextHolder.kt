package app.db

import android.app.Activity
import android.content.Context
import android.util.TypedValue

/**
 * Turns dp and sp sizes into pixels for the screen it is attached to.
 */
class AndroidContextHolder(private var context: Context) {

    fun attach(activity: Activity) {
        context = activity
    }

    private fun px(unit: Int, value: Int): Int =
        TypedValue.applyDimension(unit, value.toFloat(), context.resources.displayMetrics).toInt()

    fun widthDp(value: Int): Int = px(TypedValue.COMPLEX_UNIT_DIP, value)

    fun heightDp(value: Int): Int = px(TypedValue.COMPLEX_UNIT_DIP, value)

    fun marginTopDp(value: Int): Int = px(TypedValue.COMPLEX_UNIT_DIP, value)

    fun textSizeSp(value: Int): Int = px(TypedValue.COMPLEX_UNIT_SP, value)
}
