package app.locale.model

import org.json.JSONObject

/**
 * One entry of the Graph API's ids_for_business list: the user's id for one app of the business
 * and that app's id.
 */
class BusinessId(json: JSONObject) {
    val id: String = json.getString("id")
    /**
     * Throws JSONException when the entry has no id or no app object.
     */
    val appId: String = json.getJSONObject("app").getString("id")
}
