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
        // dpToPx converts the given units to pixels before they become margins.
        descParams.setMargins(0, 0, 0, converter.dpToPx(100))
        // Reassigning layoutParams makes the view pick up the changed margins.
        binding.txtBottomDesc.layoutParams = descParams
        binding.txtBottomDesc.setTextColor(ColorParser.parseColorOrDefault("#000000"))
        // The size is set in raw pixels, which spToPx returns.
        binding.txtBottomDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, converter.spToPx(16).toFloat())
        descParams.setMargins(0, converter.dpToPx(28), 0, converter.dpToPx(28))

        val cardParams = binding.btnStartReadNfc.layoutParams as LinearLayout.LayoutParams
        cardParams.setMargins(0, 0, 0, converter.dpToPx(12))
        binding.btnStartReadNfc.layoutParams = cardParams
        binding.btnStartReadNfc.setCardBackgroundColor(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor))
        // CardView radius takes a float pixel value.
        binding.btnStartReadNfc.radius = converter.dpToPx(8).toFloat()
        binding.txtBtnStartReadNfc.setTextColor(ColorParser.parseColorOrDefault(SdkConfig.appTheme.buttonTextColor))
        val padding = converter.dpToPx(12)
        binding.txtBtnStartReadNfc.setPadding(0, padding, 0, padding)
    }
}
