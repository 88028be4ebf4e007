/*
 * Builds a metadata record for the verification SDK and passes it to a callback, acting as a
 * two-string function so it can be handed anywhere a (String, String) -> Unit listener is
 * expected. Each call combines a fresh UTC timestamp, the coordinates fixed at construction,
 * device details from AppConfig and the SDK's extra data.
 */
package app.passport

import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import rentabex.verify.sdk.model.Location
import rentabex.verify.sdk.model.MetaDataModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class MetaDataBuilder(
    private val latitude: Double,
    private val longitude: Double,
    private val mapper: NfcDataMapper,
    private val callback: (MetaDataModel) -> Unit
) : (String, String) -> Unit {

    /**
     * The first argument is stored as deviceToken and the second as userId, exactly as received.
     */
    override fun invoke(mrz: String, nfcRawJson: String) {
        val config = AppConfig.getInstance()

        // A formatting failure yields an empty timestamp instead of aborting the build. A success
        // looks like "2024-01-05 09:03:00" in GMT.
        val timestamp = try {
            val utcTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).time
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("GMT")
            sdf.format(utcTime)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        val location = Location(
            latitude = latitude,
            longitude = longitude
        )

        val metaData = MetaDataModel(
            timestamp = timestamp,
            geoLocation = location,
            deviceToken = mrz,
            userId = nfcRawJson,
            deviceType = AppConfig.getInstance().getDeviceType(),
            deviceVersion = AppConfig.getInstance().getDeviceVersion(),
            deviceId = AppConfig.getInstance().getDeviceId(mapper.context) ?: "",
            appVersion = AppConfig.getInstance().getAppVersion(),
            deviceModel = AppConfig.getInstance().getDeviceModel(),
            sex = when(config.sex?.uppercase()) {
                "M" -> "Male"
                "F" -> "Female"
                else -> ""
            },
            extraData = SdkConfig.extraData
        )

        callback(metaData)
    }
}
