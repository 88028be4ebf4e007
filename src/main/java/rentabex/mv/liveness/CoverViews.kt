/*
 * Draws a translucent overlay with a transparent oval hole, inset by the configured paddings, and
 * a dashed border around the hole. Each draw goes into an offscreen layer. First the overlay is
 * painted, then the oval is painted with SRC_OUT so its pixels are cleared, and then the border is
 * stroked over the oval's edge. The rect property shares the hole's bounds, and applyColor changes
 * the border colour and redraws.
 */
package rentabex.mv.liveness

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.scan.model.SdkConfig
import app.theme.ColorParser
import rentabex.verify.sdkNew.R

class CoverViews @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val borderPaint = Paint()
    private val clearPaint: Paint
    private val backgroundColor: Int
    private var borderColor: Int = ContextCompat.getColor(context, R.color.white)
    private val holeRect = RectF()
    private val horizontalPadding: Int
    private val verticalPadding: Int
    /** The tint drawn around the oval (at about 30% opacity). */
    var overlayColor: Int = ColorParser.parseColorOrDefault(SdkConfig.appTheme.overlayColor)

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoverView)
        // The paddings fall back to 80 and 60 pixels when the attributes are not set.
        horizontalPadding = typedArray.getDimension(R.styleable.CoverView_horizontalPadding, 80f).toInt()
        verticalPadding = typedArray.getDimension(R.styleable.CoverView_verticalPadding, 60f).toInt()
        backgroundColor = typedArray.getColor(
            R.styleable.CoverView_backgroundColor,
            ContextCompat.getColor(context, R.color.transparent)
        )
        // The typed array is recycled only after every attribute has been read from it.
        typedArray.recycle()
        val clearMode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        clearPaint = Paint()
        clearPaint.apply {
            color = backgroundColor
            xfermode = clearMode
        }
        // Rendering is forced into a software layer for the xfermode drawing in onDraw.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        // A separate layer lets SRC_OUT clear only the overlay's pixels and not what lies behind
        // the view. restoreToCount then composites the layer back.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        clearPaint.color = backgroundColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), clearPaint)
        // An alpha of 76 out of 255 gives the overlay colour about 30% opacity.
        canvas.drawColor(
            ColorUtils.setAlphaComponent(
                overlayColor,
                76
            )
        )
        holeRect.left = horizontalPadding.toFloat()
        holeRect.top = verticalPadding.toFloat()
        // For example, a 1080x1920 view with the default paddings gives a hole from (80,60) to
        // (1000,1860).
        holeRect.right = (width - horizontalPadding).toFloat()
        holeRect.bottom = (height - verticalPadding).toFloat()
        // SRC_OUT with a transparent source leaves zero alpha, so the oval's area becomes fully
        // transparent.
        clearPaint.color = Color.TRANSPARENT
        clearPaint.strokeWidth = 30f
        borderPaint.color = borderColor
        // This is about 2 sp in pixels, rounded. At a scaled density of 3 it is (6 + 0.5).toInt()
        // = 6.
        val strokeWidth = (2 * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
        borderPaint.strokeWidth =
            strokeWidth.toFloat() // Set border width (adjust for desired thickness)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.pathEffect =
            DashPathEffect(floatArrayOf(20f, 10f), 0f) // 20px dash, 10px gap
        canvas.drawOval(holeRect, clearPaint)
        canvas.drawOval(holeRect, borderPaint) // Draw on top of the hole to create the border
        canvas.restoreToCount(saveCount)
    }

    /**
     * Returns the same RectF instance that onDraw rewrites, so its bounds are zero until the first
     * draw.
     */
    val rect: RectF
        get() {
            return holeRect
        }

    /** Colours the oval's dashed border. */
    fun applyColor(color: Int) {
        borderColor = color
        invalidate()
    }
}
