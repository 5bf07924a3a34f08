/*
 * Builds the OkHttp client and the Retrofit instance for REST calls against one base url.
 * buidClient assembles a client with a shared disk cache, persistent cookies, an interceptor that
 * stamps the stored headers on each request, logging and short timeouts. getRetrofit then wraps
 * that client with Gson conversion and RxJava2 call adapters, so it must run after buidClient.
 */
package net.zennomex.modelrx;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;


import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseREST {
    /**
     * Read when buidClient runs, so changing it affects only clients built afterwards.
     */
    public static boolean DEBUG = false;
    public static HttpLoggingInterceptor.Level DEBUG_LEVEL = HttpLoggingInterceptor.Level.BODY;
    protected String mUrl;
    protected OkHttpClient client;
    protected Retrofit mRetrofit;
    // One disk cache per directory and one connection pool, shared by every client.
    protected static Cache cache;
    protected static final ConnectionPool connectionPool = new ConnectionPool();

    /**
     * Maps each header name to its values. The interceptor reads this map on each request, so
     * changes made after the client is built still apply.
     */
    protected HashMap<String, List<String>> mHeaders = new HashMap<>();
    protected Context mContext;

    public BaseREST(String url, Context context) {
        mUrl = url;
        mContext = context;
    }

    public void setHeaders(HashMap<String,List<String>> headers) {
        // An entry whose name already exists replaces that name's whole value list rather than
        // merging with it.
        this.mHeaders.putAll(headers);
    }
    public void clearHeader() {
        this.mHeaders.clear();
    }

    //----------------------------------------------------------------------------------------------
    public void buidClient() {
        // 10 MiB. It only matters the first time, since later builds reuse the existing cache and
        // its first directory.
        int cacheSize = 10 * 1024 * 1024;
        synchronized (BaseREST.class) {
            if (cache == null) cache = new Cache(mContext.getCacheDir(), cacheSize);
        }

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        if(DEBUG) {
            httpLoggingInterceptor.setLevel(DEBUG_LEVEL);
        }else {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        // Cookies are kept in shared preferences, so they outlive this client and the app process.
        CookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(mContext));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cookieJar(cookieJar);
        builder.retryOnConnectionFailure(true);

        // This runs as a network interceptor, after OkHttp has added its own headers. A Cookie or
        // User-Agent entry therefore replaces the jar's cookies or the default agent. With Accept
        // set to [a, b] the request carries two Accept lines, while Cookie set to [x, y] ends up
        // with only y.
        builder.addNetworkInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            for (HashMap.Entry<String, List<String>> entry : mHeaders.entrySet()) {
                for(String value : entry.getValue()){
                    // User-Agent and Cookie replace any existing value, other headers are appended
                    switch (entry.getKey()) {
                        case "User-Agent":
                        case "Cookie":
                            requestBuilder.header(entry.getKey(), value);
                            break;
                        default:
                            requestBuilder.addHeader(entry.getKey(), value);
                    }
                }
            }
            return chain.proceed(requestBuilder.build());
        });
        builder.addNetworkInterceptor(chain -> chain.proceed(chain.request()));
        // Added after the header interceptor so logged requests show the injected headers.
        builder.addNetworkInterceptor(httpLoggingInterceptor);
        builder.connectTimeout(2, TimeUnit.SECONDS);
        builder.readTimeout(5, TimeUnit.SECONDS);
        builder.cache(cache);
        builder.connectionPool(connectionPool);
        client = builder.build();
    }
    public Retrofit getRetrofit() {
        // Built once, so it keeps the client present at that moment; a later buidClient does not
        // reach it.
        if (mRetrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(mUrl);
            builder.client(client);
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            mRetrofit = builder.build();
        }
        return mRetrofit;
    }
}
