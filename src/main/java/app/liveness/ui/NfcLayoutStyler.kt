package app.liveness.ui

import android.util.TypedValue
import android.widget.LinearLayout
import app.scan.model.SdkConfig
import app.theme.ColorParser
import rentabex.verify.sdk.ui.NfcActivity

/**
 * Styles the NFC layout: margins, colors, text sizes, card radius and padding.
 * The received value is not used.
 *
 * @param activity The NfcActivity instance.
 */
class NfcLayoutStyler(private val activity: NfcActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        val layout = activity.screenBinder
        val bind = layout.binding
        val coordinator = layout.converter

        val darkAdaptParams = bind.txtBottomDesc.layoutParams as LinearLayout.LayoutParams
        // dpToPxCheck converts the given units to pixels before they become margins.
        darkAdaptParams.setMargins(0, 0, 0, coordinator.dpToPxCheck(100))
        // Reassigning layoutParams makes the view pick up the changed margins.
        bind.txtBottomDesc.layoutParams = darkAdaptParams
        bind.txtBottomDesc.setTextColor(ColorParser.parseColorOrDefault("#000000"))
        // The size is set in raw pixels, which spToPx returns.
        bind.txtBottomDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, coordinator.spToPx(16).toFloat())
        darkAdaptParams.setMargins(0, coordinator.dpToPxCheck(28), 0, coordinator.dpToPxCheck(28))

        val cardParams = bind.btnStartReadNfc.layoutParams as LinearLayout.LayoutParams
        cardParams.setMargins(0, 0, 0, coordinator.dpToPxCheck(12))
        bind.btnStartReadNfc.layoutParams = cardParams
        bind.btnStartReadNfc.setCardBackgroundColor(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor))
        // CardView radius takes a float pixel value.
        bind.btnStartReadNfc.radius = coordinator.dpToPxRounded(8).toFloat()
        bind.txtBtnStartReadNfc.setTextColor(ColorParser.parseColorOrDefault(SdkConfig.appTheme.buttonTextColor))
        val padding = coordinator.dpToPxCheck(12)
        bind.txtBtnStartReadNfc.setPadding(0, padding, 0, padding)
    }
}
