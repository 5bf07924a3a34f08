/*
 * Client for the Category controller, offering only the inherited actions.
 */
package net.zennomex.appstorerx.Api;

import android.app.Activity;

public class Category extends Base {
    public Category(Activity activity) {
        super(activity, "Category");
    }

}
