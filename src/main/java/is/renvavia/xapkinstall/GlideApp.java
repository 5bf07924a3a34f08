package is.renvavia.xapkinstall;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point for typed Glide requests; written by hand in place of the annotation processor's.
 */
public final class GlideApp {
    private GlideApp() {
    }

    /**
     * The cast holds because GeneratedAppGlideModuleImpl makes Glide build GlideRequests.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
