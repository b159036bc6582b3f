/*
 * A JSONObject built by reparsing another object's serialized text.
 */
package app.locale.util;

import org.json.JSONObject;

class JsonObjectWrapper(o: JSONObject): JSONObject(o.toString())
