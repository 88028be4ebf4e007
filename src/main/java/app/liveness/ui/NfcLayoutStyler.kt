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
        val screenBinder = activity.screenBinder
        val binding = screenBinder.binding
        val converter = screenBinder.converter

        val descParams = binding.txtBottomDesc.layoutParams as LinearLayout.LayoutParams
        // dpToPxCheck converts the given units to pixels before they become margins.
        descParams.setMargins(0, 0, 0, converter.dpToPxCheck(100))
        // Reassigning layoutParams makes the view pick up the changed margins.
        binding.txtBottomDesc.layoutParams = descParams
        binding.txtBottomDesc.setTextColor(ColorParser.parseColorOrDefault("#000000"))
        // The size is set in raw pixels, which spToPx returns.
        binding.txtBottomDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, converter.spToPx(16).toFloat())
        descParams.setMargins(0, converter.dpToPxCheck(28), 0, converter.dpToPxCheck(28))

        val cardParams = binding.btnStartReadNfc.layoutParams as LinearLayout.LayoutParams
        cardParams.setMargins(0, 0, 0, converter.dpToPxCheck(12))
        binding.btnStartReadNfc.layoutParams = cardParams
        binding.btnStartReadNfc.setCardBackgroundColor(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor))
        // CardView radius takes a float pixel value.
        binding.btnStartReadNfc.radius = converter.dpToPxRounded(8).toFloat()
        binding.txtBtnStartReadNfc.setTextColor(ColorParser.parseColorOrDefault(SdkConfig.appTheme.buttonTextColor))
        val padding = converter.dpToPxCheck(12)
        binding.txtBtnStartReadNfc.setPadding(0, padding, 0, padding)
    }
}
