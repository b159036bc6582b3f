/*
 * Sends a vat.check form to the mobile endpoint and turns the reply into one listener call:
 * onError for an unreadable reply, a failed stat or a network error, onResult(true, null) for a
 * valid number, and otherwise onResult(false, error) carrying the server's reading of the number
 * and its reason.
 */
package app.common.core.api

import api.client.RfWebServices
import app.common.core.model.VatCheckError
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Asks the server whether an EU VAT number is well formed, and for which country.
 */
class VatApi : RfWebServices() {

    interface Callbacks {
        interface Listener {
            fun onResult(valid: Boolean, error: VatCheckError?)
            fun onError(code: Int, message: String)
        }
    }

    companion object {

        /** The listener is called on OkHttp's background thread. */
        fun validate(vatNumber: String, listener: Callbacks.Listener) {
            val params = hashMapOf<String, String>()
            params["method"] = "vat.check"
            params["apikey"] = RfWebServices.apiKey
            params["vatnumber"] = vatNumber

            RfWebServices.postForm(RfWebServices.serviceUrl + RfWebServices.mobileEndpoint, params,
                object : RfWebServices.Companion.RequestListener {
                    override fun onResponse(call: Call, response: Response) {
                        val rspObject: JSONObject
                        try {
                            // A non-JSON body, or one without rsp, is reported as code 400.
                            rspObject = RfWebServices.parseResponse(response.body?.string())!!.getJSONObject("rsp")
                        } catch (e: Exception) {
                            listener.onError(400, "Invalid response from server")
                            return
                        }
                        // A fail reply passes the server's own err code and msg through.
                        if (rspObject.getString("stat") != "ok") {
                            val error = RfWebServices.parseError(rspObject)
                            listener.onError(error.code, error.message)
                        } else if (rspObject.getBoolean("valid")) {
                            listener.onResult(true, null)
                        } else {
                            // valid, vatNumber and reason are read outside the try; if one is
                            // missing the read throws out of onResponse and no listener method
                            // runs.
                            listener.onResult(false, VatCheckError(rspObject.getString("vatNumber"), rspObject.getString("reason")))
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        // Network failures use code -1.
                        listener.onError(-1, e.toString())
                    }
                })
        }
    }
}
