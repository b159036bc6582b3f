/*
 * Runs a Facebook login and turns its result into the user's email, name and app-scoped business
 * id, which it reports through one listener. At construction, a shared instance registers a
 * callback with the SDK's LoginManager. Calling login stores the listener and asks for the email
 * read permission. The host must pass activity results to onActivityResult so that the
 * CallbackManager can dispatch them. On success, an asynchronous Graph "me" request fetches the
 * profile and the business ids, and the id whose app id matches this app is chosen. Failures are
 * reported as an ApiError with code -1.
 */
package app.locale.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import app.core.library.model.ApiError;
import app.locale.model.BusinessId;

class FacebookManager{
    // - Interface
    interface FacebookListener {
        fun onSuccess(email: String, facebookId: String, firstName: String, lastName: String)
        fun onError(error: ApiError)
        fun onCancel()
    }

    // - Singleton
    companion object {
        /**
         * Shared instance, created lazily by getInstance or replaced through setInstance.
         */
        private var current: FacebookManager? = null
        fun getInstanceOrNull(): FacebookManager? {
            return current
        }
        fun getInstance(): FacebookManager {
            if (getInstanceOrNull() == null) {
                setInstance(FacebookManager())
            }
            return getInstanceOrNull()!!
        }
        fun setInstance(facebookManager: FacebookManager) {
            current = facebookManager
        }
    }


    // - Delegate
    var listener: FacebookListener? = null
        private set
    private val permission = "email"
    /**
     * Compared with each business id's app id to pick the id that belongs to this app.
     */
    val appId: String = FacebookSdk.getApplicationId()
    /**
     * Receives activity results through onActivityResult and routes them to the callback
     * registered in init.
     */
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * The callback is tied to this instance's CallbackManager, so login results arrive only if
     * onActivityResult is called on this same instance.
     */
    init {
        Log.d("yy", "RFFacebookManager init")
        LoginManager.getInstance().registerCallback(callbackManager, object: FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // A null result is reported as an error rather than passed on to the graph
                // request.
                if (result == null) {
                    val error = ApiError(-1, "Unable to get facebook login result.")
                    listener?.onError(error)
                } else {
                    handleLoginResult(result)
                }
            }

            override fun onError(exception: FacebookException?) {
                val error = ApiError(-1, "${exception!!.message}")
                listener?.onError(error)
            }

            override fun onCancel() {
                listener?.onCancel()
            }
        })
    }

    /**
     * The listener is stored before the login starts, so every callback from this login reports to
     * it. A later login replaces it.
     */
    fun login(fragment: Fragment, listener: FacebookListener) {
        this.listener = listener

        LoginManager.getInstance().logInWithReadPermissions(fragment, listOf(permission))
    }




    /**
     * Fetches the profile for the granted token. The callback runs later and reports to whichever
     * listener is stored at that time.
     */
    fun handleLoginResult(result: LoginResult) {
        val graphRequest = GraphRequest.newMeRequest(
                result.accessToken,
                object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                        if (response?.jsonObject == null) {
                            val error = ApiError(-1, "Unable get facebook response.")
                            listener?.onError(error)
                            return
                        }
                        val jsonResponse = JsonObjectWrapper(response.jsonObject)

                        // - Properties

                        val firstName = jsonResponse.getString("first_name")
                        val lastName = jsonResponse.getString("last_name")
                        val email = jsonResponse.getString("email")

                        var businessIds = arrayListOf<BusinessId>()
                        // ids_for_business holds a data array whose entries each become a
                        // BusinessId. If either key is missing, the list stays empty, which leads
                        // to the id error below.
                        if (jsonResponse.has("ids_for_business")) {
                            val business = jsonResponse.getJSONObject("ids_for_business")

                            if (business.has("data")) {
                                business.getJSONArray("data").apply {
                                    // The range is inclusive, so it covers indices 0 to length-1.
                                    // For an empty array the range is empty and no entries are
                                    // added.
                                    for (i in 0..this.length()-1) {
                                        val element = this.getJSONObject(i)
                                        businessIds.add(BusinessId(element))
                                    }
                                }
                            }
                        }

                        // The first entry whose app id equals this app's id is used. For example,
                        // entries for apps A and B, with appId equal to B, yield B's id.
                        var facebookId = ""
                        for (businessId in businessIds) {
                            if (businessId.appId == appId) {
                                facebookId = businessId.id
                                break
                            }
                        }
                        // An empty id means no entry matched, so the login counts as failed even
                        // though Facebook authenticated the user.
                        if (facebookId == "") {
                            val error = ApiError(-1, "Unable to get facebook id.")
                            listener?.onError(error)
                            return
                        }
                        listener?.onSuccess(email, facebookId, firstName, lastName)
                    }
                })
        val parameterBundle = Bundle()
        // Asks for exactly the fields read in the callback, including ids_for_business, which the
        // id match needs.
        parameterBundle.putString("fields", "id,first_name,last_name,email,ids_for_business")
        graphRequest.parameters = parameterBundle
        graphRequest.executeAsync()
    }

    /**
     * The host must call this when it receives activity results; without it the registered login
     * callback is never reached.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        Log.d("yy", "RFFacebookManager onActiityResult")
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
