/*
 * Sends a user's yes-or-no answer for one of three agreement kinds (age, tracking, newsletter) to
 * the mobile endpoint and reports the outcome through an optional ResultCallback. Each log method
 * fills the same form fields and passes them to RfWebServices.postForm. The methods differ only in
 * the method value and in the response handler they pass. Each handler reads the rsp object of the
 * parsed body. A stat of "ok" calls onFinish, and any other stat passes the error built by
 * parseError to onResult. A transport failure produces an ApiError with code -1. A null callback
 * means results are dropped.
 */
package api.client

import app.core.library.model.ApiError
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class AgreementApi : RfWebServices() {

    companion object AgreementApiCompanion {

        /**
         * Builds the age agreement form and posts it. The call returns before the server answers,
         * so the outcome arrives only through callback. For example, agreed = false sends action
         * "0".
         */
        fun logAgeAgreement( username: String, lang: String, agreed:Boolean, callback: RfWebServices.Companion.ResultCallback?) {

            val params = hashMapOf<String, String>()
            params["method"] = "123rf.agreement.logUserAgreement.age"
            params["action"] = if (agreed) "1" else "0"
            params["apikey"] = RfWebServices.apiKey
            params["lang"] = lang
            params["username"] = username

            RfWebServices.postForm(
                RfWebServices.serviceUrl + RfWebServices.mobileEndpoint, params,
                AgreementAgeCallback(callback)
            )

        }

        /**
         * Sends the same form as logAgeAgreement but with the tracking method value. Its handler
         * turns any parsing error into a 400 ApiError instead of letting it escape onResponse.
         */
        fun logTrackingAgreement( username: String, lang: String, agreed:Boolean, callback: RfWebServices.Companion.ResultCallback?) {

            val params = hashMapOf<String, String>()
            params["method"] = "123rf.agreement.logUserAgreement.tracking"
            params["action"] = if (agreed) "1" else "0"
            params["apikey"] = RfWebServices.apiKey
            params["lang"] = lang
            params["username"] = username

            RfWebServices.postForm(
                RfWebServices.serviceUrl + RfWebServices.mobileEndpoint, params,
                AgreementTrackingCallback(callback)
            )

        }

        /**
         * Sends the same form as logAgeAgreement but with the newsletter method value. Its handler
         * behaves like the age handler.
         */
        fun logNewsletterAgreement( username: String, lang: String, agreed:Boolean, callback: RfWebServices.Companion.ResultCallback?) {

            val params = hashMapOf<String, String>()
            params["method"] = "123rf.agreement.logUserAgreement.newsletter"
            params["action"] = if (agreed) "1" else "0"
            params["apikey"] = RfWebServices.apiKey
            params["lang"] = lang
            params["username"] = username

            RfWebServices.postForm(
                RfWebServices.serviceUrl + RfWebServices.mobileEndpoint, params,
                AgreementNewsletterCallback(callback)
            )

        }



        /**
         * Maps the age response. The body is read once as a string and parsed, and the stat of its
         * rsp object decides between onFinish and onResult. Only a null parse result is turned
         * into a 400 error here. A missing rsp, an rsp that is not an object, or a missing stat
         * throws out of onResponse without any callback call.
         */
        class AgreementAgeCallback(private val callback: RfWebServices.Companion.ResultCallback?) :
            RfWebServices.Companion.RequestListener {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                val data = RfWebServices.parseResponse(body)
                if (data != null) {

                    val rspObject = data.get("rsp") as JSONObject
                    if (rspObject.getString("stat") == "ok") {
                        callback?.onFinish()
                    } else {
                        // failed
                        callback?.onResult(RfWebServices.parseError(rspObject))
                    }

                } else {

                    // response is invalid for some reason
                    val err = ApiError(400, "Invalid response from server")
                    callback?.onResult(err)

                }
            }

            /**
             * Transport errors such as timeouts or lost connections arrive here. Code -1 keeps
             * them apart from server-side errors, and the message is the exception's text.
             */
            override fun onFailure(call: Call, e: IOException) {
                val err = ApiError(-1, e.toString())
                callback?.onResult(err)
            }

        }

        /**
         * Unlike the other two handlers, this one wraps the whole read in a try block. Any
         * exception, including a null parse result, therefore ends in the same 400 error.
         */
        class AgreementTrackingCallback(private val callback: RfWebServices.Companion.ResultCallback?) :
            RfWebServices.Companion.RequestListener {
            override fun onResponse(call: Call, response: Response) {

                try {
                    val body = response.body?.string()
                    val data = RfWebServices.parseResponse(body)
                    if (data != null) {

                        val rspObject = data.get("rsp") as JSONObject
                        if (rspObject.getString("stat") == "ok") {
                            callback?.onFinish()
                        } else {
                            // failed
                            callback?.onResult(RfWebServices.parseError(rspObject))
                        }

                    } else {
                        // Thrown so that a null parse result goes through the catch block below
                        // and gets the same error as malformed JSON.
                        throw  java.lang.NullPointerException()
                    }
                } catch (e: java.lang.Exception) {
                    val err = ApiError(400, "Invalid response from server")
                    callback?.onResult(err)
                }

            }

            override fun onFailure(call: Call, e: IOException) {
                val err = ApiError(-1, e.toString())
                callback?.onResult(err)
            }

        }

        /**
         * Uses the same mapping as AgreementAgeCallback: only a null parse result becomes a 400
         * error, and other JSON errors escape onResponse.
         */
        class AgreementNewsletterCallback(private val callback: RfWebServices.Companion.ResultCallback?) :
            RfWebServices.Companion.RequestListener {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                val data = RfWebServices.parseResponse(body)
                if (data != null) {

                    val rspObject = data.get("rsp") as JSONObject
                    if (rspObject.getString("stat") == "ok") {
                        callback?.onFinish()
                    } else {
                        // failed
                        callback?.onResult(RfWebServices.parseError(rspObject))
                    }

                } else {

                    // response is invalid for some reason
                    val err = ApiError(400, "Invalid response from server")
                    callback?.onResult(err)

                }
            }

            override fun onFailure(call: Call, e: IOException) {
                val err = ApiError(-1, e.toString())
                callback?.onResult(err)
            }

        }


    }
}
