package util.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import util.LanguageUtil;
import util.PackageUtil;

/**
 * An Activity shown in the language picked in the settings, with an image loader that also
 * loads "package://&lt;package name&gt;" as that app's icon.
 */
public class BaseTrackActivity extends Activity {

    public static final String SCHEME_PACKAGE = "package://";

    /**
     * Only set in onCreate, so subclasses must call super.onCreate before loadImage or
     * clearMemoryCache.
     */
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.changeLanguage(this);
        imageLoader = getImageLoader(this);
    }

    public void loadImage(ImageView view, String uri, DisplayImageOptions options) {
        imageLoader.displayImage(uri, view, options);
    }

    public void clearMemoryCache() {
        // The loader is a singleton, so this empties the cache for every screen that uses it.
        imageLoader.clearMemoryCache();
    }

    /**
     * The shared loader, set up on first use.
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // Only the first caller configures the loader; later calls return it as it is. The
        // application context is used so the singleton holds no activity.
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .imageDownloader(new PackageIconDownloader(context.getApplicationContext()))
                    .build());
        }
        return loader;
    }

    private static class PackageIconDownloader extends BaseImageDownloader {

        PackageIconDownloader(Context context) {
            super(context);
        }

        /**
         * Draws the app's icon and hands it on as a PNG.
         */
        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            // Any other URI goes to the base implementation.
            if (!imageUri.startsWith(SCHEME_PACKAGE)) {
                return super.getStreamFromOtherSource(imageUri, extra);
            }
            Drawable icon = PackageUtil.getAppIcon(context, imageUri.substring(SCHEME_PACKAGE.length()));
            // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no size of
            // their own, and createBitmap rejects sizes below 1, so 1 is the floor.
            int width = Math.max(1, icon.getIntrinsicWidth());
            int height = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, width, height);
            icon.draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The PNG bytes are already in out, so the bitmap can be freed before the stream is
            // returned.
            bitmap.recycle();
            return new ByteArrayInputStream(out.toByteArray());
        }
    }
}
