/*
 * Single callback that delivers a loaded list; the ArrayList's element type is unspecified.
 */
package com.obroria.fanfiction.presentation.interfaces;

import java.util.ArrayList;

public interface DownloadListInterface {
    void onPostListLoad ( ArrayList lists );
}
