package api.client

import app.core.library.model.ApiError
import app.locale.util.HashUtils
import com.dalrebex.android.stockphoto.R
import com.dalrebex.android.stockphoto.RFApplication
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Base of the JSON API calls (README, "Protocol"): form POSTs to the server named by the
 * api_base_url setting, answered with {"rsp":{"stat":"ok",...}} or
 * {"rsp":{"stat":"fail","err":{"code":..,"msg":".."}}}.
 */
open class RfWebServices {

    companion object {

        val apiKey = "mobile-app-key"
        val apiSecret = "mobile-app-secret"
        val channelKey = "mobile-app-channel"
        /**
         * Read on every access from RFApplication.appContext, which must be set before the first
         * call.
         */
        val serviceUrl: String
            get() = RFApplication.appContext.getString(R.string.api_base_url)
        val mobileEndpoint = "mobile/"
        val mainsiteEndpoint = "site/"

        /** Posts the params as a form; the reply goes to the listener on OkHttp's thread. */
        fun postForm(url: String, params: HashMap<String, String>, listener: RequestListener) {
            val body = FormBody.Builder()
            // HashMap order, so the order of fields in the body is not fixed; signParams sorts for
            // that reason.
            for ((key, value) in params) body.add(key, value)
            val request = Request.Builder().url(url).post(body.build()).build()
            // enqueue returns at once; each call builds its own client, so calls share no
            // connections.
            OkHttpClient().newCall(request).enqueue(listener)
        }

        /** The reply as a JSON object, or null when it is not JSON. */
        fun parseResponse(body: String?): JSONObject? {
            // A null body, a body that is not JSON, or JSON that is not an object all give null.
            return try {
                JSONObject(body)
            } catch (e: Exception) {
                null
            }
        }

        fun parseError(rsp: JSONObject): ApiError {
            // Throws JSONException when "err" or its code or msg is missing.
            val err = rsp.getJSONObject("err")
            return ApiError(err.getInt("code"), err.getString("msg"))
        }

        /** md5 of the key followed by every param's name and value, sorted by name. */
        fun signParams(params: HashMap<String, String>, key: String): String {
            // E.g. key "k" with params {b=2, a=1} hashes "ka1b2".
            val text = StringBuilder(key)
            for ((name, value) in params.toSortedMap()) text.append(name).append(value)
            return HashUtils.md5(text.toString())
        }

        fun addFormParams(builder: MultipartBody.Builder, params: HashMap<String, String>) {
            for ((key, value) in params) builder.addFormDataPart(key, value)
        }

        interface ResultCallback {
            fun onFinish()
            fun onResult(error: ApiError)
        }

        interface RequestListener : Callback
    }
}
