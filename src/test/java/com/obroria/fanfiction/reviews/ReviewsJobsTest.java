/*
 * Drives the reviews and Options screens through Robolectric and checks what a user would see.
 * Each test starts TestSite and AppRun first, then opens screens through the ReviewsRun helpers.
 * Clicks are followed by idling the main looper, so that queued fragment transactions and UI work
 * run before anything is asserted. Paid state comes only from adding Constants.PRODUCT_KEY to the
 * store's owned set. Dialog answers are compared as "title: message" strings.
 */
package com.obroria.fanfiction.reviews;

import static com.obroria.fanfiction.reviews.ReviewsRun.click;
import static com.obroria.fanfiction.reviews.ReviewsRun.message;
import static com.obroria.fanfiction.reviews.ReviewsRun.nextAlert;
import static com.obroria.fanfiction.reviews.ReviewsRun.owned;
import static com.obroria.fanfiction.reviews.ReviewsRun.read;
import static com.obroria.fanfiction.reviews.ReviewsRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.fanfiction.AppRun;
import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.RealTabs;
import com.obroria.fanfiction.TestLogin;
import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;
import com.obroria.fanfiction.presentation.activities.FanFicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The reviews behind the purchase check, and the Library's Options screen, run as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class, RealTabs.AG.class, RealTabs.LAM.class})
public class ReviewsJobsTest {

    @After
    public void unpaid() {
        // The owned set is static store state, so it is emptied after every test; otherwise a test
        // that starts unpaid could find the Pro product left in place by a paid test.
        owned().clear();
    }

    static View view(AbstractActivity activity, String tag, int id) {
        // This throws a NullPointerException when no fragment has the tag or the fragment has no
        // view yet, so callers idle the looper before calling it.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /** Opens the story's reviews from the reader and waits for the list. */
    static ListView reviews(BookReaderActivity reader) {
        // Fragment commits are posted to the main looper, so the looper is idled before the
        // Reviews fragment is looked up.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) view(reader, "Reviews", R.id.lv_contents);
        // The fragment can be visible before its list has an adapter, so this waits for the
        // adapter rather than for the view.
        UiWait.until(() -> list.getAdapter() != null);
        return list;
    }

    static String row(ListView list, int position) {
        // A fresh row is built with no convertView, so the string reflects the adapter's data even
        // when the ListView has laid out no rows; for example "Tea and Tangents | 4/16/2019
        // chapter 3 | That last line! Saving this one.".
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_author_name)).getText() + " | "
                + ((TextView) row.findViewById(R.id.tv_discription)).getText() + " | "
                + ((TextView) row.findViewById(R.id.tv_comment)).getText();
    }

    /** Opens Post Reviews from the list, waits for the chapter's text id, posts the text and returns the answer. */
    static AlertDialog post(BookReaderActivity reader, String review) throws Exception {
        view(reader, "Reviews", R.id.iv_post_review).performClick();
        // Idles the looper so the Post Reviews fragment is added, then waits for background tasks
        // so the chapter's text id has loaded before posting.
        ShadowLooper.idleMainLooper();
        UiWait.tasks();
        ((EditText) view(reader, "Post Reviews", R.id.et_review_text)).setText(review);
        // Keeps the current alert so that nextAlert returns the answer to this post, not an alert
        // that was already showing.
        AlertDialog before = UiWait.lastAlert();
        view(reader, "Post Reviews", R.id.tv_post).performClick();
        return nextAlert(before);
    }

    @Test
    public void unpaidReviewsOfferTheUpgradeWhichEndsUnpaid() throws Exception {
        TestSite.start();
        AppRun.start();
        BookReaderActivity reader = read("101");
        click(reader, R.id.iv_reviews);
        // Without the product, the reviews button shows this alert instead of adding the Reviews
        // fragment.
        AlertDialog ask = UiWait.lastAlert();
        assertEquals("Upgrade: " + Constants.UPGRADE_MESSAGE_REVIEWS, message(ask));
        assertNull(reader.getSupportFragmentManager().findFragmentByTag("Reviews"));

        // The positive button leads to the Upgrade dialog fragment, which lists six features.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog upgrade = ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("Upgrade")).getDialog();
        assertTrue(upgrade.isShowing());
        assertEquals(6, ((ListView) upgrade.findViewById(R.id.lv_features)).getAdapter().getCount());
        // With the owned set empty the purchase does not complete, so the reader stays unpaid; No
        // thanks then dismisses the dialog.
        upgrade.findViewById(R.id.iv_upgrade).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Upgrade: The purchase was not completed.", message(UiWait.lastAlert()));
        assertFalse(reader.isPurchased());
        upgrade.findViewById(R.id.iv_no_thanks).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(upgrade.isShowing());
    }

    @Test
    public void aPaidMemberReadsTheReviewsAndPostsOneForTheChapter() throws Exception {
        TestSite.start();
        FanFicActivity main = AppRun.start();
        TestLogin.logIn(main, "Quillfeather", "quill11");
        owned().add(Constants.PRODUCT_KEY);
        BookReaderActivity reader = read("101");
        // Moves to chapter 2 first, so the posted review and the Post Reviews header name chapter
        // 2.
        click(reader, R.id.tv_next);
        click(reader, R.id.iv_reviews);
        ListView list = reviews(reader);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tea and Tangents | 4/16/2019 chapter 3 | That last line! Saving this one.", row(list, 0));
        assertEquals("Reviews", ((TextView) view(reader, "Reviews", R.id.tv_activity_title)).getText().toString());
        // The reader's page layout is hidden while the Reviews fragment covers it.
        assertEquals(View.GONE, reader.findViewById(R.id.ll_page).getVisibility());

        AlertDialog answer = post(reader, "The broken string was a fine clue.");
        // The success alert has an empty title, so the joined string begins with ": ".
        assertEquals(": Your review has been posted", message(answer));
        assertEquals("Chapter 2", ((TextView) view(reader, "Post Reviews", R.id.tv_chapter_number)).getText().toString());
        assertEquals("Post as Quillfeather", ((TextView) view(reader, "Post Reviews", R.id.tv_user_name)).getText().toString());
        view(reader, "Post Reviews", R.id.iv_arrow_back).performClick();
        ListView again = reviews(reader);
        // Back from Post Reviews reloads the list, so this waits until the new review makes four
        // rows.
        UiWait.until(() -> again.getAdapter().getCount() == 4);
        // The date is the posting day, so it is matched as any non-space run; the row itself is
        // the failure message, which shows the actual text.
        assertTrue(row(again, 0), row(again, 0).matches("Quillfeather \\| \\S+ chapter 2 \\| The broken string was a fine clue."));

        // The first back closes only the Reviews fragment and returns to chapter 2 of 3; the
        // reader finishes only on the next back press.
        view(reader, "Reviews", R.id.iv_arrow_back).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(reader.isFinishing());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.ll_page).getVisibility());
        assertEquals("Chapter 2 of 3", text(reader, R.id.tv_chapter_number));
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void postingWhileLoggedOutShowsTheSitesMessage() throws Exception {
        TestSite.start();
        AppRun.start();
        owned().add(Constants.PRODUCT_KEY);
        BookReaderActivity reader = read("101");
        click(reader, R.id.iv_reviews);
        reviews(reader);
        AlertDialog answer = post(reader, "Unsigned praise.");
        // Logged out, the post's answer is the site's message, shown under the title "Review
        // Failed!".
        assertEquals("Review Failed!: Please log in to post a review.", message(answer));
    }

    @Test
    public void optionsShowsTheVersionAndBackReturnsToTheLibrary() throws Exception {
        TestSite.start();
        Context app = RuntimeEnvironment.getApplication();
        // The version code is set on the shadow package info before the app starts, so Options
        // reads 23.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 23;
        FanFicActivity main = AppRun.start();
        AbstractActivity library = (AbstractActivity) main.getCurrentActivity();
        click(library, R.id.iv_settings);
        Fragment options = library.getSupportFragmentManager().findFragmentByTag("Options");
        assertEquals("Options", ((TextView) options.getView().findViewById(R.id.tv_activity_title)).getText().toString());
        assertEquals("Version 23", ((TextView) options.getView().findViewById(R.id.tv_author_bio)).getText().toString());
        options.getView().findViewById(R.id.iv_arrow_back).performClick();
        ShadowLooper.idleMainLooper();
        // Back removes the Options fragment and leaves the Library fragment visible.
        assertNull(library.getSupportFragmentManager().findFragmentByTag("Options"));
        assertTrue(library.getSupportFragmentManager().findFragmentByTag("Library").isVisible());
    }
}
