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
        val layout = activity.nfcLayoutAndTextSize
        val bind = layout.binding
        val coordinator = layout.converter

        val darkAdaptParams = bind.messageText.layoutParams as LinearLayout.LayoutParams
        // toPx converts the given units to pixels before they become margins.
        darkAdaptParams.setMargins(0, 0, 0, coordinator.toPx(100))
        // Reassigning layoutParams makes the view pick up the changed margins.
        bind.messageText.layoutParams = darkAdaptParams
        bind.messageText.setTextColor(ColorParser.parseColorOrDefault("#000000"))
        // The size is set in raw pixels, so toTextPx must already return pixels.
        bind.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, coordinator.toTextPx(16))
        darkAdaptParams.setMargins(0, coordinator.toPx(28), 0, coordinator.toPx(28))

        val cardParams = bind.card.layoutParams as LinearLayout.LayoutParams
        cardParams.setMargins(0, 0, 0, coordinator.toPx(12))
        bind.card.layoutParams = cardParams
        bind.card.setCardBackgroundColor(ColorParser.parseColorOrDefault(SdkConfig.ColorPalettePrimary.primaryColor))
        // CardView radius takes a float pixel value, hence toPxFloat.
        bind.card.radius = coordinator.toPxFloat(8)
        bind.cardText.setTextColor(ColorParser.parseColorOrDefault(SdkConfig.ColorPalettePrimary.primaryTextColor))
        val padding = coordinator.toPx(12)
        bind.cardText.setPadding(0, padding, 0, padding)
    }
}
