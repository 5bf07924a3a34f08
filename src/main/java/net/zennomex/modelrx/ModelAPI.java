/*
 * Retrofit interface that posts the params as a form-encoded body to the base url itself and emits
 * the raw response body once.
 */
package net.zennomex.modelrx;

import io.reactivex.Single;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ModelAPI {
    @FormUrlEncoded
    @POST("./")
    Single<ResponseBody> postSingle(@FieldMap HashMap<String, String> Params);
}
