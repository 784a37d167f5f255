/*
 * Listener for a story download: start and finish pass the StoryBO, and progress passes an integer
 * percentage.
 */
package com.obroria.fanfiction.presentation.interfaces;

import com.obroria.fanfiction.models.bo.StoryBO;

public interface DownloaderResponseInterface {
    void onProgressChange ( int progressPercentage );
    void onDownloadStart ( StoryBO storyBO );
    void onDownloadFinish ( StoryBO storyBO );
}
