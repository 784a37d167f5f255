/*
 * Gives the app's screens a shared base. onAttach keeps the hosting activity, which all later
 * steps use. onViewCreated then shows or hides the back arrow through the subclass's hooks,
 * according to a flag that must be set before the view is created. A tap on the view with the
 * back-arrow id is passed to the activity's back handling. initImageLoader builds the process-wide
 * image loader with an author placeholder and size-limited caches; it needs the activity, so it
 * can only run after onAttach.
 */
package com.obroria.fanfiction.presentation.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.utils.FFImageDownloader;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;

import java.io.File;

/**
 * Base of the app's screens. Each screen has its own title and back arrow; a tap on the back
 * arrow goes back through the activity.
 */
public abstract class AbstractFragment extends Fragment implements View.OnClickListener {

    /**
     * The activity holding this fragment, set in onAttach.
     */
    protected AbstractActivity mContext = null;
    /**
     * imageLoader and options both stay null until a subclass calls initImageLoader.
     */
    protected ImageLoader imageLoader = null;
    protected DisplayImageOptions options = null;

    // set by AbstractActivity.commitAndAddToBackStack: false for a tab's root screen
    private boolean backButtonVisible = true;

    /**
     * These three hooks act on views the subclass creates in onCreateView. onViewCreated calls the
     * two back-button hooks, so those views must exist by the time onCreateView returns.
     */
    public abstract void setTitle(String title);

    public abstract void showBackButton();

    public abstract void hideBackButton();

    /**
     * The flag is read only in onViewCreated. A call made after the view exists takes effect the
     * next time the view is created.
     */
    public void setBackButtonVisible(boolean backButtonVisible) {
        this.backButtonVisible = backButtonVisible;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AbstractActivity; any other activity makes this cast throw
        // ClassCastException.
        mContext = (AbstractActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs right after the subclass's onCreateView returns, so the back-arrow view it
        // found there is already set.
        if (backButtonVisible) {
            showBackButton();
        } else {
            hideBackButton();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back-arrow id does anything here. Any other view that uses this fragment as its
        // listener is ignored unless a subclass overrides onClick.
        if (v.getId() == R.id.iv_arrow_back) {
            mContext.onBackPressed();
        }
    }

    /**
     * Sets up imageLoader and options, with the author placeholder while loading and on failure.
     */
    protected void initImageLoader() {
        // The one placeholder stands in while an image loads, when its URI is empty and when
        // loading fails. RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and has no alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.author_user_placeholder)
                .showImageForEmptyUri(R.drawable.author_user_placeholder)
                .showImageOnFail(R.drawable.author_user_placeholder)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // This uses mContext, so calling it before onAttach passes null.
        File cacheDir = StorageUtils.getCacheDirectory(mContext);
        // The memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes of images decoded at up to
        // 480x800. The disk cache allows 50 * 1024 * 1024 = 52,428,800 bytes over 100 files. Three
        // threads download at priority NORM_PRIORITY - 2 = 3, taking tasks first in, first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new FFImageDownloader(mContext))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();

        // The loader is one for the whole process: a configuration set before stays in force.
        ImageLoader.getInstance().init(config);
        // This is the same singleton that init was just called on.
        imageLoader = ImageLoader.getInstance();
    }
}
