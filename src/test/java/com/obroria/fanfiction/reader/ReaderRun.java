package com.obroria.fanfiction.reader;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Opens the reader as the app's lists do and waits for what it shows. */
class ReaderRun {

    /** The intent a story list makes: a copy of the story that carries its id. */
    static Intent storyIntent(String storyId) {
        StoryBO story = new StoryBO();
        story.setStoryId(storyId);
        return new Intent(RuntimeEnvironment.getApplication(), BookReaderActivity.class).putExtra("story", story);
    }

    /** Starts the reader and waits until it shows a chapter or has given up the download. */
    static ActivityController<BookReaderActivity> open(Intent intent) throws Exception {
        ActivityController<BookReaderActivity> reader = Robolectric.buildActivity(BookReaderActivity.class, intent).setup();
        BookReaderActivity activity = reader.get();
        UiWait.until(() -> !text(activity, R.id.tv_chapter).isEmpty()
                || activity.findViewById(R.id.pb_download).getVisibility() != View.VISIBLE);
        return reader;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
