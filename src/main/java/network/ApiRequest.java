package network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * One call to the server: the caller sets the two callbacks, then sends it through the app's Volley
 * queue. The success callback gets the reply as a JSONObject; the error callback gets the
 * VolleyError, whose networkResponse carries the status and the body of an HTTP error.
 */
public class ApiRequest {

	public final String url;
	public Response.Listener<JSONObject> successCallback;
	public Response.ErrorListener errorCallback;

	public ApiRequest(String url) {
		this.url = url;
	}

	/**
	 * method is a Volley Request.Method code and body may be null. The request carries tag, so
	 * AppInitializer.getQueue(context).cancelAll(tag) cancels it.
	 */
	public void send(int method, JSONObject body, Context context, String tag, boolean shouldCache) {
		// The callbacks are read here. Callbacks set after send are not used by this request.
		JsonObjectRequest request = new JsonObjectRequest(method, url, body, successCallback, errorCallback);
		request.setTag(tag);
		// With false, Volley does not answer from its cache and always goes to the server.
		request.setShouldCache(shouldCache);
		// getQueue gives null until AppInitializer.init has run, so sending before that throws.
		AppInitializer.getQueue(context).add(request);
	}
}
