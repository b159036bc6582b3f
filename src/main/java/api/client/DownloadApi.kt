/*
 * Posts a download.image request for one image and reports either the download URL or an ApiError
 * to a DownloadListener. download() builds the form, RfWebServices.postForm sends it, and
 * DownloadCallback reads the rsp envelope on OkHttp's thread.
 */
package api.client

import app.core.library.model.ApiError
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class DownloadApi : RfWebServices() {

    interface DownloadListener {
        fun onSuccess(downloadUrl: String)
        fun onError(error: ApiError)
    }

    companion object DownloadApiCompanion {

        /**
         * Licenses one image size for the user and gets the URL of the file. packType is 1 for
         * subscription, 2 for a download slot, 3 for credits. The listener is called on OkHttp's
         * background thread.
         */
        fun download(username: String, filename: String, size: String?, packType: Int, accessToken: String,
                     listener: DownloadListener) {

            val params = hashMapOf<String, String>()
            params["method"] = "download.image"
            params["apikey"] = RfWebServices.apiKey
            params["username"] = username
            params["filename"] = filename
            // A null size is sent as an empty field rather than left out.
            params["size"] = size ?: ""
            params["packtype"] = packType.toString()
            params["access_token"] = accessToken

            RfWebServices.postForm(
                RfWebServices.serviceUrl + RfWebServices.mobileEndpoint, params,
                DownloadCallback(listener)
            )
        }

        class DownloadCallback(private val listener: DownloadListener) : RfWebServices.Companion.RequestListener {

            override fun onResponse(call: Call, response: Response) {
                val rspObject: JSONObject
                try {
                    // A non-JSON body makes parseResponse return null and !! throw, and a body
                    // without rsp throws too; both are caught and reported as code 400.
                    rspObject = RfWebServices.parseResponse(response.body?.string())!!.getJSONObject("rsp")
                } catch (e: Exception) {
                    listener.onError(ApiError(400, "Invalid response from server"))
                    return
                }
                // stat and downloadURL are read outside the try, so a reply missing them throws
                // out of onResponse without reaching the listener.
                if (rspObject.getString("stat") == "ok") {
                    listener.onSuccess(rspObject.getString("downloadURL"))
                } else {
                    listener.onError(RfWebServices.parseError(rspObject))
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                // Code -1 marks a network failure; the message is the exception's text.
                listener.onError(ApiError(-1, e.toString()))
            }
        }
    }
}
