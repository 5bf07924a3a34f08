/*
 * API client with no actions of its own beyond Base.
 */
package net.zennomex.appstorebase.Api;

import net.zennomex.core.BaseActivity;

public class Category extends Base<Category> {

    public Category(BaseActivity activity) {
        super(activity);
    }
}
