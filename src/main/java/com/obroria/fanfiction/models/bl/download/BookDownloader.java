/*
 * Downloads one story: it fetches the details page, then each chapter page in turn, writes each
 * parsed chapter as an HTML file, and saves the story to the database on success. startDownload
 * runs the work in an AsyncTask, whose doInBackground does the fetching on a worker thread while
 * onPreExecute and onPostExecute notify the UI callback and the owning manager. The volatile
 * cancelled flag is shared between the manager, which sets it, and the background loop, which
 * checks it before each chapter.
 */
package com.obroria.fanfiction.models.bl.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.javascript.JSManager;
import com.obroria.fanfiction.models.bl.parser.FFParser;
import com.obroria.fanfiction.models.bo.ChapterBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.interfaces.DownloaderResponseInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.mozilla.javascript.NativeJavaObject;

public class BookDownloader {
    private DownloaderResponseInterface callback;
    private DownloadManagerInterface dmCallback;
    private Context context;
    private String storyId;
    /**
     * The manager sets this from another thread and the background chapter loop reads it, hence
     * volatile; once it is true, the remaining chapters are skipped and the story is not saved.
     */
    private volatile boolean cancelled = false;
    private StoryBO storyBO;

    public BookDownloader(Context context, String storyId, DownloaderResponseInterface callback, DownloadManagerInterface dmCallback) {
        this.storyId = storyId;
        this.context = context;
        this.callback = callback;
        this.dmCallback = dmCallback;
    }

    public void startDownload() throws NoSuchMethodException, IOException {
        // An AsyncTask instance can be executed only once, so each call creates a fresh one;
        // doInBackground does not read the string argument.
        new DownloadStoryChapters().execute("");
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private StoryBO downloadStoryDetails() throws NoSuchMethodException {
        String url = Constants.FAN_FIC_BASE_URL + "s/" + storyId;
        // The fetch goes through the script layer's executeHTTPRequest; the result comes back
        // wrapped as a Rhino NativeJavaObject and is unwrapped to the page text.
        Object object = JSManager.call(context, "executeHTTPRequest", new Object[]{url});
        String response = ((NativeJavaObject) object).unwrap().toString();
        FFParser ffParser = new FFParser();
        return ffParser.parseStoryDetails(context, response);
    }

    private void downloadChapter(String storyId, String chapterId) throws NoSuchMethodException, IOException {
        String url = Constants.FAN_FIC_BASE_URL + "s/" + storyId + "/" + chapterId + "/";
        Object object = JSManager.call(context, "executeHTTPRequest", new Object[]{url});
        String response = ((NativeJavaObject) object).unwrap().toString();
        saveChapter(storyId, chapterId, response);
    }

    private void saveChapter(String storyId, String chapterId, String chapterPageHtml) throws IOException, NoSuchMethodException {
        FFParser ffParser = new FFParser();
        // The chapter number is parsed from chapterId, so a non-numeric id from the chapter list
        // throws NumberFormatException here, which doInBackground catches and records.
        String content = ffParser.parseChapterForStory(context, storyBO, chapterPageHtml, Integer.parseInt(chapterId));
        Log.i("chapter - " + storyId + " - " + chapterId, content);
        // Example: story 123, chapter 4 gives STORAGE_LOCATION/123_4.html; an existing file with
        // that name is overwritten.
        String chapterPath = Constants.STORAGE_LOCATION + "/" + storyId + "_" + chapterId + ".html";

        File storageDir = new File(Constants.STORAGE_LOCATION);
        if (!storageDir.exists()) {
            // mkdir creates only the last directory level; if a parent directory is missing it
            // fails and the FileOutputStream below throws.
            storageDir.mkdir();
        }

        File chapterFile = new File(chapterPath);

        FileOutputStream outStream = new FileOutputStream(chapterFile);
        BufferedOutputStream outBuffer = new BufferedOutputStream(outStream);
        try {
            // getBytes encodes the text with the platform default charset.
            outBuffer.write(content.getBytes());

            outStream.flush();
            outBuffer.flush();
        } finally {
            outStream.close();
            outBuffer.close();
        }
    }

    interface DownloadManagerInterface {
        void onDownloadStart();

        void onDownloadFinish();
    }

    class DownloadStoryChapters extends AsyncTask<String, Integer, String> {
        private Exception mException = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) {
                dmCallback.onDownloadStart();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                String chapterId;
                storyBO = downloadStoryDetails();
                callback.onDownloadStart(storyBO);

                // A details page that yields no story id is treated like a cancellation, so no
                // chapters are fetched and nothing is saved.
                if (storyBO == null || storyBO.getStoryId() == null || storyBO.getStoryId().isEmpty()) {
                    cancelled = true;
                } else {
                    for (int i = 0; i < storyBO.getChapterCount(); i++) {
                        // A chapter id defaults to its 1-based position and is replaced by the id
                        // from the parsed chapter list when that list has an entry at this index.
                        chapterId = i + 1 + "";
                        if (storyBO.getChaptersInfo() != null && storyBO.getChaptersInfo().size() > i) {
                            ChapterBO chapterBO = storyBO.getChaptersInfo().get(i);
                            chapterId = chapterBO.getChapterId();
                        }
                        // Cancellation is checked before each fetch, so a chapter that is already
                        // being fetched still completes and is written.
                        if (cancelled) {
                            break;
                        }
                        downloadChapter(storyBO.getStoryId(), chapterId);
                        if (callback != null) {
                            // Example: with 8 chapters, 100/8*1 = 12.5 after the first chapter
                            // rounds up to 13; after the last chapter the value reaches 100.
                            int progress = (int) Math.ceil(100.0F / storyBO.getChapterCount() * (i + 1));
                            callback.onProgressChange(progress);
                        }
                    }
                }
            } catch (NoSuchMethodException e) {
                // Any failure ends the loop and is kept so that onPostExecute skips saving;
                // chapter files already written stay on disk.
                mException = e;
                e.printStackTrace();
            } catch (Exception e) {
                mException = e;
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The story is stored only if the whole loop ran without cancellation or error.
            if (!cancelled && mException == null) {
                DBHandler.getInstance().saveStory(storyBO);
            }

            // The UI callback and the manager hear of the finish only when callback is non-null,
            // and the manager's slot is freed by the second call.
            if (callback != null) {
                callback.onDownloadFinish(storyBO);
                dmCallback.onDownloadFinish();
            }
        }
    }
}
