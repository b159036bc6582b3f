/*
 * Submits a payment token with plan, country, VAT and language details to the main-site endpoint
 * as a signed multipart form. It reports either a transaction id or an ApiError through a
 * PaymentListener. submitPayment builds and signs the fields, then enqueues the request, so it
 * returns at once. PaymentCallback later maps the response: onSuccess for stat "ok" and onError
 * for everything else.
 */
package api.client

import android.util.Log
import app.core.library.model.ApiError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class PaymentApi : RfWebServices() {

    interface PaymentListener {
        fun onSuccess(transId: String)
        fun onError(err: ApiError)
    }

    companion object PaymentApiCompanion  {

    fun submitPayment(adyenToken: String, uid: String, plan: String, paymentMethod: String, countryShort: String,
                      lang: String, vat: String, listener:PaymentListener ) {

        val params = hashMapOf<String, String>()
        params["method"] = "123rf.checkout.mobileAppPayment"
        params["action"] = "chargePayment"
        params["apikey"] = RfWebServices.apiSecret
        params["lang"] = lang
        params["uid"] = uid
        params["token"] = adyenToken
        params["paymethod"] = paymentMethod
        params["plan"] = plan
        params["ctryshort"] = countryShort
        params["vat"] = vat
        // The signature is computed over the map as it stands at this point. It covers every field
        // set above but not apisign itself, so a field added after this line would be sent
        // unsigned.
        params["apisign"] = RfWebServices.signParams(params, RfWebServices.channelKey)

        val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        RfWebServices.addFormParams(bodyBuilder, params)
        val body = bodyBuilder.build()


        Log.d("yy", RfWebServices.serviceUrl + RfWebServices.mainsiteEndpoint)
        val request = Request.Builder()
            .url(RfWebServices.serviceUrl + RfWebServices.mainsiteEndpoint)
            .post(body)
            .build()


        val client = OkHttpClient()
        // enqueue runs the request asynchronously, and OkHttp calls PaymentCallback on a
        // background thread. Listener code must switch threads before touching views.
        client.newCall(request).enqueue(PaymentCallback(listener))



    }

        class PaymentCallback(private val listener: PaymentListener): Callback{

            override fun onFailure(call: Call, e: IOException) {
                val err = ApiError(-1, e.toString())
                listener.onError(err)
                return
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                Log.d("yy", "result string " + body)
                val data = RfWebServices.parseResponse(body)

                try {
                    data?.let {
                        val rspObject = it.get("rsp") as JSONObject
                        if (rspObject.getString("stat") == "ok") {
                            // success
                            var transId = ""
                            if (rspObject.has("transId")){
                                transId = rspObject.getString("transId")
                            }
                            listener.onSuccess(transId)

                            return
                        } else {
                            listener.onError(RfWebServices.parseError(rspObject))
                            return
                        }

                    }

                    // Reached only when data is null, because both branches inside let return.
                    // Throwing here sends that case to the catch block and its 400 error.
                    throw  java.lang.NullPointerException()

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure while reading a received response, including bad JSON, becomes
                    // code 400 with the exception text appended.
                    val err = ApiError(400, "Invalid response from server ${e.toString()}")
                    listener.onError(err)
                    return
                }

            }

    }
    }
}
