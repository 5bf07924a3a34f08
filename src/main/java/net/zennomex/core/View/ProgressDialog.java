/*
 * Extends the platform progress dialog so every instance starts in indeterminate mode, showing a
 * spinner instead of a progress value.
 */
package net.zennomex.core.View;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);

        // Mode "Indefinitely" to display loading.
        setIndeterminate(true);
    }
}
