/*
 * Subclass of the appstorerx Commercial API class that only passes an Activity through.
 */
package net.zennomex.appstore.Api;

import android.app.Activity;

public class Commercial extends net.zennomex.appstorerx.Api.Commercial {
    public Commercial(Activity activity) {
        super(activity);
    }
}
