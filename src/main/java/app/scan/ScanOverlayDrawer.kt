package app.scan

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.SurfaceHolder
import android.widget.RelativeLayout
import androidx.core.graphics.ColorUtils
import app.scan.databinding.ScanBinding
import app.scan.model.SdkConfig
import app.theme.ColorParser
import rentabex.verify.sdk.ui.CameraXLiveActivity

/**
 * Tints the camera surface, clears a rounded scan window in it, draws a border and corner
 * brackets, then sizes scanFrame to match that window.
 */
internal class ScanOverlayDrawer(
    context: CameraXLiveActivity,
    private val holder: SurfaceHolder,
    private val binding: ScanBinding,
    private val ratio: Double
) {
    private var frameWidth = 0
    private var frameLeft = 0
    private var frameTop = 0
    private var frameRight = 0
    private var frameBottom = 0
    private var layoutWidth = 0
    private var layoutHeight = 0
    private lateinit var canvas: Canvas

    fun drawOverlay() {
        try {
            val overlayHeight = binding.overlaySurfaceView.height
            val overlayWidth = binding.overlaySurfaceView.width
            // The window width is the shorter overlay side less 6%, e.g. 1080x1920 gives 1080 - 64
            // = 1016.
            frameWidth = if (overlayHeight < overlayWidth) overlayHeight else overlayWidth
            frameWidth -= (frameWidth * 0.06).toInt()

            // drawCornerBrackets draws on this field, so it can only run after this assignment.
            canvas = holder.lockCanvas()

            // Tint the whole surface with the theme color at low alpha
            val bgColor = ColorParser.parseColorOrDefault(SdkConfig.appTheme.secondaryColor)
            // Alpha 76 of 255 is about 30%; ADD mode brightens the existing pixels by this colour
            // rather than replacing them.
            val alphaColor = ColorUtils.setAlphaComponent(bgColor, 76)
            canvas.drawColor(alphaColor, PorterDuff.Mode.ADD)

            // Use the same theme color for the frame border
            val paint = Paint().apply {
                style = Paint.Style.STROKE
                color = bgColor
                strokeWidth = 3f
            }

            // Left margin is overlayWidth - frameWidth and right margin is overlayWidth -
            // frameRight, so both are equal. With 1080 and 1016 the left edge is 64, the right is
            // 1016 and layoutWidth is 952.
            frameLeft = (overlayWidth - frameWidth)
            // The window is centred vertically on overlayHeight / ratio, with frameWidth / 3
            // (integer division) above and below. With height 1920, ratio 2 and width 1016, top is
            // 622 and bottom is 1298.
            frameTop = (overlayHeight / ratio - frameWidth / 3).toInt()
            frameRight = frameWidth
            frameBottom = (overlayHeight / ratio + frameWidth / 3).toInt()
            layoutWidth = frameRight - frameLeft
            layoutHeight = frameBottom - frameTop

            // CLEAR makes the window fully transparent whatever the colour; it must run after the
            // tint and before the border.
            val clearPaint = Paint(Paint.DITHER_FLAG).apply {
                style = Paint.Style.FILL
                color = Color.WHITE
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }

            // White corner-bracket paint
            val bracketPaint = Paint().apply {
                style = Paint.Style.STROKE
                color = Color.WHITE
                strokeWidth = 4f
            }

            paint.strokeJoin = Paint.Join.ROUND

            // Shifting the brackets outward keeps them clear of the window that CLEAR erases
            // afterwards.
            val bracketOutset = 18  // how many px the brackets extend beyond the frame

            drawCornerBrackets(
                frameLeft - bracketOutset, frameTop - bracketOutset,
                frameRight + bracketOutset, frameBottom + bracketOutset, bracketPaint
            )

            // ── Frame and overlay ─────────────────────────────────────────────
            canvas.drawRoundRect(
                RectF(
                    frameLeft.toFloat(), frameTop.toFloat(),
                    frameRight.toFloat(), frameBottom.toFloat()
                ), 26f, 26f, clearPaint
            )
            // The border is drawn after the clear so the clear does not erase it.
            canvas.drawRoundRect(
                RectF(
                    frameLeft.toFloat(), frameTop.toFloat(),
                    frameRight.toFloat(), frameBottom.toFloat()
                ), 26f, 26f, paint
            )
            // Nothing may be drawn on canvas after it is posted.
            holder.unlockCanvasAndPost(canvas)

            // scanFrame takes the window's size and top. Horizontal centring lines up because the
            // left and right margins are equal.
            binding.scanFrame.layoutParams = RelativeLayout.LayoutParams(layoutWidth, layoutHeight).apply {
                topMargin = frameTop
                addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            }
            binding.scanFrame.invalidate()
        } catch (e: Exception) {
            // Errors are only logged, not rethrown.
            e.printStackTrace()
        }
    }

    /**
     * Draws L-shaped corner brackets around the rounded rectangle defined
     * by [left]-[top]-[right]-[bottom] (bracket edges as physical pixels).
     *
     * @param left Left edge of area brackets frame
     * @param top Top edge of area brackets frame
     * @param right Right edge of area brackets frame
     * @param bottom Bottom edge of area brackets frame
     * @param strokePaint Paint
     */
    fun drawCornerBrackets(left: Int, top: Int, right: Int, bottom: Int, strokePaint: Paint) {
        // Each corner is a quarter arc of radius arcRadius inside a box twice that size, plus two
        // straight arms from arcRadius to armEnd along the edges. The arms begin where the arc
        // ends, so each corner forms one L shape.
        val arcRadius = 40f // Arc radius, where each straight arm starts
        val armEnd = 80f // Offset where each straight arm ends
        
        // Top-left corner
        canvas.drawLine(left.toFloat() + arcRadius, top.toFloat(), left.toFloat() + armEnd, top.toFloat(), strokePaint)
        canvas.drawLine(left.toFloat(), top.toFloat() + arcRadius, left.toFloat(), top.toFloat() + armEnd, strokePaint)
        canvas.drawArc(RectF(left.toFloat(), top.toFloat(), left.toFloat() + 2*arcRadius, top.toFloat() + 2*arcRadius), 180f, 90f, false, strokePaint)
        
        // Top-right corner
        canvas.drawLine(right.toFloat() - arcRadius, top.toFloat(), right.toFloat() - armEnd, top.toFloat(), strokePaint)
        canvas.drawLine(right.toFloat(), top.toFloat() + arcRadius, right.toFloat(), top.toFloat() + armEnd, strokePaint)
        canvas.drawArc(RectF(right.toFloat() - 2*arcRadius, top.toFloat(), right.toFloat(), top.toFloat() + 2*arcRadius), 270f, 90f, false, strokePaint)
        
        // Bottom-left corner
        canvas.drawLine(left.toFloat() + arcRadius, bottom.toFloat(), left.toFloat() + armEnd, bottom.toFloat(), strokePaint)
        canvas.drawLine(left.toFloat(), bottom.toFloat() - arcRadius, left.toFloat(), bottom.toFloat() - armEnd, strokePaint)
        canvas.drawArc(RectF(left.toFloat(), bottom.toFloat() - 2*arcRadius, left.toFloat() + 2*arcRadius, bottom.toFloat()), 90f, 90f, false, strokePaint)
        
        // Bottom-right corner
        canvas.drawLine(right.toFloat() - arcRadius, bottom.toFloat(), right.toFloat() - armEnd, bottom.toFloat(), strokePaint)
        canvas.drawLine(right.toFloat(), bottom.toFloat() - arcRadius, right.toFloat(), bottom.toFloat() - armEnd, strokePaint)
        canvas.drawArc(RectF(right.toFloat() - 2*arcRadius, bottom.toFloat() - 2*arcRadius, right.toFloat(), bottom.toFloat()), 0f, 90f, false, strokePaint)
    }
}
