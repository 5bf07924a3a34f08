/*
 * Subclass of the appstorerx Category API class that only passes an Activity through.
 */
package net.zennomex.appstore.Api;

import android.app.Activity;

public class Category extends net.zennomex.appstorerx.Api.Category {
    public Category(Activity activity) {
        super(activity);
    }
}
