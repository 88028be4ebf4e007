/*
 * Applies runtime sizes, colors, images and window flags to the liveness screen's layout in a
 * single applyStyles pass. Every dimension goes through the SystemBarStyler's dpToPx and spToPx,
 * so values from the layout file for these views are replaced here. Colors mix fixed hex values
 * with SdkConfig.appTheme.primaryColor, parsed through ColorParser.parseColorOrDefault. The stored
 * locale preference decides whether the back arrow is mirrored. Several steps cast a view's layout
 * params to LinearLayout or RelativeLayout params, so each of those views must sit in a parent of
 * that type.
 */
package app.scan

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.theme.ColorParser
import app.scan.model.SdkConfig
import rentabex.verify.sdkNew.R
import databinding.LiveNessBinding

internal class LivenessLayoutStyler(
    val activity: Activity,
    private val binding: LiveNessBinding,
    private val storage: LocalePreferences,
   private  val textSizeConverter: SystemBarStyler
) {
    /**
     * The steps run in order, and some later steps overwrite earlier ones, such as the header
     * title text.
     */
    fun applyStyles() {
        // On API 30 and up, the window draws edge to edge and the status bar is hidden,
        // reappearing briefly on a swipe. Older versions only request a stable fullscreen layout,
        // which lays content behind the status bar without hiding it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.setDecorFitsSystemWindows(false)
            val controller = activity.window.insetsController
            // The safe call skips hiding the bar when the window returns no insets controller.
            controller?.apply {
                hide(WindowInsets.Type.statusBars())
                systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        binding.layoutHeader.imgBack.apply {

            // Reassigning layoutParams after changing them makes the view request a new layout;
            // changing the object in place alone would not.
            layoutParams = layoutParams.apply {
                width = textSizeConverter.dpToPx(24)
                height = textSizeConverter.dpToPx(24)
            }
            setColorFilter(
                ColorParser.parseColorOrDefault("#FFFFFF")
            )
        }
        binding.layoutHeader.titleText.apply {
            text = activity.getString(R.string.header_doc_scan)
            // The size is given in pixels because spToPx has already applied the text scale;
            // passing sp here would scale it twice.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.spToPx(17).toFloat())

        }
        binding.layoutHeader.imgBack.apply {
            setImageResource(R.drawable.back_white)

            // A missing preference falls back to sys_def, which is not "ar". So the arrow is
            // mirrored only when Arabic was stored explicitly: a device set to Arabic with sys_def
            // stored leaves it unrotated.
            val localeCode = storage.preferences.getString("preferred_locale","sys_def")!!
            val isArabic = localeCode.equals("ar", ignoreCase = true)
            if (isArabic)
            {
                // A 180° rotation makes the back arrow point the other way for a right-to-left
                // reading order.
                rotation = 180.0f
            }

        }

        binding.layoutHeader.titleText.apply {
            // This replaces the header_doc_scan title set earlier, so face_header is what this
            // screen shows.
            setText(R.string.face_header)
            setTextColor(Color.WHITE)
        }

        binding.layoutHeader.root.apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                // The header's top margin depends on the platform version: 4dp on API 30 and up,
                // 42dp below, matching the two window modes set at the start.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    it.setMargins(0,textSizeConverter.dpToPx(4), 0, 0)
                }else{
                    it.setMargins(0, textSizeConverter.dpToPx(42), 0, 0)
                }


            }
        }

        binding.stepProgress.stepContainer.apply {
            layoutParams = layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = textSizeConverter.dpToPx(26)
            }
            // This cast requires stepContainer's parent to be a LinearLayout; any other parent
            // type throws ClassCastException.
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, textSizeConverter.dpToPx(16), 0, 0)
            }
        }
        // One 16dp inset is shared: the top overlay gets it on the sides and top, the bottom
        // overlay on the sides and bottom.
        val inset = textSizeConverter.dpToPx(16)
        binding.topOverlay.apply {
            setPadding(inset,inset, inset, 0)
        }
        binding.bottomOverlay.apply {
            setPadding(inset,0, inset, inset)
        }

        // All three step circles are sized to the same 22dp square.
        binding.stepProgress.stepOneCircle.apply {
            layoutParams = layoutParams.apply {
                width = textSizeConverter.dpToPx(22)
                height = textSizeConverter.dpToPx(22)
            }
        }
        binding.stepProgress.stepTwoCircle.apply {
            layoutParams = layoutParams.apply {
                width = textSizeConverter.dpToPx(22)
                height = textSizeConverter.dpToPx(22)
            }
        }
        binding.stepProgress.stepThreeCircle.apply {
            layoutParams = layoutParams.apply {
                width = textSizeConverter.dpToPx(22)
                height = textSizeConverter.dpToPx(22)
            }
        }

        binding.txtTakeSelfie.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.spToPx(14).toFloat())
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, textSizeConverter.dpToPx(20), 0, 0)
            }
        }

        binding.cardStartDesc.apply {
            layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
                setMargins(
                    textSizeConverter.dpToPx(34), 0,
                    textSizeConverter.dpToPx(34), 0
                )
            }
        }
        val dimColor = ColorUtils.setAlphaComponent(
            ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor),
            229 // 0.90 * 255 = 229
        )

        // The start card gets the primary color at alpha 229, nearly opaque, while the overlays
        // further down use the same color at alpha 76.
        binding.cardStartDesc.setCardBackgroundColor(dimColor)
        binding.cardTitleText.setTextColor(ColorParser.parseColorOrDefault("#000000"))
        binding.cardSubtitleText.setTextColor(ColorParser.parseColorOrDefault("#000000"))
        binding.cardTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.spToPx(16).toFloat())
        binding.cardSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.spToPx(16).toFloat())
        // ── Capture button ──
        binding.lytStartRecording.apply {
            // SRC_IN paints the drawable's visible pixels in the primary color while keeping its
            // alpha shape.
            setImageResource(R.drawable.start_recording)
            setColorFilter(
                ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor),
                 android.graphics.PorterDuff.Mode.SRC_IN)
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, textSizeConverter.dpToPx(16), 0, textSizeConverter.dpToPx(16))
            }
            layoutParams = layoutParams.apply {
                // Equal 74dp width and height make the capture button square.
                width = textSizeConverter.dpToPx(74)
                height = textSizeConverter.dpToPx(74)
            }

        }
        binding.stepProgress.progressLine.apply {
            layoutParams = layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = textSizeConverter.dpToPx(2)
            }
        }
        // All three circles share ic_circle. The color filters below make circles one and two grey
        // (#CCCCCC) and circle three white.
        binding.stepProgress.stepOneCircle.apply {
            setImageResource(R.drawable.ic_circle)
        }
        binding.stepProgress.stepTwoCircle.apply {
            setImageResource(R.drawable.ic_circle)
        }
        binding.stepProgress.stepThreeCircle.apply {
            setImageResource(R.drawable.ic_circle)
        }

        // Steps one and two show complete_step1, while step three shows ic_foreground_path3.
        binding.stepProgress.stepOneIcon.apply {
            setImageResource(R.drawable.complete_step1)
        }
        binding.stepProgress.stepTwoIcon.apply {
            setImageResource(R.drawable.complete_step1)
        }
        binding.stepProgress.stepThreeIcon.apply{
            setImageResource(R.drawable.ic_foreground_path3)
        }

        binding.stepProgress.stepOneCircle.setColorFilter(
            ColorParser.parseColorOrDefault("#CCCCCC")
        )
        binding.stepProgress.stepTwoCircle.setColorFilter(
            ColorParser.parseColorOrDefault("#CCCCCC")
        )
        binding.stepProgress.stepThreeCircle.setColorFilter(
            ColorParser.parseColorOrDefault("#FFFFFF")
        )
        // The progress line and the completed line get separate background drawables.
        binding.stepProgress.progressLine.apply {
           setBackgroundResource(R.drawable.gradient_straight_line)
       }
        binding.stepProgress.completedLine.apply {
            background = ContextCompat.getDrawable(activity, R.drawable.complete_straight_line)
        }

        binding.resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.spToPx(16).toFloat())
        binding.resultText.setPadding(
            textSizeConverter.dpToPx(4), textSizeConverter.dpToPx(12),
            textSizeConverter.dpToPx(4), textSizeConverter.dpToPx(12)
        )
        // Both description cards use the same 4dp corner radius.
        binding.cardPressDesc.radius = textSizeConverter.dpToPx(4).toFloat()
        binding.cardStartDesc.radius = textSizeConverter.dpToPx(4).toFloat()
        binding.statusText.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.spToPx(20).toFloat())
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, textSizeConverter.dpToPx(24), 0, 0)
            }
        }
        binding.successAnimationView.apply {
            layoutParams = layoutParams.apply {
                width = textSizeConverter.dpToPx(56)
                height = textSizeConverter.dpToPx(56)
            }
        }


       binding.successAnimationView.setAnimation(R.raw.scan_completed)
        // A transparent root lets whatever is behind the layout show through.
        binding.root.setBackgroundColor(ContextCompat.getColor(activity,R.color.transparent))

        val color = ColorParser.parseColorOrDefault(
            SdkConfig.appTheme.primaryColor
        )

        val alpha = 76 // about 30% opacity
        // With alpha 76 of 255, the primary color tints what lies behind the overlays while
        // leaving it visible.
        val overlayColor = ColorUtils.setAlphaComponent(color, alpha)


        // The same overlay color goes on the top, bottom and center overlays so the three read as
        // one tinted frame.
        binding.topOverlay.apply {
            setBackgroundColor(overlayColor)
        }
        binding.bottomOverlay.apply {
            setBackgroundColor(overlayColor)
        }
        binding.centerOverlay.apply {
            setBackgroundColor(overlayColor)
        }

        // The loading view matches the 56dp square of the success animation.
        binding.loadingView.apply {
            layoutParams = layoutParams.apply {
                width = textSizeConverter.dpToPx(56)
                height = textSizeConverter.dpToPx(56)
            }
        }

        binding.completedText.apply {
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, textSizeConverter.dpToPx(24), 0, 0)
            }
        }

        binding.completedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.spToPx(20).toFloat())
        binding.btnRescanningDocuments.apply {
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                // The rescan button gets 16dp side margins and a 44dp bottom margin.
                setMargins(textSizeConverter.dpToPx(16), 0, textSizeConverter.dpToPx(16), textSizeConverter.dpToPx(44))
            }
        }
        binding.txtRescanningDocuments.apply {
            setPadding(0, textSizeConverter.dpToPx(12), 0, textSizeConverter.dpToPx(12))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.spToPx(16).toFloat())
            setTextColor(ColorParser.parseColorOrDefault("#000000"))
        }
        binding.btnRescanningDocuments.apply {
            // An 8dp corner radius on the rescan button, compared with 4dp on the description
            // cards.
            radius = textSizeConverter.dpToPx(8).toFloat()
        }

        binding.footerText.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.spToPx(16).toFloat())
            // Only bottom padding is set on the footer text, 38dp.
            setPadding(0, 0, 0, textSizeConverter.dpToPx(38))
        }
    }
}
