/*
 * Shows a list of stories, building a fresh row on every getView call. When reading mode is on, it
 * swaps the first row for a user header with sync status and shortcuts. The story list and a
 * parallel array of checkbox flags are always replaced together, so the flags stay the same length
 * as the list. Each construction configures the shared ImageLoader singleton, with separate
 * placeholder options for avatars and covers. Tapping an author name opens that author's detail
 * fragment through the hosting activity, and tapping a checkbox records its state for callers to
 * read through getSelectedStats.
 */
package com.obroria.fanfiction.presentation.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.FFImageDownloader;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.fragments.AuthorDetailFragment;

import java.io.File;
import java.util.ArrayList;

public class StoryAdapter extends ArrayAdapter<StoryBO> implements OnClickListener {

    private ArrayList<StoryBO> listStories = null;
    private AbstractActivity mContext = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions userOptions = null, coverOptions = null;
    private boolean edit = false;
    /**
     * Indexed by list position: entry i holds whether the checkbox of row i was last left checked.
     */
    private boolean[] selectedStats = null;
    /**
     * When true, position 0 draws the user header instead of listStories.get(0), so the first list
     * element is never shown as a story.
     */
    private boolean reading = false;
    private boolean syncing = false;
    /**
     * Shown as a raw double in the header while syncing, e.g. 42.5 gives "Sync in progress
     * (42.5)%"; the new value only appears after the list redraws.
     */
    private double progress = 0.0;
    private String message = "";
    /**
     * Receives clicks from the header itself and from every shortcut row inside it.
     */
    private OnClickListener favoriteListListener = null;

    private OnClickListener authorNameClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // The row position was stored as this view's tag in getView and is parsed back here.
            int index = Integer.parseInt(v.getTag().toString());

            AuthorBO authorBO = DBHandler.getInstance().searchAuthor(listStories.get(index).getAuthorId());
            // For an author not stored locally, the fragment gets an AuthorBO carrying only the
            // remote id.
            if (authorBO == null) {
                authorBO = new AuthorBO();
                authorBO.setRemoteId(listStories.get(index).getAuthorId());
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("author", authorBO);
            // Replaces the content of rlt_main and adds the change to the back stack, so Back
            // returns to this list.
            mContext.commitAndAddToBackStack(AuthorDetailFragment.newInstance(bundle), R.id.rlt_main, "Profile", true);
        }
    };

    public StoryAdapter(Context context, ArrayList<StoryBO> listStories) {
        super(context, R.layout.layout_story_item);
        // The context must be an AbstractActivity, or this cast throws ClassCastException; the
        // image loader and navigation both need it.
        this.mContext = (AbstractActivity) context;
        this.listStories = listStories;
        // Must follow the mContext assignment, because initImageLoader builds its cache directory
        // and configuration from mContext.
        initImageLoader();
        // One checkbox flag per story, sized from the list given here and rebuilt with each new
        // list.
        this.selectedStats = new boolean[listStories.size()];

    }

    public StoryAdapter(Context context, ArrayList<StoryBO> listStories, boolean edit) {
        super(context, R.layout.layout_story_item);
        this.mContext = (AbstractActivity) context;
        this.listStories = listStories;
        initImageLoader();
        this.edit = edit;
        this.selectedStats = new boolean[listStories.size()];
    }

    public ArrayList<StoryBO> getListStories() {
        return listStories;
    }

    /**
     * Unlike updateList, this does not call notifyDataSetChanged, so the caller has to refresh the
     * view itself.
     */
    public void setListStories(ArrayList<StoryBO> listStories) {
        this.listStories = listStories;
        this.selectedStats = new boolean[listStories.size()];
    }

    public OnClickListener getFavoriteListListener() {
        return favoriteListListener;
    }

    public void setFavoriteListListener(OnClickListener favoriteListListener) {
        this.favoriteListListener = favoriteListListener;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setReading(boolean reading) {
        this.reading = reading;
    }

    public void initImageLoader() {
        // Avatars show author_user_placeholder while loading, for an empty URI and on failure, and
        // cover images use user_placeholder the same way; RGB_565 stores two bytes per pixel.
        userOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.author_user_placeholder).showImageForEmptyUri(R.drawable.author_user_placeholder).showImageOnFail(R.drawable.author_user_placeholder).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_placeholder).showImageForEmptyUri(R.drawable.user_placeholder).showImageOnFail(R.drawable.user_placeholder).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Cached image files go under the app cache directory that StorageUtils picks for this
        // context.
        File cacheDir = StorageUtils.getCacheDirectory(mContext);

        // Uses three download threads in FIFO order and a 2 * 1024 * 1024 = 2,097,152-byte LRU
        // memory cache. Disk files are named by hash code, with a 50 * 1024 * 1024 =
        // 52,428,800-byte, 100-file disk setting. Downloads go through FFImageDownloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null).threadPoolSize(3)
                .threadPriority(3).tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new FFImageDownloader(mContext))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();

        // Every adapter construction calls init on the same process-wide ImageLoader with this
        // configuration.
        ImageLoader.getInstance().init(config);


        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Use this method to update the list from outside and refresh UI
     *
     * @param listStories
     */
    public void updateList(ArrayList<StoryBO> listStories) {
        this.listStories = listStories;
        // The checkbox flags are rebuilt at the new size, so every selection is cleared.
        this.selectedStats = new boolean[listStories.size()];
        // Redraws the list, which rebuilds every row from the new list and the cleared flags.
        notifyDataSetChanged();
    }

    public boolean[] getSelectedStats() {
        // Returns the live array rather than a copy; any later list replacement swaps in a new
        // array, so a reference held from before no longer tracks the rows.
        return selectedStats;
    }

    @Override
    public int getCount() {
        return listStories.size();
    }

    @Override
    public StoryBO getItem(int position) {
        return listStories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the story's hashCode, so two stories with equal hashes report the same
        // id.
        return listStories.get(position).hashCode();
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each call inflates a new row, so checkbox and text state must be
        // restored from fields every time.
        View view;

        if (position == 0 && reading) {
            // Header row: every shortcut and the row itself forward clicks to
            // favoriteListListener.
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_user_detail, null);

            view.findViewById(R.id.ll_login).setOnClickListener(favoriteListListener);
            view.findViewById(R.id.rlt_sync_data).setOnClickListener(favoriteListListener);
            view.findViewById(R.id.rlt_my_stories).setOnClickListener(favoriteListListener);
            view.findViewById(R.id.rlt_favorite_stories).setOnClickListener(favoriteListListener);
            view.findViewById(R.id.rlt_favorite_authors).setOnClickListener(favoriteListListener);
            view.findViewById(R.id.rlt_followed_stories).setOnClickListener(favoriteListListener);
            view.findViewById(R.id.rlt_followed_authors).setOnClickListener(favoriteListListener);
            view.findViewById(R.id.rlt_followed_communities).setOnClickListener(favoriteListListener);

            TextView tvSync = (TextView) view.findViewById(R.id.tv_sync_now);
            TextView tvLastSync = (TextView) view.findViewById(R.id.tv_last_sync);

            if (syncing) {
                view.findViewById(R.id.pb_sync).setVisibility(View.VISIBLE);
                tvSync.setText("Sync in progress (" + progress + ")%");
                tvLastSync.setText(message);

                view.findViewById(R.id.iv_arrow_next).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.pb_sync).setVisibility(View.GONE);
                view.findViewById(R.id.iv_arrow_next).setVisibility(View.VISIBLE);

                tvSync.setText("Sync Now");
                // When idle, the header shows the time since the stored last sync, formatted by
                // CodeUtils.
                tvLastSync.setText("Last sync: " + CodeUtils.calculateLastSync(new PreferenceUtils().getSyncTime(mContext)) + " ago");

            }

            // A size of one or less means the list holds only the slot the header takes, so the
            // reading label is hidden.
            if (listStories.size() <= 1) {
                view.findViewById(R.id.txt_reading).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.txt_reading).setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(favoriteListListener);

            // Login state and user data come from the global Constants, not from this adapter.
            if (Constants.USER_LOGIN_STATUS) {

                TextView tvLogin = (TextView) view.findViewById(R.id.tv_login);
                TextView tvName = (TextView) view.findViewById(R.id.tv_author_name);
                TextView tvRemoteId = (TextView) view.findViewById(R.id.tv_author_id);
                tvName.setText(Constants.userBO.getUsername());
                // With zero stories the count is left out, e.g. "id: 123" against "id: 123 -
                // Stories: 4".
                if (Constants.userBO.getStoriesCount() == 0) {
                    tvRemoteId.setText("id: " + Constants.userBO.getRemoteId());
                } else {
                    tvRemoteId.setText("id: " + Constants.userBO.getRemoteId() + " - Stories: " + Constants.userBO.getStoriesCount());
                }
                tvLogin.setText("Logout");


                view.findViewById(R.id.tv_login_fanfic_text).setVisibility(View.GONE);

                ImageView authorImage = (ImageView) view.findViewById(R.id.iv_author_image);

                imageLoader.displayImage("https:" + Constants.userBO.getImageUrl(), authorImage, userOptions);
            } else {
                // Logged-out users get no favourites section in the header.
                view.findViewById(R.id.ll_user_favorite_list).setVisibility(View.GONE);
            }
        } else {
            StoryBO storyBO = listStories.get(position);
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_story_item, null);

            TextView authorName = (TextView) view.findViewById(R.id.tv_story_author);
            TextView storyTitle = (TextView) view.findViewById(R.id.tv_story_title);
            TextView storyDescription = (TextView) view.findViewById(R.id.tv_story_discription);
            TextView storyDetails = (TextView) view.findViewById(R.id.tv_story_details);
            final CheckBox cbEdit = (CheckBox) view.findViewById(R.id.cb_remove);

            // The description is preferred and must not be null. If it is empty and the summary is
            // null, the row keeps whatever text the layout holds.
            if (!storyBO.getDescription().isEmpty()) {
                storyDescription.setText(storyBO.getDescription());
            } else if (storyBO.getSummary() != null) {
                storyDescription.setText(storyBO.getSummary());
            }

            authorName.setText(storyBO.getAuthorBO().getTitle());
            storyTitle.setText(storyBO.getTitle());
            // The position tag lets authorNameClickListener find this row's story.
            authorName.setTag(position);
            authorName.setOnClickListener(authorNameClickListener);

            storyDetails.setText(storyBO.getDetails());

            ImageView authorImage = (ImageView) view.findViewById(R.id.iv_story_author_image);

            imageLoader.displayImage("https:" + storyBO.getCoverURL(), authorImage, coverOptions);

            if (edit) {
                // The click handler is this adapter's onClick, which reads the position tag set
                // next.
                cbEdit.setOnClickListener(this);
                cbEdit.setTag(position);
                cbEdit.setVisibility(View.VISIBLE);


                // Restores the stored flag, because rows are rebuilt on each scroll or redraw.
                if (selectedStats[position]) {
                    cbEdit.setChecked(true);
                } else {
                    cbEdit.setChecked(false);
                }
            } else {
                cbEdit.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Handles checkbox clicks only: the tag is the row position set in getView, and the cast
        // below assumes v is a CheckBox.
        int index = Integer.parseInt(v.getTag().toString());

        selectedStats[index] = ((CheckBox) v).isChecked();
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
