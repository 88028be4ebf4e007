/*
 * Holds connectivity state shared by the app's activities and shows a no-internet dialog anchored
 * to the bottom of the screen. Activities call registerConnectivity and unregisterConnectivity in
 * pairs; a counter makes sure the single ConnectivityCallback is requested on the first
 * registration and removed only when the last one leaves. The callback updates connected and
 * dialog on this object and, on loss, calls postShowDialog, which moves to the UI thread to build
 * the dialog through the companion's showNoInternetDialog. The dialog then stays up until the
 * callback dismisses it or the retry button is pressed while connected.
 */
package app.scan

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBindings
import app.databinding.NoInternetDialogBinding
import app.scan.model.AvailabilityListener
import app.scan.model.SdkConfig
import app.theme.ColorParser
import com.airbnb.lottie.LottieAnimationView
import rentabex.verify.sdk.ui.theme.AppTextView
import rentabex.verify.sdkNew.R

/**
 * Manager for displaying no internet connection dialogs and handling connectivity
 * Implemented as a singleton
 */
class NetworkDialogManager {
    var connectivityManager: ConnectivityManager? = null
    var dialog: Dialog? = null
    /**
     * Number of active registrations: the network request is made when it goes from 0 to 1 and the
     * callback is unregistered when it returns to 0, so register and unregister calls must be
     * balanced.
     */
    var registerCount = 0
    /**
     * Starts false and is changed only by ConnectivityCallback; it screens out duplicate callbacks
     * and decides whether retry closes the dialog.
     */
    var connected = false
    /**
     * Only the most recently registered listener is kept, because each registration overwrites it.
     */
    var listener: AvailabilityListener? = null
    /**
     * A single callback instance per manager, so the same object goes to both requestNetwork and
     * unregisterNetworkCallback.
     */
    val networkCallback = ConnectivityCallback(this)
    /**
     * Replaced for each dialog with one built from the showing activity, before any dp or sp
     * conversion uses it.
     */
    var dimens: SystemBarStyler? = null

    /**
     * Posts dialog display to the UI thread
     */
    fun postShowDialog(activity: FragmentActivity, isValidActivity: Boolean) {
        // Network callbacks may arrive off the main thread, so the view work is queued onto the
        // activity's UI thread.
        activity.runOnUiThread {
            showNoInternetDialog(isValidActivity, this, activity)
        }
    }

    /**
     * Registers an activity to listen for connectivity changes
     * @return true if internet is available, false otherwise
     */
    fun registerConnectivity(activity: Activity, listener: AvailabilityListener): Boolean {
        Log.d("ErrorUtility", "registerConnectivityManager: ${activity.localClassName}")

        this.listener = listener

        // Register the first time
        if (registerCount == 0) {
            connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Requests a network that has internet capability and runs over Wi-Fi or cellular; a
            // request with several transport types matches any one of them.
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()

            connectivityManager?.requestNetwork(networkRequest, networkCallback)
        }

        registerCount++

        val activeNetwork = connectivityManager?.activeNetworkInfo
        return activeNetwork?.isConnectedOrConnecting == true &&
                activeNetwork.isAvailable
    }

    /**
     * Unregisters an activity from listening for connectivity changes
     */
    fun unregisterConnectivity(activity: Activity) {
        // The count is decremented first, so only the call that brings it back to zero removes the
        // callback.
        registerCount--

        if (registerCount == 0) {
            Log.d("ErrorUtility", "unregisterConnectivityManager: ${activity.localClassName}")
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.unregisterNetworkCallback(networkCallback)
        }
    }

    companion object {
        val instance: NetworkDialogManager = NetworkDialogManager()

        /**
         * Shows the no internet dialog to the user
         */
        fun showNoInternetDialog(
            isValidActivity: Boolean,
            manager: NetworkDialogManager,
            activity: FragmentActivity
        ) {
            // Nothing is built for a finishing or destroyed activity.
            if (isValidActivity) {
                manager.dimens = SystemBarStyler(activity)

                // Create and setup dialog
                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val inflater = dialog.layoutInflater
                val view = inflater.inflate(R.layout.dialog_no_internet, null, false)

                // Find all views and handle potential nulls
                val btnRetry = ViewBindings.findChildViewById<CardView>(view, R.id.btn_retry)
                val imgScanFailure = ViewBindings.findChildViewById<LottieAnimationView>(view, R.id.img_scan_failure)
                val txtRetry = ViewBindings.findChildViewById<AppTextView>(view, R.id.txt_btn_retry)
                val txtScanFailed = ViewBindings.findChildViewById<AppTextView>(view, R.id.txt_scan_completed)

                // Check for nulls before proceeding
                if (btnRetry == null || imgScanFailure == null || txtRetry == null || txtScanFailed == null) {
                    val missingView = when {
                        btnRetry == null -> R.id.btn_retry
                        imgScanFailure == null -> R.id.img_scan_failure
                        txtRetry == null -> R.id.txt_btn_retry
                        else -> R.id.txt_scan_completed
                    }

                    // Report the missing view by its resource name
                    val viewName = view.resources.getResourceName(missingView)

                    throw NullPointerException("Missing required view with ID: $viewName")
                }

                // Create binding after verifying all views exist
                val layoutView = view as LinearLayout
                // The root LinearLayout fills both the root slot and the layout slot of the
                // binding.
                val binding = NoInternetDialogBinding(
                    layoutView,
                    btnRetry,
                    imgScanFailure,
                    layoutView,
                    txtRetry,
                    txtScanFailed
                )

                dialog.setContentView(binding.root)

                imgScanFailure.setAnimation(R.raw.failure)
                binding.btnRetry.visibility = View.VISIBLE

                // dimens was assigned at the start of this method, so the non-null assertions
                // below hold.
                val padding = manager.dimens!!.dpToPx(16)
                layoutView.setPadding(padding, padding, padding, padding)

                // Configure image scan failure size
                var layoutParamsImg = imgScanFailure.layoutParams
                layoutParamsImg.width = manager.dimens!!.dpToPx(56)
                layoutParamsImg.height = manager.dimens!!.dpToPx(56)
                imgScanFailure.layoutParams = layoutParamsImg

                // Get the current layout params as LinearLayout.LayoutParams
                var layoutParams = imgScanFailure.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(0, manager.dimens!!.dpToPx(8), 0, 0)

                // Configure completed status text
                binding.txtScanCompleted.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    manager.dimens!!.spToPx(18).toFloat()
                )
                binding.txtScanCompleted.setTextColor(ColorParser.parseColorOrDefault("#000000"))

                // Set margin for txtScanCompleted
                layoutParams =
                    binding.txtScanCompleted.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(
                    0, manager.dimens!!.dpToPx(24), 0,
                    manager.dimens!!.dpToPx(24)
                )

                // Configure retry button

                binding.btnRetry.setCardBackgroundColor(
                    ColorParser.parseColorOrDefault(
                        SdkConfig.appTheme.primaryColor
                    )
                )
                // Button colours come from SdkConfig.appTheme and are parsed with ColorParser,
                // which falls back to a default for values it can't parse.
                binding.txtBtnRetry.setTextColor(
                    ColorParser.parseColorOrDefault(
                        SdkConfig.appTheme.buttonTextColor
                    )
                )
                binding.txtBtnRetry.setPadding(
                    0, manager.dimens!!.dpToPx(12), 0,
                    manager.dimens!!.dpToPx(12)
                )
                binding.txtBtnRetry.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    manager.dimens!!.spToPx(16).toFloat()
                )
                binding.btnRetry.radius = manager.dimens!!.dpToPx(8).toFloat()

                // Set click listener
                binding.btnRetry.setOnClickListener { dismissIfConnected(manager, dialog, it) }

                dialog.show()
                // With setCancelable(false), back presses and outside taps don't close the dialog,
                // so it closes through the retry button or the callback's dismiss.
                dialog.setCancelable(false)

                // Configure dialog window
                dialog.window?.apply {
                    // Full width, bottom gravity and a transparent window background anchor the
                    // dialog at the bottom edge, with the DialogAnimation style for its
                    // transitions.
                    setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    attributes.windowAnimations = R.style.DialogAnimation
                    setGravity(Gravity.BOTTOM)
                }

                // Stored so ConnectivityCallback can dismiss it when the network returns; an
                // earlier reference is replaced, not dismissed.
                manager.dialog = dialog
            }
        }

        /**
         * Dismisses the dialog if connectivity has been restored
         */
        private fun dismissIfConnected(manager: NetworkDialogManager, dialog: Dialog, view: View) {
            // Retry does nothing while offline, so the dialog stays up until connected becomes
            // true.
            if (manager.connected) {
                dialog.dismiss()
            }
        }
    }
}
