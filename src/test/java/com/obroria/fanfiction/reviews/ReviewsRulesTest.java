/*
 * Checks the review rules directly against TestSite: FFServerBusiness is called without screens
 * for downloading and posting reviews, and the reader is used only for the purchase dialogs.
 * Posting needs a logged-in user, so that test signs in through the app before it asks the site
 * for the chapter's text id.
 */
package com.obroria.fanfiction.reviews;

import static com.obroria.fanfiction.reviews.ReviewsRun.message;
import static com.obroria.fanfiction.reviews.ReviewsRun.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obroria.fanfiction.AppRun;
import com.obroria.fanfiction.RealTabs;
import com.obroria.fanfiction.TestLogin;
import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.ReviewBO;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the reviews rest on: the fields of a review, the site's error_msg, the purchase check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class, RealTabs.AG.class, RealTabs.LAM.class})
public class ReviewsRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ArrayList<ReviewBO> reviews(String storyId, String chapters) throws Exception {
        // Each call uses a new FFServerBusiness with the application context; the chapters value
        // is passed through as a string.
        return new FFServerBusiness().downloadReviewForStory(context, storyId, chapters);
    }

    @Test
    public void aReviewCarriesItsStoryReviewerDateChapterPictureAndText() throws Exception {
        TestSite.start();
        ArrayList<ReviewBO> list = reviews("101", "3");
        assertEquals(3, list.size());
        // The first entry is the newest review, the chapter 3 review dated 4/16/2019.
        ReviewBO newest = list.get(0);
        assertEquals("101", newest.getStoryId());
        assertEquals("Tea and Tangents", newest.getAuthorName());
        assertEquals("4/16/2019", newest.getDate());
        assertEquals("chapter 3", newest.getChapter());
        // The picture URL is scheme-relative, starting with "//", and it is passed as the failure
        // message so a mismatch shows the URL.
        assertTrue(newest.getImageUrl(), newest.getImageUrl().startsWith("//"));
        assertEquals("That last line! Saving this one.", newest.getMessage());
        ReviewBO guest = list.get(1);
        assertEquals("Guest", guest.getAuthorName());
        // A guest review has an empty picture URL rather than null.
        assertEquals("", guest.getImageUrl());
        // A story with no reviews gives an empty list, not null.
        assertTrue(reviews("104", "1").isEmpty());
    }

    /** The site's error_msg is the answer: empty once posted; the posts then come back over all the list's pages. */
    @Test
    public void aPostAnswersTheSitesErrorMsgAndEveryPageOfReviewsIsRead() throws Exception {
        TestSite.start();
        TestLogin.logIn(AppRun.start(), "moonlit_ink", "ink12");
        FFServerBusiness site = new FFServerBusiness();
        // The chapter's text id is loaded once and reused for all six posts to chapter 1.
        String textId = site.loadStoryTextId(context, "104", "1");
        for (int i = 1; i <= 6; i++) {
            // An empty string means the site reported no error, so each of the six posts must
            // succeed.
            assertEquals("", site.postReviewForStoryId(context, "104", "1", textId, "Line " + i + ".\nMore tea."));
        }
        ArrayList<ReviewBO> list = reviews("104", "1");
        assertEquals(6, list.size());
        assertEquals("moonlit_ink", list.get(5).getAuthorName());
        assertEquals("Line 1. More tea.", list.get(5).getMessage());
    }

    @Test
    public void thePurchaseCheckAsksTheStoreAndTheFreeOfferGrantsNothing() throws Exception {
        TestSite.start();
        AppRun.start();
        BookReaderActivity reader = read("101");
        reader.showFreePurchaseDialog();
        // The free offer only shows this alert and grants nothing, so with the owned set empty the
        // reader stays unpaid.
        assertEquals("Free Upgrade: No free upgrade offer is available right now.", message(UiWait.lastAlert()));
        assertFalse(reader.isPurchased());
    }
}
