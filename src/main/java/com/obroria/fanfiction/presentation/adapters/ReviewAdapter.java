/*
 * Feeds a list view with one row per review: author name, date and chapter, the message, and the
 * author's picture. Building the adapter configures the process-wide Universal Image Loader
 * singleton. That loader then fetches pictures in the background through FFImageDownloader and
 * caches them in memory and on disk. getView reuses rows and asks the loader to show each picture,
 * with a placeholder while loading, for an empty address or on failure. updateList swaps the data
 * and redraws.
 */
package com.obroria.fanfiction.presentation.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bo.ReviewBO;
import com.obroria.fanfiction.models.utils.FFImageDownloader;

import java.io.File;
import java.util.ArrayList;

public class ReviewAdapter extends ArrayAdapter<ReviewBO> {

	private ArrayList<ReviewBO> listReviews;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * initImageLoader runs here so the loader is configured before getView first asks it for an
	 * image.
	 */
	public ReviewAdapter(Context context, ArrayList<ReviewBO> listReviews) {

		super(context, R.layout.layout_story_item);
		this.mContext = context;
		this.listReviews = listReviews;
		initImageLoader();
	}

	/**
	 * The options apply per display call, while the configuration below is global; init is invoked
	 * on the shared singleton each time an adapter is built.
	 */
	public void initImageLoader() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.author_user_placeholder)
				.showImageForEmptyUri(R.drawable.author_user_placeholder)
				.showImageOnFail(R.drawable.author_user_placeholder)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		File cacheDir = StorageUtils.getCacheDirectory(mContext);
		// Decoded images are capped at 480 by 800 pixels, and three threads at priority 3
		// (NORM_PRIORITY 5 minus 2) load them in FIFO order. The LRU memory cache holds 2 MiB
		// (2,097,152 bytes), and the disk cache is set to 50 MiB (52,428,800 bytes) and 100 files,
		// with files named by hash code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new FFImageDownloader(mContext))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	public void updateList(ArrayList<ReviewBO> listReviews) {
		this.listReviews = listReviews;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listReviews.size();
	}

	@Override
	public ReviewBO getItem(int position) {
		return listReviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listReviews.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewBO reviewBO = listReviews.get(position);

		// Recycled rows keep their views, so all three texts and the image are set again below for
		// the new review.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.layout_review_item, null);

		}
		TextView authorName = (TextView) convertView
				.findViewById(R.id.tv_author_name);
		TextView tvDescription = (TextView) convertView
				.findViewById(R.id.tv_discription);
		TextView tvComments = (TextView) convertView
				.findViewById(R.id.tv_comment);
		tvDescription
				.setText(reviewBO.getDate() + " " + reviewBO.getChapter());
		authorName.setText(reviewBO.getAuthorName());
		tvComments.setText(reviewBO.getMessage());
		ImageView authorImage = (ImageView) convertView
				.findViewById(R.id.iv_author_image);
		imageLoader.displayImage("https:" + reviewBO.getImageUrl(),
				authorImage, options);
		return convertView;

	}

}
