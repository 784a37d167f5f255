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
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.javascript.JSManager;
import com.obroria.fanfiction.models.bl.parser.FFParser;
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.ChapterBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;

import java.io.File;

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

    private String page(String path) throws Exception {
        Object page = JSManager.call(context, "executeHTTPRequest", new Object[]{Constants.FAN_FIC_BASE_URL + path});
        return ((NativeJavaObject) page).unwrap().toString();
    }

    private StoryBO details(String storyId) throws Exception {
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
        assertTrue(crossover.getDetails(), crossover.getDetails().startsWith("Crossover - Sherlock Holmes & Alice in Wonderland - Rated: K+"));
        assertTrue(crossover.isCrossover());
        StoryBO plain = details("101");
        assertTrue(plain.getDetails().startsWith("Rated: T - English"));
        assertFalse(plain.isCrossover());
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
        assertEquals(0, oneShot.getChaptersInfo().size());
        assertEquals(1, oneShot.getChapterCount());
    }

    @Test
    public void onlyTheFirstChapterCarriesTheStoryTitleAndAuthor() throws Exception {
        TestSite.start();
        StoryBO violin = details("101");
        FFParser parser = new FFParser();
        String first = parser.parseChapterForStory(context, violin, page("s/101/1/"), 1);
        assertTrue(first, first.contains(VIOLIN) && first.contains("Quillfeather") && first.contains("No Music")
                && first.contains("The first night I thought nothing of it."));
        String second = parser.parseChapterForStory(context, violin, page("s/101/2/"), 2);
        assertTrue(second, second.contains("The Broken String") && second.contains("Mrs. Hudson who found the string"));
        assertFalse(second.contains(VIOLIN) || second.contains("Quillfeather"));
        String oneShot = parser.parseChapterForStory(context, details("104"), page("s/104/1/"), 1);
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

        Intent update = new Intent(context, BookReaderActivity.class).putExtra("storyid", "101");
        BookReaderActivity again = open(update).get();
        assertEquals("Chapter 2 of 3", text(again, R.id.tv_chapter_number));
        assertEquals(end, ((ScrollView) again.findViewById(R.id.sv_chapter)).getScrollY(), 2);
    }

    @Test
    public void aFailedDownloadSavesNothing() throws Exception {
        TestSite.start();
        BookReaderActivity reader = open(storyIntent("999")).get();
        assertEquals("The story could not be downloaded.", text(reader, R.id.tv_download));
        assertNull(DBHandler.getInstance().searchStory("999"));
        assertFalse(new File(Constants.STORAGE_LOCATION + "/999_1.html").exists());
        assertTrue(new UserBusiness().getReadingList().isEmpty());
    }
}
