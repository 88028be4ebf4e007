/*
 * Text view that replaces its typeface with a theme font during construction. The weight comes
 * from the style of the typeface set by the XML attributes. If loading the theme font throws, it
 * falls back to the bundled regular font.
 */
package rentabex.verify.sdk.ui.theme

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.theme.FontResolver
import app.theme.TypefaceWeight
import rentabex.verify.sdkNew.R

class AppTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    init {
        applyThemeFont()
    }

    fun applyThemeFont() {
        // Map the current typeface style to a theme font weight
        val weight = when (typeface?.style) {
            Typeface.BOLD -> TypefaceWeight.BOLD
            // ITALIC maps to MEDIUM. BOLD_ITALIC (style 3) and a null typeface both fall through
            // to REGULAR.
            Typeface.ITALIC -> TypefaceWeight.MEDIUM
            else -> TypefaceWeight.REGULAR
        }

        try {
            typeface = FontResolver.loadTypeface(context, weight)
        } catch (e: Exception) {
            e.printStackTrace()
            // fallback
            typeface = ResourcesCompat.getFont(context, R.font.regular)
        }
    }
}
