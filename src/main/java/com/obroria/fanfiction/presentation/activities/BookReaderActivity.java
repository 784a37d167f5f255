package com.obroria.fanfiction.presentation.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.FFTextView;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.fragments.ReviewFragment;
import com.obroria.fanfiction.presentation.interfaces.DownloaderResponseInterface;
import com.obroria.fanfiction.presentation.interfaces.ReadingSettingsInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reader screen, opened with the extra "story" (a StoryBO) or "storyid" (a story id, from the
 * push prompt, which asks for a fresh download). A stored story opens at once, any other is
 * downloaded first. Each chapter is shown from its saved HTML file, and the story keeps the
 * chapter and the position last read. The reading settings are kept in the "reading" preferences.
 * The story's reviews (a Pro feature) open over the page, which is the root screen under them.
 */
public class BookReaderActivity extends AbstractActivity implements DownloaderResponseInterface,
        ReadingSettingsInterface, View.OnClickListener {

    /**
     * Text size in sp at zoom 1; the saved zoom (default 1.6) multiplies it.
     */
    private static final float TEXT_SIZE = 10f;
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    private static final int CONTRAST_NORMAL = 1;
    private static final int CONTRAST_NIGHT = 0;
    /**
     * Saved "orientation": 1 follows the device, 0 keeps the saved screen orientation.
     */
    private static final int ORIENTATION_FREE = 1;
    private static final int ORIENTATION_LOCKED = 0;

    private String storyId = null;
    private StoryBO storyBO = null;
    private int chapterIndex = 0;
    /**
     * Share of the chapter's height to scroll to at the next layout, or -1.
     */
    private float pendingPosition = -1;

    private PreferenceUtils preferenceUtils = new PreferenceUtils();
    private TextView tvTitle, tvChapterNumber, tvPrevious, tvNext, tvLock, tvDownload;
    private FFTextView tvChapter;
    private ScrollView svChapter;
    private View llDownload;
    private ProgressBar pbDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_book_reader);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvChapter = (FFTextView) findViewById(R.id.tv_chapter);
        svChapter = (ScrollView) findViewById(R.id.sv_chapter);
        tvChapterNumber = (TextView) findViewById(R.id.tv_chapter_number);
        tvPrevious = (TextView) findViewById(R.id.tv_previous);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvLock = (TextView) findViewById(R.id.tv_lock);
        llDownload = findViewById(R.id.ll_download);
        tvDownload = (TextView) findViewById(R.id.tv_download);
        pbDownload = (ProgressBar) findViewById(R.id.pb_download);
        int[] controls = {R.id.iv_arrow_back, R.id.tv_previous, R.id.tv_next, R.id.tv_smaller_text,
                R.id.tv_bigger_text, R.id.tv_contrast, R.id.tv_lock, R.id.iv_reviews};
        for (int control : controls) {
            findViewById(control).setOnClickListener(this);
        }
        tvChapter.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (pendingPosition >= 0 && bottom > top) {
                    final int y = Math.round(pendingPosition * (bottom - top));
                    pendingPosition = -1;
                    svChapter.post(new Runnable() {
                        @Override
                        public void run() {
                            svChapter.scrollTo(0, y);
                        }
                    });
                }
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int screens = getSupportFragmentManager().getBackStackEntryCount();
                findViewById(R.id.ll_page).setVisibility(screens == 0 ? View.VISIBLE : View.GONE);
            }
        });
        onFontChange();
        onContrastChange();
        onOrientationChange();
        showChapterControls();

        boolean isUpdated = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The story passed is a copy: only its id is used.
            StoryBO story = (StoryBO) extras.getSerializable("story");
            storyId = story != null ? story.getStoryId() : extras.getString("storyid");
            isUpdated = story == null;
        }
        if (storyId != null) {
            new FFServerBusiness().loadStory(this, storyId, this, isUpdated);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (storyBO != null) {
            storyBO.setLastReadingPosition(getReadingPosition());
            DBHandler.getInstance().updateStoryLastReadingPosition(storyBO);
        }
    }

    /**
     * Back from the last screen over the page returns to the page.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_arrow_back:
                onBackPressed();
                break;
            case R.id.tv_previous:
                showChapter(chapterIndex - 1, 0);
                break;
            case R.id.tv_next:
                showChapter(chapterIndex + 1, 0);
                break;
            case R.id.tv_smaller_text:
            case R.id.tv_bigger_text:
                float step = v.getId() == R.id.tv_bigger_text ? Constants.ZOOM_INCREMENT : -Constants.ZOOM_INCREMENT;
                // Rounded to tenths, so that repeated steps land on the same levels.
                float zoom = Math.round((preferenceUtils.getReadingZoomLevel(this) + step) * 10) / 10f;
                if (zoom >= MIN_ZOOM && zoom <= MAX_ZOOM) {
                    preferenceUtils.saveReadingZoomLevel(this, zoom);
                    onFontChange();
                }
                break;
            case R.id.tv_contrast:
                boolean night = preferenceUtils.getContrast(this) == CONTRAST_NIGHT;
                preferenceUtils.saveContrast(this, night ? CONTRAST_NORMAL : CONTRAST_NIGHT);
                onContrastChange();
                break;
            case R.id.tv_lock:
                if (preferenceUtils.getOrientationMode(this) == ORIENTATION_FREE) {
                    preferenceUtils.saveOrientation(this, ORIENTATION_LOCKED, CodeUtils.getScreenOrientation(this));
                } else {
                    preferenceUtils.saveOrientation(this, ORIENTATION_FREE, preferenceUtils.getSavedOrientation(this));
                }
                onOrientationChange();
                break;
            case R.id.iv_reviews:
                if (!isPurchased()) {
                    showProDialog("Upgrade", Constants.UPGRADE_MESSAGE_REVIEWS);
                } else if (storyBO != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("parent", "Reader");
                    bundle.putString("storyId", storyId);
                    bundle.putString("chapter", (chapterIndex + 1) + "");
                    bundle.putString("total", storyBO.getChapterCount() + "");
                    commitAndAddToBackStack(ReviewFragment.newInstance(bundle), R.id.rlt_main, "Reviews", true);
                }
                break;
        }
    }

    /**
     * Applies the saved zoom, keeping the reader at the same place in the chapter.
     */
    @Override
    public void onFontChange() {
        if (tvChapter.getHeight() > 0) {
            pendingPosition = getReadingPosition();
        }
        tvChapter.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE * preferenceUtils.getReadingZoomLevel(this));
    }

    @Override
    public void onOrientationChange() {
        boolean locked = preferenceUtils.getOrientationMode(this) == ORIENTATION_LOCKED;
        setRequestedOrientation(locked ? preferenceUtils.getSavedOrientation(this)
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        tvLock.setSelected(locked);
        tvLock.setText(locked ? "Unlock" : "Lock");
    }

    @Override
    public void onContrastChange() {
        boolean night = preferenceUtils.getContrast(this) == CONTRAST_NIGHT;
        svChapter.setBackgroundColor(night ? Color.BLACK : Color.WHITE);
        tvChapter.setTextColor(night ? Color.rgb(0xE0, 0xE0, 0xE0) : Color.rgb(0x21, 0x21, 0x21));
    }

    /**
     * Called on the download's thread.
     */
    @Override
    public void onDownloadStart(final StoryBO storyBO) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llDownload.setVisibility(View.VISIBLE);
                if (storyBO != null && !storyBO.getTitle().isEmpty()) {
                    tvTitle.setText(storyBO.getTitle());
                }
            }
        });
    }

    /**
     * Called on the download's thread after each chapter.
     */
    @Override
    public void onProgressChange(final int progressPercentage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llDownload.setVisibility(View.VISIBLE);
                pbDownload.setProgress(progressPercentage);
                tvDownload.setText("Downloading story… " + progressPercentage + "%");
            }
        });
    }

    /**
     * Called on the main thread, with the stored story or the downloaded one. The stored row is
     * read again, since only it holds the reading state; none means the download failed.
     */
    @Override
    public void onDownloadFinish(StoryBO story) {
        if (isFinishing()) {
            return;
        }
        storyBO = DBHandler.getInstance().searchStory(storyId);
        if (storyBO == null) {
            llDownload.setVisibility(View.VISIBLE);
            pbDownload.setVisibility(View.GONE);
            tvDownload.setText("The story could not be downloaded.");
            return;
        }
        llDownload.setVisibility(View.GONE);
        tvTitle.setText(storyBO.getTitle());
        DBHandler.getInstance().setStoryAlreadyRead(storyBO, true);
        int index = Math.max(0, Math.min(storyBO.getLastReadingChapter(), storyBO.getChapterCount() - 1));
        showChapter(index, storyBO.getLastReadingPosition());
    }

    /**
     * Shows the chapter at the index (0 is the first) from its saved file, scrolled to the share
     * of its height given, and keeps it as the story's last read chapter.
     */
    private void showChapter(int index, float position) {
        if (storyBO == null || index < 0 || index >= storyBO.getChapterCount()) {
            return;
        }
        chapterIndex = index;
        // The chapter's id as the download named its file: the listed id, else the number.
        String chapterId = (index + 1) + "";
        if (storyBO.getChaptersInfo().size() > index) {
            chapterId = storyBO.getChaptersInfo().get(index).getChapterId();
        }
        String html = readFile(Constants.STORAGE_LOCATION + "/" + storyId + "_" + chapterId + ".html");
        tvChapter.setText(Html.fromHtml(html));
        pendingPosition = position;
        svChapter.scrollTo(0, 0);
        tvChapter.requestLayout();
        showChapterControls();

        storyBO.setLastReadingChapter(index);
        DBHandler.getInstance().updateStoryLastReadChapter(storyBO);
    }

    private void showChapterControls() {
        int count = storyBO != null ? storyBO.getChapterCount() : 0;
        tvPrevious.setEnabled(count > 0 && chapterIndex > 0);
        tvNext.setEnabled(chapterIndex < count - 1);
        tvChapterNumber.setText(count > 0 ? "Chapter " + (chapterIndex + 1) + " of " + count : "");
    }

    /**
     * The share of the chapter's height scrolled past, or the one still to be scrolled to.
     */
    private float getReadingPosition() {
        if (pendingPosition >= 0) {
            return pendingPosition;
        }
        int height = tvChapter.getHeight();
        return height > 0 ? svChapter.getScrollY() / (float) height : 0;
    }

    private String readFile(String path) {
        StringBuilder content = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(path)));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line).append("\n");
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }
}
