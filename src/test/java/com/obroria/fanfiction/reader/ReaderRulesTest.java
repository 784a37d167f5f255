/*
 * Robolectric tests for the rules under the reader. FFParser reads story details, chapter lists
 * and chapter text from pages fetched with the "executeHTTPRequest" script function through
 * JSManager. Other tests check that the chapter and scroll position survive a reopen, that a
 * response cut off in transfer gives empty text, and how CodeUtils reads dates with no year or
 * given in days. Further tests cover BookDownloadManager's waiting downloads after cancellations,
 * and show that a failed download leaves no story row, no chapter file and no reading-list entry.
 */
package com.obroria.fanfiction.reader;

import static com.obroria.fanfiction.reader.ReaderRun.click;
import static com.obroria.fanfiction.reader.ReaderRun.open;
import static com.obroria.fanfiction.reader.ReaderRun.storyIntent;
import static com.obroria.fanfiction.reader.ReaderRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ScrollView;

import com.obroria.fanfiction.AppRun;
import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.RealTabs;
import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.download.BookDownloadManager;
import com.obroria.fanfiction.models.bl.javascript.JSManager;
import com.obroria.fanfiction.models.bl.parser.FFParser;
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.ChapterBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;
import com.obroria.fanfiction.presentation.interfaces.DownloaderResponseInterface;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.NativeJavaObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules the reader rests on: a story page's details and chapters, the chapter files, saving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h400dp", shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class,
        RealTabs.AG.class, RealTabs.LAM.class})
public class ReaderRulesTest {

    static final String VIOLIN = "The Case of the Silent Violin";
    private final Context context = RuntimeEnvironment.getApplication();

    // Calls the script function with the base URL plus path. The result comes back as a Rhino
    // NativeJavaObject, and unwrap() gives the Java value inside it, which is then turned into
    // text.
    private String page(String path) throws Exception {
        Object page = JSManager.call(context, "executeHTTPRequest", new Object[]{Constants.FAN_FIC_BASE_URL + path});
        return ((NativeJavaObject) page).unwrap().toString();
    }

    private StoryBO details(String storyId) throws Exception {
        // A story's details page is at "s/" plus its id, for example "s/101".
        return new FFParser().parseStoryDetails(context, page("s/" + storyId));
    }

    @Test
    public void storyDetailsGiveTheFieldsAndTheCrossoverFlag() throws Exception {
        TestSite.start();
        StoryBO crossover = details("109");
        assertEquals("109", crossover.getStoryId());
        assertEquals("The Consulting Detective of Wonderland", crossover.getTitle());
        assertEquals("The tarts are stolen again. This time the Queen has sent for an expert.", crossover.getSummary());
        assertEquals("13", crossover.getAuthorId());
        assertEquals("Tea and Tangents", crossover.getAuthorBO().getTitle());
        assertTrue(crossover.getCoverURL().startsWith("//"));
        // The message argument prints the details line if it does not begin with the crossover
        // part.
        assertTrue(crossover.getDetails(), crossover.getDetails().startsWith("Crossover - Sherlock Holmes & Alice in Wonderland - Rated: K+"));
        assertTrue(crossover.isCrossover());
        StoryBO plain = details("101");
        assertTrue(plain.getDetails().startsWith("Rated: T - English"));
        assertFalse(plain.isCrossover());
        // An unknown id gives a story whose id is the empty string, not null and not an exception.
        assertEquals("", details("999").getStoryId());
    }

    @Test
    public void chaptersCarryTheirNumbersAndTitles() throws Exception {
        TestSite.start();
        StoryBO violin = details("101");
        assertEquals(3, violin.getChapterCount());
        String[] titles = {"No Music", "The Broken String", "Coda"};
        for (int i = 0; i < 3; i++) {
            ChapterBO chapter = (ChapterBO) violin.getChaptersInfo().get(i);
            assertEquals("" + (i + 1), chapter.getChapterId());
            assertEquals(titles[i], chapter.getChapterTitle());
            assertEquals("101", chapter.getStoryId());
        }
        StoryBO oneShot = details("104");
        // A one-shot lists no chapters, but its chapter count is still 1.
        assertEquals(0, oneShot.getChaptersInfo().size());
        assertEquals(1, oneShot.getChapterCount());
    }

    @Test
    public void onlyTheFirstChapterCarriesTheStoryTitleAndAuthor() throws Exception {
        TestSite.start();
        StoryBO violin = details("101");
        FFParser parser = new FFParser();
        // The last argument is the 1-based number of the chapter whose page is passed in.
        String first = parser.parseChapterForStory(context, violin, page("s/101/1/"), 1);
        assertTrue(first, first.contains(VIOLIN) && first.contains("Quillfeather") && first.contains("No Music")
                && first.contains("The first night I thought nothing of it."));
        String second = parser.parseChapterForStory(context, violin, page("s/101/2/"), 2);
        assertTrue(second, second.contains("The Broken String") && second.contains("Mrs. Hudson who found the string"));
        // From chapter 2 on, neither the story title nor the author appears in the text.
        assertFalse(second.contains(VIOLIN) || second.contains("Quillfeather"));
        String oneShot = parser.parseChapterForStory(context, details("104"), page("s/104/1/"), 1);
        // A one-shot, with no chapter titles, is still labelled "Chapter 1".
        assertTrue(oneShot.contains("Chapter 1"));
    }

    @Test
    public void theReadingPlaceOutlivesADownloadOfTheUpdate() throws Exception {
        TestSite.start();
        AppRun.start();
        ActivityController<BookReaderActivity> first = open(storyIntent("101"));
        BookReaderActivity reader = first.get();
        click(reader, R.id.tv_next);
        ScrollView scroll = reader.findViewById(R.id.sv_chapter);
        int end = reader.findViewById(R.id.tv_chapter).getHeight() - scroll.getHeight();
        assertTrue("the chapter scrolls", end > 10);
        scroll.scrollTo(0, end);
        first.pause().stop().destroy();

        // An intent with only the "storyid" extra reopens story 101. It must still land on chapter
        // 2, scrolled to the bottom as it was left.
        Intent update = new Intent(context, BookReaderActivity.class).putExtra("storyid", "101");
        BookReaderActivity again = open(update).get();
        assertEquals("Chapter 2 of 3", text(again, R.id.tv_chapter_number));
        assertEquals(end, ((ScrollView) again.findViewById(R.id.sv_chapter)).getScrollY(), 2);
    }

    @Test
    public void aPageCutOffInTransferGivesNoText() throws Exception {
        // Port 0 lets the system choose a free port, which the request URL then reads back.
        try (ServerSocket cut = new ServerSocket(0)) {
            Thread server = new Thread(() -> {
                try (Socket client = cut.accept()) {
                    // Reads the request once, then answers with a Content-Length of 900 followed
                    // by far fewer bytes. Leaving the try block closes the socket, so the body
                    // arrives cut short.
                    client.getInputStream().read(new byte[8192]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 900\r\n\r\n<html><body>\n<p>The first night".getBytes());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            server.start();
            Object page = JSManager.call(context, "executeHTTPRequest", new Object[]{"http://localhost:" + cut.getLocalPort() + "/s/101/1/"});
            assertEquals("", ((NativeJavaObject) page).unwrap().toString());
            // join() comes after the assertion, so the test waits for the server thread to finish
            // before the socket is closed.
            server.join();
        }
    }

    @Test
    public void aDateWithoutAYearIsThisYearsAndAnUpdateInDaysNeedsNoAgo() throws Exception {
        Calendar date = Calendar.getInstance();
        int thisYear = date.get(Calendar.YEAR);
        // "3/4" is read as month/day with no year, giving March 4 of the current year.
        // Calendar.MARCH is 2, because months count from 0.
        date.setTimeInMillis(CodeUtils.getPublishDateFromStoryDetail("Rated: K - English - Words: 900 - Published: 3/4"));
        assertEquals(Arrays.asList(thisYear, Calendar.MARCH, 4), Arrays.asList(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));
        date.setTimeInMillis(CodeUtils.getUpdatedDateFromStoryDetail("Rated: K - Updated: 3/4 - Published: 1/2/2020"));
        assertEquals(thisYear, date.get(Calendar.YEAR));
        long updated = CodeUtils.getUpdatedDateFromStoryDetail("Rated: K - Updated: 3d - Published: 1/2/2020");
        // "3d" means three days ago. Dividing the gap by 86,400,000 ms per day and rounding gives
        // 3, even though some time passes between the two clock readings.
        assertEquals(3, Math.round((System.currentTimeMillis() - updated) / 86400000.0));
    }

    @Test
    public void aDownloadCancelledWhileWaitingLetsTheNextWaitingOneRun() throws Exception {
        TestSite.start();
        List<String> finished = new ArrayList<>();
        DownloaderResponseInterface done = new DownloaderResponseInterface() {
            public void onDownloadStart(StoryBO story) {
            }

            public void onDownloadFinish(StoryBO story) {
                finished.add(story.getStoryId());
            }

            public void onProgressChange(int progress) {
            }
        };
        BookDownloadManager downloads = BookDownloadManager.getInstance();
        // Five downloads are queued at once. Two of the later ones are cancelled before they
        // start, and both cancellations return true.
        for (String id : new String[]{"101", "102", "103", "104", "105"}) downloads.downloadStory(context, id, done);
        assertTrue(downloads.cancelDownload("103") && downloads.cancelDownload("104"));
        UiWait.until(() -> finished.size() == 3);
        // Only the three that were not cancelled finish, in the order they were queued: 101, 102,
        // then 105.
        assertEquals(Arrays.asList("101", "102", "105"), finished);
    }

    @Test
    public void aFailedDownloadSavesNothing() throws Exception {
        TestSite.start();
        // An id the site does not know makes the reader's download fail, and the reader shows the
        // failure message.
        BookReaderActivity reader = open(storyIntent("999")).get();
        assertEquals("The story could not be downloaded.", text(reader, R.id.tv_download));
        assertNull(DBHandler.getInstance().searchStory("999"));
        assertFalse(new File(Constants.STORAGE_LOCATION + "/999_1.html").exists());
        assertTrue(new UserBusiness().getReadingList().isEmpty());
    }
}
