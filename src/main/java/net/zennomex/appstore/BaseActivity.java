/*
 * Gives this package's BaseActivity the shared core base activity, with nothing added.
 */
package net.zennomex.appstore;

public class BaseActivity<T extends BaseActivity> extends net.zennomex.core.activity.BaseActivity<T> {
}
