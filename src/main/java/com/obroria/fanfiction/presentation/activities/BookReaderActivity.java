package com.obroria.fanfiction.presentation.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bo.StoryBO;

/**
 * Reader screen, opened with the extra "story" (a StoryBO) or "storyid" (a story id).
 * For now it only holds the fragment container of its screens; the reading itself is not here
 * yet.
 */
public class BookReaderActivity extends AbstractActivity {

    private String storyId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.rlt_main);
        setContentView(container);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The story passed is a copy: only its id is used.
            StoryBO storyBO = (StoryBO) extras.getSerializable("story");
            storyId = storyBO != null ? storyBO.getStoryId() : extras.getString("storyid");
        }
    }
}
