/*
 * Subclass of the appstorerx Apps API class that only passes a Context through.
 */
package net.zennomex.appstore.Api;

import android.content.Context;

public class Apps extends net.zennomex.appstorerx.Api.Apps {
    public Apps(Context context) {
        super(context);
    }
}
