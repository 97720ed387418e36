package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util.UrlBuilder;

/**
 * Image helpers of the shop web pages' bridge: picking, previewing and saving pictures.
 */
public class ImageUtils {

    /** true for null or an empty collection */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The picture at url as a local file, downloaded into Glide's disk cache (or taken from it).
     * Blocks, so it runs off the main thread; null when the download fails.
     */
    public static File resolveUrl(Context context, String url) {
        try {
            return Glide.with(context).load(UrlBuilder.backendUrl(url))
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies source to dest, making dest's folders; false when source is missing or the copy fails. */
    public static boolean copyFile(File source, String dest) {
        if (source == null || !source.exists()) {
            return false;
        }
        File target = new File(dest);
        if (target.getParentFile() != null && !target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Asks the media scanner to add the saved file, so the gallery shows it. */
    public static void notifyGallery(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /** A copy as an ArrayList (for Intent extras); empty for null. */
    public static ArrayList<String> toArrayList(List<String> list) {
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }
}
