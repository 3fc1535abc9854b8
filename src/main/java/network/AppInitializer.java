package network;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue, created at start by MyApplication.
 */
public class AppInitializer {

	public static RequestQueue queue;

	public static void init(Application application) {
		// The application context lives as long as the app, so the queue can too.
		queue = Volley.newRequestQueue(application);
	}

	public static RequestQueue getQueue(Context context) {
		// context is unused. The queue is null until init.
		return queue;
	}
}
