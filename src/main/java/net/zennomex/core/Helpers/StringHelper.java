package net.zennomex.core.Helpers;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class StringHelper {
    /**
     * The last path segment of a path or URL, without its query.
     */
    public static String basename(String path) {
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * 1536 bytes give "1.5 KiB" (binary) or "1.5 kB" with si.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * The MIME type for the file's extension; .apk is the package archive type.
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase(Locale.US);
        if (extension.equals("apk")) {
            return "application/vnd.android.package-archive";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
