/*
 * Wraps the activity's loading overlay layout and switches it between visible and gone.
 */
package net.zennomex.appstore.View;

import android.view.View;
import android.widget.RelativeLayout;

import net.zennomex.appstore.R;
import net.zennomex.core.activity.BaseActivity;

public class AppLoadingView {
    protected BaseActivity mBaseActivity;
    protected RelativeLayout mRelativeLayout;

    public AppLoadingView(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
        // The activity's content must already hold this layout, or the lookup gives null and hide
        // throws.
        mRelativeLayout = mBaseActivity.findViewById(R.id.layout_appLoading);
        hide();
    }

    public void show() {
        mRelativeLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mRelativeLayout.setVisibility(View.GONE);
    }
}
