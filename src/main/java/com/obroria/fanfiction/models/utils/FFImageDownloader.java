package com.obroria.fanfiction.models.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader the image loaders of the adapters are configured with.
 */
public class FFImageDownloader extends BaseImageDownloader {

    public FFImageDownloader(Context context) {
        super(context);
    }
}
