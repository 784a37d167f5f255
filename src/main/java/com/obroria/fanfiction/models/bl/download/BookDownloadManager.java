/*
 * Queues book downloads and runs at most threadCount of them at once, through one shared instance
 * from getInstance. downloadStory puts a new BookDownloader on the waiting queue and calls
 * manageTask, which moves a downloader to the running queue and starts it when a slot is free.
 * Each finished download reports back through onDownloadFinish, which frees a slot and calls
 * manageTask again. Cancelling only sets a flag on a downloader; the downloader and manageTask
 * then check that flag.
 */
package com.obroria.fanfiction.models.bl.download;

import android.content.Context;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.presentation.interfaces.DownloaderResponseInterface;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class BookDownloadManager implements BookDownloader.DownloadManagerInterface {

    /**
     * Downloads that were started and have not yet reported finished; its size is compared with
     * threadCount to decide whether another download may start.
     */
    Queue<BookDownloader> runningQueue;
    Queue<BookDownloader> waitingQueue;
    private static BookDownloadManager instance;
    private Context context;
    private int threadCount;

    private BookDownloadManager() {
        threadCount = Constants.BOOK_THREAD_COUNT;
        runningQueue = new LinkedList<BookDownloader>();
        waitingQueue = new LinkedList<BookDownloader>();
    }

    private BookDownloadManager(int size) {
        this();
        this.threadCount = size;
    }

    public void downloadStory(Context context, String storyId, DownloaderResponseInterface callback) throws NoSuchMethodException, IOException {
        BookDownloader bookDownloader = new BookDownloader(context, storyId, callback, this);
        waitingQueue.add(bookDownloader);
        manageTask();
    }

    private void manageTask() throws NoSuchMethodException, IOException {
        // Each call starts at most one download. Example: with threadCount 2 and two downloads
        // running, a third request stays waiting until a finish callback calls this again.
        if (waitingQueue.size() > 0 && runningQueue.size() < threadCount) {
            BookDownloader bookDownloader = waitingQueue.remove();
            // A download cancelled while still waiting is dropped here without ever starting, and
            // the next waiting one is tried in its place.
            if (!bookDownloader.isCancelled()) {
                runningQueue.add(bookDownloader);
                bookDownloader.startDownload();
            } else {
                manageTask();
            }
        }
    }

    /**
     * Running downloads are searched before waiting ones, and only the first match is flagged;
     * false means no downloader has this id. A flagged running download keeps its slot until it
     * reports finished.
     */
    public boolean cancelDownload(String storyId) {
        boolean status = false;
        for (BookDownloader book : runningQueue)
        {
            if(book.getStoryId().equals(storyId))
            {
                book.setCancelled(true);
                status = true;
                break;
            }
        }
        if(!status) {
            for (BookDownloader book : waitingQueue)
            {
                if(book.getStoryId().equals(storyId))
                {
                    book.setCancelled(true);
                    status = true;
                    break;
                }
            }
        }
        return status;
    }

    public boolean cancelAllDownload() {
        boolean status = false;
        for (BookDownloader book : runningQueue)
        {
            book.setCancelled(true);
        }

        // The result reports whether any waiting download was cancelled
        for (BookDownloader book : waitingQueue)
        {
            book.setCancelled(true);
            status = true;
        }
        return status;
    }

    /**
     * The instance is created on the first call with the default thread count from Constants;
     * later calls return the same instance, so all callers share its queues.
     */
    public static BookDownloadManager getInstance() {
        if (instance == null) {
            instance = new BookDownloadManager();
        }
        return instance;
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadFinish() {
        // The head of the running queue is removed, which frees one slot before the next waiting
        // download is tried.
        runningQueue.remove();
        try {
            manageTask();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
