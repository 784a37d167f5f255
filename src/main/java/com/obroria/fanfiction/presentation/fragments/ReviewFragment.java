/*
 * Shows the reviews for one story in ListFragment's shared list screen and opens
 * PostReviewFragment to add one. onCreate reads the story arguments. onCreateView then inflates
 * its own layout, hands it to initContent and starts ReviewTask through downloadData. ReviewTask
 * wraps the background download in onPreListLoad and onPostListLoad. Paging is off, and the filter
 * and search buttons are hidden.
 */
package com.obroria.fanfiction.presentation.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bl.filters.FilterManger;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.ReviewBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.presentation.adapters.ReviewAdapter;
import com.obroria.fanfiction.presentation.interfaces.DownloadListInterface;
import com.obroria.fanfiction.presentation.interfaces.FragmentInterface;

import java.util.ArrayList;

public class ReviewFragment extends ListFragment implements DownloadListInterface, FragmentInterface {

	/**
	 * Parent key
	 */
	private String mParent = null ;
	
	/**
	 * Story Id
	 */
	private String mStoryId = null ;
	
	/**
	 * Chapter number
	 */
	private String mChapterNumber = null ;
	
	/**
	 * Total chapters
	 */
	private String mTotalChapters = null ;

	/**
	 * Filter Dto
	 */
	private FilterDTO filterDTO = null;
	
	/**
	 * Fragment name used as the filter key
	 */
	private String mFragmentName = null;
	
	/**
	 * List of reviews for the story
	 */
	private ArrayList <ReviewBO> mListReviews = null ;
	
	/**
	 * Flag to refresh the data
	 */
	private boolean reset = false ;
	
	
	
	public static ReviewFragment newInstance(Bundle bundle) {
		ReviewFragment fragment = new ReviewFragment();
		fragment.setArguments(bundle);
	
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_reviews, container, false);
		// initContent looks up every id that ListFragment's ViewHolder needs, so layout_reviews
		// must contain them all. downloadData comes after it because ReviewTask's onPreExecute
		// uses the holder's refresh icon.
		initContent(view);
		downloadData();
		
		hideFilterButton();
		
		hideSearchView();
		
		ImageView ivPostReview = (ImageView) view.findViewById(R.id.iv_post_review);
		ivPostReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Uses the same three keys that PostReviewFragment.onCreate reads.
				 Bundle bundle = new Bundle();
				 
				 bundle.putString("storyId", mStoryId);
				 bundle.putString("chapter", mChapterNumber);
				 bundle.putString("total", mTotalChapters);
				
					Fragment fragment = PostReviewFragment.newInstance(bundle);
					mContext.commitAndAddToBackStack(fragment,R.id.rlt_main,"Post Reviews",true);
				
			}
		});
		
		return view;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Bundle bundle = getArguments();
	    mParent = bundle.getString("parent");   
	    mStoryId = bundle.getString("storyId");
		mChapterNumber = bundle.getString("chapter");
		mTotalChapters = bundle.getString("total");
			
		// Builds the filter key by string concatenation: parent "Stories" gives "Stories-Reviews",
		// and a missing parent gives "null-Reviews".
		mFragmentName = mParent + "-Reviews";
		
		
		
	}
	
	
    private class ReviewTask extends AsyncTask<String, Integer, ArrayList<ReviewBO>> {

		
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
		    onPreListLoad();
		    
        }
        
        @Override
        protected void onPostExecute(ArrayList<ReviewBO> list) {
        	super.onPostExecute(list);
		    onPostListLoad(list);
		
		}
        
        @Override
        protected ArrayList<ReviewBO> doInBackground(String...params) {
        	ArrayList<ReviewBO> list = null;
  		
			
			try {
				// Fetches reviews by story id and total chapter count, not by the single chapter;
				// a caught exception leaves list null for onPostExecute.
				list =new FFServerBusiness().downloadReviewForStory(mContext,mStoryId,mTotalChapters);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
	  		
	         
	        return list;
        }
    }

	@Override
	public void downloadData() {
		
		downloadFragmentContent();
	}

	@Override
	public void editButtonClick() {
	
	}

	@Override
	public void onPreListLoad() {
		
		super.onPreListLoad();
	}
	
	@Override
	public void onPostListLoad(ArrayList listReviews) {
		
		// Stored and bound before the super call, which also sets mContentList to the same list,
		// so indexes in match line up with the base class's search loop; the base then stops the
		// animation, shows any no-results alert and closes the dialog.
		mListReviews = listReviews;
		setAdapter(createNewAdapter(listReviews));
		super.onPostListLoad(listReviews);
	}

	@Override
	public void loadNextPage(int page) {
	
	
	}

	@Override
	public boolean isPagingEnabled() {
	
		// With false, ListFragment never creates its scroll listener, so loadNextPage is not
		// triggered and onPreListLoad skips the page reset.
		return false;
	}

	@Override
	public boolean match(int index, String searchtext) {
	
		// Case-insensitive substring test on the author name: searching "ann" matches author
		// "Joanna" because indexOf returns 2.
		return (mListReviews.get(index).getAuthorName().toLowerCase().indexOf(searchtext.toLowerCase()) >= 0);
	}

	@Override
	public ArrayAdapter createNewAdapter(ArrayList listReviews) {
		
		return new ReviewAdapter(mContext, listReviews);
	}

	@Override
	public void showFilterDialog() {
		

	}

	@Override
	public void itemClick(View view, int position, long id) {
	

	}

	@Override
	public void deleteClicked() {


	}

	@Override
	public void refreshData() {
		
		
		reset =  true; 
		// Runs the same full download again; onPreListLoad restarts the refresh animation and
		// opens a loading dialog if none is showing.
		downloadFragmentContent();
	}

	@Override
	public void downloadFragmentContent() {
		new ReviewTask().execute("");
	}

	@Override
	public void onFilterChange() {


		reset = true;
		downloadFragmentContent();
	}

	@Override
	public void updateFilter() {
		FilterManger filterMgr = new FilterManger();
		// Counts the selected filters saved under mFragmentName for the keys of filterDTO; the
		// badge switches to the selected background when the count is above zero.
		int filterCount = filterMgr.getSelectedFilterCount(mContext, mFragmentName, filterDTO.getKeyList());
		setFilterCount(filterCount);	
	}

	@Override
	public void downloadFilters() throws NoSuchMethodException {
		
		
	}
}
