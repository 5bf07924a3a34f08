/*
 * Abstract BaseAdapter subclass that adds no members of its own.
 */
package net.zennomex.appstore.Adapter;

import android.widget.BaseAdapter;

public abstract class iBaseAdapter extends BaseAdapter {


}
