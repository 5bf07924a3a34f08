/*
 * Base for request classes that post form parameters with extra headers and hand back the response
 * as JSON. A subclass stores a url, context, params and headers, and getRetrofit then builds the
 * REST client and an API proxy once. sendPostSingle sets the App-Action header, posts the params
 * on the io scheduler and calls the Callback on the main thread. Only one request per instance is
 * tracked, and starting another cancels the previous one.
 */
package net.zennomex.modelrx;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class Model {
    public interface Callback {
        void onSuccess(JSONObject result);
        void onError(Throwable throwable);
    }
    /**
     * Form fields of the next post. setParams replaces all of them, while setParam adds or
     * overwrites one.
     */
    protected HashMap<String, String> Params = new HashMap<>();
    protected HashMap<String, List<String>> headers = new HashMap<>();
    protected String url = null;
    protected Object model;
    protected Class modelClass;
    protected Retrofit mRetrofit;
    protected BaseREST mBaseREST;
    protected Disposable mDisposable;
    protected Context mContext;

    public Model() {

    }
    //----------------------------------------------------------------------------------------------
    public void createRetrofit() {
        // The url and context must be set first, because the base url, cookie store and cache
        // directory all come from them. Each call makes a new client.
        mBaseREST = new BaseREST(this.getUrl(), this.getContext());
        mBaseREST.clearHeader();
        mBaseREST.setHeaders(this.getHeaders());
        mBaseREST.buidClient();
        mRetrofit = mBaseREST.getRetrofit();
        setModel(mRetrofit);
    }

    public Retrofit getRetrofit(){
        // Only the first call builds, so a url set later does not reach the existing Retrofit.
        if(mRetrofit == null)
            createRetrofit();
        return mRetrofit;
    }
    public HashMap<String, List<String>> getHeaders() {
        return headers;
    }
    protected void setUrl(String url) {
        this.url = url;
    }
    public String getUrl() {
        return this.url;
    }
    public Context getContext() {
        return mContext;
    }
    protected Model setContext(Context context) {
        mContext = context;
        return this;
    }
    public void setParam(String key, String value) {
        this.Params.put(key, value);
    }
    public void setParam(String key, int value) {
        this.Params.put(key, Integer.toString(value));
    }
    public void setParams(HashMap<String, String> Params) {
        this.Params.clear();
        this.Params.putAll(Params);
    }
    /**
     * Repeated keys collect values. For example, X set to a and then to b gives [a, b], which is
     * sent as two X header lines.
     */
    public Model setHeader(String key, String value) {
        if (this.headers.containsKey(key)) {
            this.headers.get(key).add(value);
        } else {
            List<String> values = new ArrayList<>();
            values.add(value);
            this.headers.put(key, values);
        }
        return this;
    }

    //----------------------------------------------------------------------------------------------
    protected void setCtrl(String ctrl) {
        // Removing first keeps a single App-Ctrl value, and null simply clears it.
        if (this.headers.containsKey("App-Ctrl")) {
            this.headers.remove("App-Ctrl");
        }
        if(ctrl != null)
            this.setHeader("App-Ctrl", ctrl.trim());
    }
    protected void setAction(String action) {
        if (this.headers.containsKey("App-Action")) {
            this.headers.remove("App-Action");
        }
        if(action != null)
            this.setHeader("App-Action", action.trim());
    }
    protected Class getModelClass(){
        if(modelClass == null)
            modelClass = ModelAPI.class;
        return modelClass;
    }
    protected void setModel(Retrofit retrofit,Class myClass) {
        this.setModel(retrofit.create(myClass));
    }
    protected void setModel(Retrofit retrofit) {
        this.setModel(retrofit,getModelClass());
    }
    protected void setModel(Object model) {
        this.model = model;
    }
    protected ModelAPI getModel() {
        return (ModelAPI)this.model;
    }

    //----------------------------------------------------------------------------------------------
    protected void send(Single<ResponseBody> observable,Callback callback) {
        // A new send drops the previous in-flight request, whose callback then never fires.
        this.cancel();
        // Pushes header changes made since the client was built, such as the App-Action set just
        // before. mBaseREST exists only after getRetrofit or createRetrofit has run.
        mBaseREST.setHeaders(this.getHeaders());
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(getSingleObserver(callback));
    }
    protected SingleObserver<ResponseBody> getSingleObserver(Callback callback) {
        return new SingleObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Each subscription replaces the stored handle, so cancel only reaches the latest
                // request.
                mDisposable = d;
                DisposableManager.get().add(mDisposable);
            }
            @Override
            public void onSuccess(ResponseBody responseBody) {
                // Done: the shared manager lets go of it.
                DisposableManager.get().delete(mDisposable);
                try {
                    // The whole body is read as text and must be a JSON object. An array or an
                    // HTML page throws and is reported through onError.
                    callback.onSuccess(new JSONObject(responseBody.string()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onError(ex);
                }
            }
            @Override
            public void onError(Throwable e) {
                DisposableManager.get().delete(mDisposable);
                callback.onError(e);
            }
        };
    }
    protected void sendPostSingle(String action, Callback callback) {
        this.setAction(action);
        Single<ResponseBody> observable = getModel().postSingle(this.Params);
        this.send(observable,callback);
    }
    public void cancel() {
        if(mDisposable != null && !mDisposable.isDisposed()){
            // remove also disposes it, which stops delivery to the observer.
            DisposableManager.get().remove(mDisposable);
            mDisposable.dispose();
        }
    }
    /**
     * Returns 1 for network failures and 0 for anything else, such as a JSON parse error. Network
     * failures here are socket errors, including refused connections, timeouts and unknown hosts.
     */
    public static int errorType(Throwable throwable) {
        if(throwable instanceof SocketException ||
                throwable instanceof SocketTimeoutException ||
                throwable instanceof UnknownHostException){
            return 1;
        }
        return 0;
    }
}
