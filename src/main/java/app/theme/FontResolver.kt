/*
 * Maps SdkConfig.fontName to bundled font resources, either as an Android Typeface for one
 * requested weight or as a Compose FontFamily. Both methods trim and lowercase the name, so "
 * Inter " matches "inter". An unmatched or null name gives the "ping ar" regular resource for
 * typefaces but FontFamily.Default for Compose.
 */
package app.theme

import android.content.Context
import android.graphics.Typeface

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.res.ResourcesCompat

import app.scan.model.SdkConfig

import rentabex.verify.sdkNew.R

object FontResolver {
    fun loadTypeface(context: Context, weight: TypefaceWeight): Typeface {
        // The when matches a (name, weight) pair: fontName "Lato" with BOLD becomes ("lato", BOLD)
        // and selects R.font.latobold. A null name gives (null, weight), which reaches only else,
        // so R.font.regular is used.
        val resId = when (SdkConfig.fontName?.trim()?.lowercase() to weight) {
            "ping ar" to TypefaceWeight.REGULAR -> R.font.regular
            "ping ar" to TypefaceWeight.MEDIUM -> R.font.pingmedium
            "ping ar" to TypefaceWeight.BOLD -> R.font.header_bold


            "inter" to TypefaceWeight.REGULAR -> R.font.interregular
            "inter" to TypefaceWeight.MEDIUM -> R.font.intermedium
            "inter" to TypefaceWeight.BOLD -> R.font.interbold

            "lato" to TypefaceWeight.REGULAR -> R.font.latoregular
            "lato" to TypefaceWeight.MEDIUM -> R.font.latomedium
            "lato" to TypefaceWeight.BOLD -> R.font.latobold

            "space grotesk" to TypefaceWeight.REGULAR -> R.font.spacegroteskregular
            "space grotesk" to TypefaceWeight.MEDIUM -> R.font.spacegroteskmedium
            "space grotesk" to TypefaceWeight.BOLD -> R.font.spacegroteskbold

            "poppins" to TypefaceWeight.REGULAR -> R.font.poppinsregular
            "poppins" to TypefaceWeight.MEDIUM -> R.font.poppinsmedium
            "poppins" to TypefaceWeight.BOLD -> R.font.poppinsbold

            "public sans" to TypefaceWeight.REGULAR -> R.font.publicsansregular
            "public sans" to TypefaceWeight.MEDIUM -> R.font.publicsansmedium
            "public sans" to TypefaceWeight.BOLD -> R.font.publicsansbold

            else -> R.font.regular
        }
        // getFont returns a nullable Typeface; the !! turns a null result into a
        // NullPointerException rather than returning null to the caller.
        return ResourcesCompat.getFont(context, resId)!!
    }

    // The Compose font family follows the configured font name, like loadTypeface.
    fun buildFontFamily(): FontFamily {
        // There is no "poppins" branch here, so that name gets FontFamily.Default in Compose while
        // loadTypeface uses the poppins resources; each listed family registers Normal, Medium and
        // Bold so Compose can choose by weight.
        return when (SdkConfig.fontName?.trim()?.lowercase()) {
            "inter" -> FontFamily(
                Font(R.font.interregular, FontWeight.Normal),
                Font(R.font.intermedium, FontWeight.Medium),
                Font(R.font.interbold, FontWeight.Bold)

            )

            "lato" -> FontFamily(
                Font(R.font.latoregular, FontWeight.Normal),
                Font(R.font.latomedium, FontWeight.Medium),
                Font(R.font.latobold, FontWeight.Bold)

            )

            "space grotesk" -> FontFamily(
                Font(R.font.spacegroteskregular, FontWeight.Normal),
                Font(R.font.spacegroteskmedium, FontWeight.Medium),
                Font(R.font.spacegroteskbold, FontWeight.Bold)
            )

            "public sans" -> FontFamily(
                Font(R.font.publicsansregular, FontWeight.Normal),
                Font(R.font.publicsansmedium, FontWeight.Medium),
                Font(R.font.publicsansbold, FontWeight.Bold)
            )

            "ping ar" -> FontFamily(
                Font(R.font.regular, FontWeight.Normal),
                Font(R.font.pingmedium, FontWeight.Medium),
                Font(R.font.header_bold, FontWeight.Bold)
            )

            else -> FontFamily.Default
        }
    }


}
