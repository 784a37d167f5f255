package com.obroria.fanfiction.reviews;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;

import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.billing.StoreBilling;

/** Steps of the reviews jobs: the paid state (test code only), signing in, the reader and its dialogs. */
class ReviewsRun {

    /** The store's owned products: only a test puts the Pro product there. */
    static Set<String> owned() {
        return ReflectionHelpers.getStaticField(StoreBilling.class, "owned");
    }

    /** Opens the reader on a story, as a list does, and waits for its first page. */
    static BookReaderActivity read(String storyId) {
        StoryBO story = new StoryBO();
        story.setStoryId(storyId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReaderActivity.class).putExtra("story", story);
        BookReaderActivity reader = Robolectric.buildActivity(BookReaderActivity.class, intent).setup().get();
        UiWait.until(() -> text(reader, R.id.tv_chapter).length() > 0);
        return reader;
    }

    /** Waits for an alert other than the one given and returns it. */
    static AlertDialog nextAlert(AlertDialog before) {
        UiWait.until(() -> UiWait.lastAlert() != before);
        return UiWait.lastAlert();
    }

    static String message(AlertDialog alert) {
        return shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
