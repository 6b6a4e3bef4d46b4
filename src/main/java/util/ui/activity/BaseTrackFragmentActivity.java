/*
 * Fragment-based base activity that gets the same shared ImageLoader. The language is applied
 * first, by BaseFragmentActivity's onCreate through the super call.
 */
package util.ui.activity;

import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;

import util.ui.fragment.BaseFragmentActivity;

/**
 * The FragmentActivity form of BaseTrackActivity.
 */
public class BaseTrackFragmentActivity extends BaseFragmentActivity {

    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = BaseTrackActivity.getImageLoader(this);
    }

    public void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }
}
