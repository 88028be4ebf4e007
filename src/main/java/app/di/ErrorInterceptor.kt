/*
 * OkHttp interceptor that sends a request again until it gets a successful response or runs out of
 * attempts, and turns every failure into an IOException. intercept closes the previous response
 * before each retry and asks extractErrorMessage for a message from the JSON body of each non-2xx
 * response. The caller sees only the message of the last failure.
 */
package app.di

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

class ErrorInterceptor(private val maxRetry: Int) : Interceptor {

    // Tries the request up to maxRetry times; an unsuccessful response becomes an IOException
    // carrying the server's error message.
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Kept across attempts so the previous response can be closed before the next proceed call
        // and again after the loop ends.
        var response: Response? = null
        var attempt = 0

        // Holds only the last failure. For example, with maxRetry = 3 and three 500 responses, the
        // third body's message is thrown.
        var exception: Throwable? = null

        // With maxRetry of zero or less no request is sent, and the fallback message is thrown.
        while (attempt < maxRetry) {
            try {

                if(response != null){
                    response.close()
                }

                response = chain.proceed(request)
                if (response.isSuccessful) {
                    return response
                } else {
                    val errorMessage = extractErrorMessage(response)
                    // Thrown into the catch below so that a failed status is retried the same way
                    // as a network error.
                    throw IOException(errorMessage)
                }
            } catch (e: Exception) {
                exception = e
            }
            attempt++
        }
        response?.close()
        throw IOException(exception?.message ?: "We’re experiencing an issue on our end.")
    }

    companion object{
        // Reads the "message" field of a JSON error body.
        fun extractErrorMessage(response: Response): String {
            // string() reads the whole body, so it can be called only once per response.
            val responseBody = response.body?.string()
            if (response.body != null && responseBody != null) {
                return try {
                    // A body without a message key yields the fallback text; a body that is not a
                    // JSON object makes the constructor throw.
                    JSONObject(responseBody).optString("message", "Unknown error occurred")
                } catch (e: Exception) {
                    "Unable to parse server error message"
                }
            }
            return "Unknown error occurred"
        }
    }
}
