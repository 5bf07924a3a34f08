/*
 * Base client for the server API: each subclass names a controller, and callApi sends each action
 * as a single POST through sendPostSingle. Parameters go in first with setParam, as
 * Apps.findFirstByPackageName does. The constructor fixes the URL and the request headers: API
 * key, bearer token and device language. It also provides the shared find and findFirst actions.
 */
package net.zennomex.appstorerx.Api;

import android.content.Context;

import java.util.Locale;

import net.zennomex.appstorecore.Constants;
import net.zennomex.jwtcore.JWT2;
import net.zennomex.modelrx.BaseREST;
import net.zennomex.modelrx.Model;

public class Base extends Model {
    public Base(Context mActivity, String ctrl) {
        this(mActivity, ctrl, Constants.API_URL);
    }
    public Base(Context mActivity, String ctrl,String url) {
        BaseREST.DEBUG = false ;
        setContext(mActivity);
        setCtrl(ctrl);
        setUrl(url);
        setHeader("X-Requested-With", "XMLHttpRequest");
        setHeader("X-Api-Key", Constants.API_KEY);
        // getJWT reads mContext, so setContext must run before this line. The token is fetched
        // once, when the client is built.
        setHeader("X-Authorization", "Bearer " + getJWT());
        setHeader("X-Language", Locale.getDefault().getLanguage());
        getRetrofit();
    }
    protected String getJWT() {
        JWT2 jwt = new JWT2(this.mContext,Constants.API_SERECT);
        return jwt.get();
    }

    protected void callApi(String action,Callback call) {
        sendPostSingle(action,call);
    }
    /**
     * Search for apps
     *
     * @param call is a callback that receives the server response.
     */
    public void find(Callback call) {
        callApi("find",call);
    }
    public void findFirst(Callback call) {
        callApi("findFirst",call);
    }

}
