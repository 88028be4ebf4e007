/*
 * Styles the document-scan screen in code. applyLayout first sets full-screen window behaviour. It
 * then sizes, spaces, colours and fills the header, the three-step progress row, the instruction
 * and mode cards, the record button, the completion and result views, and the footer. Sizes come
 * from DimenHelper and colours from the SdkConfig theme via ColorParser. The only stored value
 * read is the preferred_locale preference. The code reads and casts each view's existing layout
 * params, so the views must already sit in their parents.
 */
package app.db

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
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
import app.core.SdkConfig
import app.theme.ColorParser
import rentabex.verify.sdkNew.R
import ui.ActivityScanBinding

class ScanScreenStyler(
    val activity: Activity,
    val binding: ActivityScanBinding,
    val storage: PreferenceStore,
    val textSizeConverter: DimenHelper,
) {
    fun applyLayout() {
        // ===== GLOBAL WINDOW =====
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and up, the window draws behind the system bars and the status bar is
            // hidden; a swipe shows it briefly.
            activity.window.setDecorFitsSystemWindows(false)
            activity.window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars())
                systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Older versions only lay out full-screen with a stable layout; the status bar is not
            // hidden here.
            @Suppress("DEPRECATION")
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // ===== HEADER INCLUDE =====
        binding.header.backButton.layoutParams =
            binding.header.backButton.layoutParams.apply {
                width = textSizeConverter.widthDp(24)
                height = textSizeConverter.heightDp(24)
            }
        // The one-argument setColorFilter tints with SRC_ATOP using the theme's primary colour.
        binding.header.backButton.setColorFilter(
            ColorParser.parse(
                SdkConfig.appTheme.primary
            ),
        )
        binding.header.titleText.text = activity.getString(R.string.header_doc_scan)
        // PX is passed, so the value from textSp is applied as raw pixels with no further sp
        // scaling; every text size below follows this pattern.
        binding.header.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.textSp(17))
        binding.header.backButton.setImageResource(R.drawable.back_white)
        // Only a stored "ar", in any case, flips the arrow. "sys_def" on an Arabic device does
        // not, because the raw preference is compared, not the resolved locale.
        if (storage.preferences.getString("preferred_locale", "sys_def")!!.equals("ar", ignoreCase = true)) {
            binding.header.backButton.rotation =
                180f
        }
        binding.header.titleText.setText(R.string.face_header)
        binding.header.titleText.setTextColor(Color.WHITE)
        // A new LinearLayout.LayoutParams replaces the existing one, so any earlier params such as
        // weight or gravity are dropped.
        binding.header.headerLayout.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                // Below API 30 the status bar is still shown over the full-screen layout, so the
                // header gets a 42 top margin instead of 4.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    setMargins(0, textSizeConverter.marginDp(4), 0, 0)
                } else {
                    setMargins(0, textSizeConverter.marginDp(42), 0, 0)
                }
            }

        // ===== STEP1 INLINE INCLUDE =====
        binding.stepProgress.stepsRow.layoutParams =
            binding.stepProgress.stepsRow.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = textSizeConverter.heightDp(26)
            }
        // This second pass casts to LinearLayout.LayoutParams to add the top margin and keeps the
        // size set just above. The cast throws ClassCastException if stepsRow's parent is not a
        // LinearLayout.
        binding.stepProgress.stepsRow.layoutParams =
            (binding.stepProgress.stepsRow.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, textSizeConverter.marginDp(16), 0, 0)
            }
        // One 16 value pads both overlays on their outer sides only: the top overlay gets no
        // bottom padding and the bottom overlay no top padding.
        val spacing1 = textSizeConverter.marginDp(16)
        binding.topOverlay.setPadding(spacing1, spacing1, spacing1, 0)
        binding.bottomOverlay.setPadding(spacing1, 0, spacing1, spacing1)
        // All three step circles get the same 22 by 22 size.
        binding.stepProgress.step1Circle.layoutParams =
            binding.stepProgress.step1Circle.layoutParams.apply {
                width = textSizeConverter.widthDp(22)
                height = textSizeConverter.heightDp(22)
            }
        binding.stepProgress.step2Circle.layoutParams =
            binding.stepProgress.step2Circle.layoutParams.apply {
                width = textSizeConverter.widthDp(22)
                height = textSizeConverter.heightDp(22)
            }
        binding.stepProgress.step3Circle.layoutParams =
            binding.stepProgress.step3Circle.layoutParams.apply {
                width = textSizeConverter.widthDp(22)
                height = textSizeConverter.heightDp(22)
            }

        // ===== SCANNING CARD =====
        binding.instructionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.textSp(14))
        binding.instructionText.layoutParams =
            (binding.instructionText.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, textSizeConverter.marginDp(20), 0, 0)
            }
        // This cast requires modeCard's parent to be a RelativeLayout; the 34 margins are
        // horizontal only.
        binding.modeCard.layoutParams =
            (binding.modeCard.layoutParams as RelativeLayout.LayoutParams).apply {
                setMargins(
                    textSizeConverter.marginDp(34),
                    0,
                    textSizeConverter.marginDp(34),
                    0,
                )
            }
        // An alpha of 229 out of 255 makes the accent about 90 percent opaque, and it replaces any
        // alpha the theme colour had.
        val modeCardBg = ColorUtils.setAlphaComponent(ColorParser.parse(SdkConfig.appTheme.accent), 229)
        binding.modeCard.setCardBackgroundColor(modeCardBg)

        // The mode texts use fixed black rather than a theme colour.
        binding.firstModeText.setTextColor(
            ColorParser.parse(
                "#000000"
            ),
        )
        binding.secondModeText.setTextColor(
            ColorParser.parse(
                "#000000"
            ),
        )
        binding.firstModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.textSp(16))
        binding.secondModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.textSp(16))
        binding.recordButton.setImageResource(R.drawable.start_recording)
        // SRC_IN keeps only the icon's shape and fills it with the accent colour.
        binding.recordButton.setColorFilter(
            ColorParser.parse(
                SdkConfig.appTheme.accent
            ),
            PorterDuff.Mode.SRC_IN,
        )
        binding.recordButton.layoutParams =
            (binding.recordButton.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(
                    0,
                    textSizeConverter.marginDp(16),
                    0,
                    textSizeConverter.marginDp(16),
                )
            }
        // Width and height are set on the same params object that got the margins above, so both
        // settings survive.
        binding.recordButton.layoutParams =
            binding.recordButton.layoutParams.apply {
                width = textSizeConverter.widthDp(74)
                height = textSizeConverter.heightDp(74)
            }
        /// PROGRESS LAYOUT

        binding.stepProgress.progressLine.layoutParams =
            binding.stepProgress.progressLine.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = textSizeConverter.heightDp(2)
            }
        // The first two steps share the same icon on secondary-coloured circles, while the third
        // gets a different icon on a primary circle.
        binding.stepProgress.step1Circle.setImageResource(R.drawable.ic_circle)
        binding.stepProgress.step2Circle.setImageResource(R.drawable.ic_circle)
        binding.stepProgress.step3Circle.setImageResource(R.drawable.ic_circle)
        binding.stepProgress.step1Icon.setImageResource(R.drawable.complete_step1)
        binding.stepProgress.step2Icon.setImageResource(R.drawable.complete_step1)
        binding.stepProgress.step3Icon.setImageResource(R.drawable.ic_foreground_path3)
        binding.stepProgress.step1Circle.setColorFilter(
            ColorParser.parse(
                SdkConfig.appTheme.secondary
            )
        )
        binding.stepProgress.step2Circle.setColorFilter(
            ColorParser.parse(
                SdkConfig.appTheme.secondary
            )
        )
        binding.stepProgress.step3Circle.setColorFilter(
            ColorParser.parse(
                SdkConfig.appTheme.primary
            )
        )
        // progressLine gets a resource id and completedLine a drawable loaded with ContextCompat;
        // both replace any background from the layout.
        binding.stepProgress.progressLine.setBackgroundResource(R.drawable.gradient_straight_line)
        binding.stepProgress.completedLine.background = ContextCompat.getDrawable(activity, R.drawable.complete_straight_line)


        binding.hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.textSp(16))
        binding.hintText.setPadding(
            textSizeConverter.marginDp(4),
            textSizeConverter.marginDp(12),
            textSizeConverter.marginDp(4),
            textSizeConverter.marginDp(12),
        )

        // Both cards get a radius of 4; actionCard below uses 8.
        binding.hintCard.radius = textSizeConverter.radiusDp(4)
        binding.modeCard.radius = textSizeConverter.radiusDp(4)

        binding.completedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.textSp(20))
        // Like the other margin casts, this needs a LinearLayout parent.
        binding.completedTitle.layoutParams =
            (binding.completedTitle.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, textSizeConverter.marginDp(24), 0, 0)
            }


        binding.completedAnimation.layoutParams =
            binding.completedAnimation.layoutParams.apply {
                width = textSizeConverter.widthDp(56)
                height = textSizeConverter.heightDp(56)
            }
        binding.completedAnimation.setAnimation(R.raw.scan_completed)

        // The overlay is made transparent so the views beneath it show through.
        binding.previewOverlay.setBackgroundColor(
            androidx.core.content.ContextCompat.getColor(
                activity,
                R.color.transparent,
            ),
        )
        // An alpha of 76 out of 255 is about 30 percent opacity, so both overlays get only a faint
        // accent tint.
        val tipCardBackgroundColor =
            ColorUtils.setAlphaComponent(
                ColorParser.parse(
                    SdkConfig.appTheme.accent,
                ),
                76,
            )
        binding.topOverlay.setBackgroundColor(tipCardBackgroundColor)
        binding.bottomOverlay.setBackgroundColor(tipCardBackgroundColor)

        binding.resultIcon.layoutParams =
            binding.resultIcon.layoutParams.apply {
                width = textSizeConverter.widthDp(56)
                height = textSizeConverter.heightDp(56)
            }
        binding.resultTitle.layoutParams =
            (binding.resultTitle.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, textSizeConverter.marginDp(24), 0, 0)
            }
        binding.resultTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.textSp(20))
        // The sides get 16 and the bottom gets 44, with no top margin.
        binding.actionCard.layoutParams =
            (binding.actionCard.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(
                    textSizeConverter.marginDp(16),
                    0,
                    textSizeConverter.marginDp(16),
                    textSizeConverter.marginDp(44),
                )
            }
        binding.actionText.setPadding(
            0,
            textSizeConverter.marginDp(12),
            0,
            textSizeConverter.marginDp(12),
        )
        binding.actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.textSp(16))
        binding.actionText.setTextColor(
            ColorParser.parse(
                "#000000"
            ),
        )
        binding.actionCard.radius = textSizeConverter.radiusDp(8)
        binding.footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeConverter.textSp(16))
        // The footer gets only bottom padding, 38.
        binding.footerText.setPadding(0, 0, 0, textSizeConverter.marginDp(38))
    }
}
