/*
 * Base for models that post named actions to one URL through Volley. A subclass passes itself as T
 * so chained calls return the subclass; the constructor stores the activity and URL, loads
 * preferences, and takes the class name as the controller name. Each action method calls callApi,
 * which sets controller and action headers, wraps the caller's Callback in Volley listeners and
 * sends a POST.
 */
package net.zennomex.modelvolley;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import net.zennomex.core.BaseApplication;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
abstract public class Model<T extends Model<T>> extends Http {

    /**
     * Unchecked cast that holds only when a subclass declares itself as T, e.g. class User extends
     * Model<User>.
     */
    protected T _self = (T) this;

    protected String ctrl = null;

    public Model(Activity activity, String url) {
        // getClass gives the runtime subclass, so a subclass named User sends "User" in the
        // App-Ctrl header.
        ctrl = _self.getClass().getSimpleName();
        mActivity = activity;

        this.url = url;
        this.build();
    }

    public T $data(HashMap<String, String> Params) {
        super.setParams(Params);
        return _self;
    }

    public interface Callback {
        void onSuccess(JSONObject json, String response);

        void onError(VolleyError error);
    }

    protected T callApi(final String action, final Callback callback) {

        // Header puts replace by name, so a later action on the same instance overwrites
        // app-action rather than adding a second value.
        super.addHeader("App-Ctrl", ctrl).addHeader("app-action", action);
        super.setListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Falls back to an empty object when the response is not valid JSON
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    Log.e(BaseApplication.get().getLOGTAG(), response);
                }
                // onSuccess still runs when parsing failed, receiving the empty object together
                // with the raw text.
                callback.onSuccess(jsonObject, response);
            }
        });
        super.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        super.sendPost();

        return _self;
    }

    public T find(Callback callback) {
        return callApi("find", callback);
    }

    public T findFirst(Callback callback) {
        return callApi("findFirst", callback);
    }

    public T remove(Callback callback) {
        return callApi("remove", callback);
    }

    public T update(Callback callback) {
        return callApi("update", callback);
    }

    public T insert(Callback callback) {
        return callApi("insert", callback);
    }

}
