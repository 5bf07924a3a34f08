/*
 * API client whose two methods send the findTop and findBottom actions through the inherited
 * callApi.
 */
package net.zennomex.appstorebase.Api;

import net.zennomex.core.BaseActivity;
import net.zennomex.modelvolley.Model;

public class Commercial extends Base<Commercial> {

    public Commercial(BaseActivity activity) {
        super(activity);
    }

    public void findTop(Model.Callback callback) {
        callApi("findTop", callback);
    }

    public void findBottom(Model.Callback callback) {
        callApi("findBottom", callback);
    }

}
