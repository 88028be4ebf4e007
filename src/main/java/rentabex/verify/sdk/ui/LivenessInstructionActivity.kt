/*
 * Screen that comes before SkipNfcLiveNessActivity. All of its setup happens in onCreate, and its
 * only exit is the Next handler, which starts the next screen and then finishes this one, so
 * pressing Back from the next screen does not come back here.
 */
package rentabex.verify.sdk.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import databinding.ActivityLivenessInstructionBinding
import app.scan.SystemBarStyler
import app.scan.model.SdkConfig
import rentabex.verify.sdkNew.R
import org.koin.android.ext.android.inject
import app.theme.ColorParser
import app.theme.FontResolver
import app.theme.TypefaceWeight

/**
 * Shown before liveness. It is themed from SdkConfig, plays the face-scan animation, and Next
 * forwards the document extra.
 */
class LivenessInstructionActivity : BaseActivity() {
    private lateinit var binding: ActivityLivenessInstructionBinding
    val systemBarStyler by inject<SystemBarStyler>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLivenessInstructionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        systemBarStyler.applyStatusBarStyle(this)

        binding.root.setBackgroundColor(
            ColorParser.parseColorOrDefault(
                SdkConfig.appTheme.primaryColor
            )
        )
        // The button is filled with the secondary colour and its text uses the primary colour, the
        // same colour as the screen background.
        binding.btnNext.setBackgroundColor(
            ColorParser.parseColorOrDefault(
                SdkConfig.appTheme.secondaryColor
            )
        )
        binding.btnNext.setTextColor(
            ColorParser.parseColorOrDefault(
                SdkConfig.appTheme.primaryColor
            )
        )
        binding.btnNext.typeface = FontResolver.loadTypeface(
            applicationContext,
            TypefaceWeight.MEDIUM
        )

        // The view is looked up with findViewById rather than through the binding, so it depends
        // on setContentView having run just before.
        val animationView = findViewById<LottieAnimationView>(R.id.livenessAnimation)
        animationView.setAnimation(R.raw.face_scan)
        animationView.playAnimation()

        binding.btnNext.setOnClickListener {
            onNextClick(it)
        }

    }

    private fun onNextClick(view: View) {
        val nextIntent = Intent(this@LivenessInstructionActivity, SkipNfcLiveNessActivity::class.java)
        // The extra key is a string resource, so the sender and this screen both read
        // R.string.doc_key.
        val docKey = getString(R.string.doc_key)
        val document = intent.getStringExtra(docKey)
        // When the incoming extra is missing, nothing is put under the key, and the next screen
        // receives no document extra at all.
        if (document != null) {
            nextIntent.putExtra(docKey, document)
        }
        startActivity(nextIntent)
        finish()
    }
}
