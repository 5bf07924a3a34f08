/*
 * Builds and sends string HTTP requests through Volley with a chain of setters. A caller sets URL,
 * parameters, headers and listeners, then calls send, which copies that state into a
 * StringRequest, attaches the shared preferences and headers, and adds it to one static
 * RequestQueue. The queue is shared by every instance, so cancelling by TAG reaches requests from
 * all of them. build must run after the activity is set, since it reads the default preferences
 * from it.
 */
package net.zennomex.modelvolley;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

public class Http {

    protected static final String TAG = Http.class.getSimpleName();
    protected SharedPreferences sharedPreferences = null;
    protected String url;
    protected Activity mActivity = null;
    /**
     * Parameters and headers persist across sends and nothing here clears them, so a second send
     * reuses earlier entries unless setParams replaces them.
     */
    protected HashMap<String, String> Params = new HashMap<>();
    protected HashMap<String, String> Headers = new HashMap<>();
    protected Response.Listener Listener = null;
    protected Response.ErrorListener ErrorListener = null;
    /**
     * Static, so every instance and subclass adds to the same queue.
     */
    protected static RequestQueue mRequestQueue;

    protected void build() {
        setSharedPreferences(PreferenceManager.getDefaultSharedPreferences(mActivity));
    }

    public Http setSharedPreferences(SharedPreferences mSharedPreferences) {
        sharedPreferences = mSharedPreferences;
        return this;
    }

    public Http setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return this.url;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public Http setParam(String key, String val) {
        this.Params.put(key, val);
        return this;
    }

    /**
     * Stores the integer as its decimal string, e.g. 42 becomes "42", since the map holds strings
     * only.
     */
    public Http setParam(String key, int val) {
        this.Params.put(key, Integer.toString(val));
        return this;
    }

    /**
     * Replaces rather than merges: existing entries are dropped before the new ones are copied in.
     */
    public Http setParams(HashMap<String, String> Params) {
        this.Params.clear();
        this.Params.putAll(Params);
        return this;
    }

    public Http addHeader(String name, String value) {
        Headers.put(name, value);
        return this;
    }

    public Http setListener(Response.Listener Listener) {
        this.Listener = Listener;
        return this;
    }

    public Http setErrorListener(Response.ErrorListener ErrorListener) {
        this.ErrorListener = ErrorListener;
        return this;
    }

    /**
     * Method is a Volley Request.Method constant; URL and listeners are read at this moment, so
     * setters called afterwards affect only later sends.
     */
    public void send(int Method) {
        StringRequest stringRequest = new StringRequest(Method, url, Params, Listener, ErrorListener);
        stringRequest.setSharedPreferences(sharedPreferences);
        stringRequest.set_headers(Headers);
        addToRequestQueue(stringRequest);
    }

    protected void sendPost() {
        this.send(Request.Method.POST);
    }

    protected void sendGet() {
        this.send(Request.Method.GET);
    }


    protected RequestQueue getRequestQueue() {
        // The queue is created on first use and kept, one for the whole app, on its context.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mActivity.getApplicationContext());
        }

        return mRequestQueue;
    }

    protected <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    protected <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    protected void cancelPendingRequests(Object tag) {
        // Before the first send the queue does not exist yet, so there is nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
