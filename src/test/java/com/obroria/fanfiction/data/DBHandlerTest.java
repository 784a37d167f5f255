/*
 * Robolectric tests that save stories through the DBHandler singleton and read them back. They
 * check that chapters and the author return with the story, that saving the same id again replaces
 * its chapter rows, and that getStoriesList leaves out a story with an empty title or with no
 * matching author row. The story() helper builds each StoryBO with an author, a details line and
 * numbered chapters, and each test uses ids of its own.
 */
package com.obroria.fanfiction.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.ChapterBO;
import com.obroria.fanfiction.models.bo.StoryBO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The storage rules of DBHandler, through the storage replacement as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    /**
     * The shared DBHandler instance. The tests use different story ids, so one test's saves never
     * answer another test's lookups.
     */
    private final DBHandler db = DBHandler.getInstance();

    /**
     * Builds a story with an author whose id is "a" plus the story id and chapters numbered 1 to
     * chapters. For example, story("11", "First", 3) gives chapters "1" to "3" titled "Chapter 1"
     * to "Chapter 3", each carrying story id 11.
     */
    static StoryBO story(String id, String title, int chapters) {
        AuthorBO author = new AuthorBO();
        author.setRemoteId("a" + id);
        author.setTitle("Author " + id);
        StoryBO story = new StoryBO();
        story.setStoryId(id);
        story.setTitle(title);
        story.setAuthorId(author.getRemoteId());
        story.setAuthorBO(author);
        story.setDetails("Rated: T - English - Chapters: " + chapters + " - Updated: 3/4/2020 - Published: 1/2/2019");
        ArrayList<ChapterBO> list = new ArrayList<>();
        for (int i = 1; i <= chapters; i++) {
            ChapterBO chapter = new ChapterBO("" + i, "Chapter " + i);
            chapter.setStoryId(id);
            list.add(chapter);
        }
        story.setChaptersInfo(list);
        story.setChapterCount(chapters);
        return story;
    }

    @Test
    public void savedStoryComesBackWithChaptersAndAuthor() {
        db.saveStory(story("11", "First", 3));
        StoryBO stored = db.searchStory("11");
        assertEquals("First", stored.getTitle());
        assertEquals(3, stored.getChaptersInfo().size());
        assertEquals("Chapter 2", ((ChapterBO) stored.getChaptersInfo().get(1)).getChapterTitle());
        assertEquals("Author 11", stored.getAuthorBO().getTitle());
        assertTrue(stored.getPublishDate() > 0);
        // An id that was never saved gives null rather than an empty story.
        assertNull(db.searchStory("12"));
    }

    @Test
    public void savingAgainReplacesTheChapterRows() {
        db.saveStory(story("21", "Second", 3));
        StoryBO stored = db.searchStory("21");
        StoryBO update = story("21", "Second, revised", 2);
        // Takes the stored chapters and drops the third (index 2) before saving again. Only two
        // rows come back, so the old third row did not outlive the second save.
        update.setChaptersInfo(stored.getChaptersInfo());
        update.getChaptersInfo().remove(2);
        db.saveStory(update);
        StoryBO again = db.searchStory("21");
        assertEquals("Second, revised", again.getTitle());
        assertEquals(2, again.getChaptersInfo().size());
        // Saving the same id twice leaves one story in the list, not two.
        assertEquals(1, db.getStoriesList().size());
    }

    @Test
    public void storyListDropsStoriesWithoutAuthorOrTitle() {
        db.saveStory(story("41", "Listed", 1));
        db.saveStory(story("42", "", 1));
        StoryBO orphan = story("43", "No author row", 1);
        // Saved through StoryBO.save() instead of saveStory, with an author id that has no author
        // row. The list skips it.
        orphan.setAuthorId("nobody");
        orphan.save();
        List<StoryBO> list = db.getStoriesList();
        assertEquals(1, list.size());
        assertEquals("41", list.get(0).getStoryId());
    }
}
