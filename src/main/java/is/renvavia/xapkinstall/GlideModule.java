/*
 * Supplies the app's Glide module; applyOptions only calls the parent, so the builder keeps
 * Glide's defaults.
 */
package is.renvavia.xapkinstall;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public class GlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
    }

}
