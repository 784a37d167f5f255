/*
 * Lets the signed-in user write and post a review for one chapter of a story. Arguments set
 * through newInstance are read in onCreate, before onCreateView builds the form, so the chapter
 * label already has its number. Creating the view starts StoryIDTask, which looks up the chapter's
 * text id on a background thread and stores it in mStoryTextId. Tapping Post runs ReviewTask,
 * which sends that id with the typed text. Both tasks share progressDialog: each onPreExecute
 * replaces it and the matching onPostExecute dismisses it.
 */
package com.obroria.fanfiction.presentation.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.utils.AlertUtils;

import org.json.JSONException;

public class PostReviewFragment extends AbstractFragment {

	private String mStoryId;
	
	private String mChapterNumber;
	
	/**
	 * Holds whichever loading dialog the most recently started task opened.
	 */
	private ProgressDialog progressDialog = null;
	
	private EditText etReviewText = null ;
	
	/**
	 * Null until StoryIDTask's onPostExecute stores the server result; ReviewTask sends whatever
	 * value it holds when Post is tapped.
	 */
	private String mStoryTextId;
	
	/**
	 * Replaced in onCreate by the "total" argument, so this default only lasts until then.
	 */
	private String mTotalChapters = "1";
	private ImageView ivBack = null;
	private TextView tvTitle = null;
	
	public static PostReviewFragment newInstance(Bundle bundle) {

		PostReviewFragment fragment = new PostReviewFragment();
		fragment.setArguments(bundle);
	
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_post_reviews, container, false);
		TextView tvChapterNumber = (TextView) view.findViewById(R.id.tv_chapter_number);
		tvChapterNumber.setText("Chapter " + mChapterNumber);
		TextView tvPostAs = (TextView) view.findViewById(R.id.tv_user_name);
		// Reads the username from the shared Constants.userBO, so a user object must already be
		// set when this view is built.
		tvPostAs.setText("Post as "+Constants.userBO.getUsername());
		etReviewText = (EditText) view.findViewById(R.id.et_review_text);
		tvTitle = (TextView) view.findViewById(R.id.tv_activity_title);
		ivBack = (ImageView) view.findViewById(R.id.iv_arrow_back);
		ivBack.setOnClickListener(this);
		new StoryIDTask().execute();
		TextView tvPost = (TextView) view.findViewById(R.id.tv_post);
		tvPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ReviewTask().execute();
				
			}
		});
		return view;
		
	}
	
	/**
	 * tvTitle is only found in onCreateView, so this works only after the view exists.
	 */
	public void setTitle(String title) {
   	 tvTitle.setText(title);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	     
		// The keys match those ReviewFragment puts in its bundle before opening this screen.
		Bundle bundle = getArguments();
		mStoryId = bundle.getString("storyId");
		mChapterNumber = bundle.getString("chapter");
		mTotalChapters = bundle.getString("total");
	
	}

	private  class ReviewTask extends AsyncTask<String, Integer, String> {

	    @Override
	    protected void onPreExecute() {
	   
	    	 super.onPreExecute();
	         progressDialog = AlertUtils.showProgressDialog(mContext, "", "Loading...");
	         
	    }
	    
	    @Override
	    protected void onPostExecute(String reviewResponse) {
	    
	    	super.onPostExecute(reviewResponse);
	        // An empty string means the post succeeded. Any other text is shown as the failure
	        // message; null, after a caught exception, is a failure with no message.
	        if(reviewResponse == null || !reviewResponse.isEmpty()){
	        	progressDialog.dismiss();
	        	AlertUtils.showAlertDialog(mContext, "Review Failed!", reviewResponse, null);
	        } else {
	        	progressDialog.dismiss();
	       AlertUtils.showAlertDialog(mContext, "Your review has been posted", null);
	        }
	    }
	    
	    @Override
	    protected String doInBackground(String...params) {
	        
	   
				try {
				
					return  new FFServerBusiness().postReviewForStoryId(mContext,mStoryId , mChapterNumber,mStoryTextId, etReviewText.getText().toString());
	           
				} catch (NoSuchMethodException e) {
				
					e.printStackTrace();
			}catch (JSONException e) {
			    e.printStackTrace();
	          }
				// Reached after a caught NoSuchMethodException or JSONException; onPostExecute
				// treats null as a failure with no message.
				return null;
	    }

	}
	
	private  class StoryIDTask extends AsyncTask<String, Integer, String> {

	    @Override
	    protected void onPreExecute() {
	   
	    	super.onPreExecute();
	    	progressDialog = AlertUtils.showProgressDialog(mContext, "", "loading...");
	         
	    }
	    
		@Override
	    protected String doInBackground(String...params) {
	        
			try {
				
			     return new FFServerBusiness().loadStoryTextId(mContext, mStoryId,mChapterNumber);
			     
			} catch (NoSuchMethodException e) {
			
				e.printStackTrace();
			}catch(Exception ex){
               ex.printStackTrace();
			}
			 return null;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    
	    	super.onPostExecute(result);
	    	progressDialog.dismiss();
	    	// A null result, returned after a caught exception, is stored as it is.
	    	mStoryTextId = result;
		    etReviewText.requestFocus();

	    }

	}

@Override
public void showBackButton() {
	
	ivBack.setVisibility(View.VISIBLE);
}

@Override
public void hideBackButton() {
	
	ivBack.setVisibility(View.GONE);
}
}
