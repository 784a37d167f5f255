package com.obroria.fanfiction.presentation.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.utils.AlertUtils;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.presentation.activities.FanFicActivity;

import java.util.ArrayList;

/**
 * 
 * Abstract class for Fragments containing lists as main component
 *
 */
public abstract class ListFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

     /**
      * Progress Dialog
      */
     protected ProgressDialog progressDialog = null;

     /**
      * View Holder for list content
      */
     protected ViewHolder mViewHolder = null;

     /**
      * ArrayList to hold list content
      */
     protected ArrayList mContentList = null;

     /**
      * ArrayList to hold searched list
      */
     protected ArrayList mSearchedContentList = null;
     
     /**
      * AnimationDrawable
      */
     private AnimationDrawable animation = null;
     
     /**
      * Aid in paging
      *
      */
     private class EndlessScrollListener  implements AbsListView.OnScrollListener {
          
          /**
           * Page 1 comes from downloadData, so the first loadNextPage call asks for page 2 and
           * each later one asks for the next number.
           */
          private int currentPage = 1;
          /**
           * Set before loadNextPage so a second idle event cannot request the same page again.
           * onPostListLoad and onNextPageLoaded clear it.
           */
          private boolean loading = false ;
          private int currentFirstVisibleItem = 0 ;
          private int currentVisibleItemCount = 0 ;
          private int currentScrollState = 0 ;
          
          /**
           * Only records the position here. The decision to fetch waits for a scroll-state change,
           * so a page is requested once the list settles rather than on every scroll frame.
           */
          public void onScroll ( AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount ) {
               currentFirstVisibleItem = firstVisibleItem ;
               currentVisibleItemCount = visibleItemCount ;
          }
          
          public void onScrollStateChanged ( AbsListView view, int scrollState ) {
               currentScrollState = scrollState ;
               this .loadMoreIfScrollCompleted() ;
          }
          
          private void loadMoreIfScrollCompleted() {
               // True once the last visible row reaches the end of the loaded data. For example,
               // first visible 15, visible count 5, size 20 gives 20 >= 20. Expects mContentList
               // to be set by onPostListLoad before the list can scroll.
               if ( currentVisibleItemCount +currentFirstVisibleItem >= mContentList .size()) {
                    // Fetches only when scrolling has stopped, not while a fling is still moving.
                    if ( this .currentScrollState == SCROLL_STATE_IDLE) {
                         // loadingComplete comes from subclasses through setLoadingComplete and
                         // stops page requests until the next first-page load.
                         if ( !loading && !loadingComplete ) {
                              loading = true ;
                              currentPage++;
                              loadNextPage(currentPage);
                         }
                    }
               }
          }
     }
     
     /**
      * Listener to capture paging event
      */
     private EndlessScrollListener scrollListener = null ;
     
     /**
      * Flag to control paging
      */
     private boolean loadingComplete = false;
     
     /**
      * Flag to turn off no results found dialog
      */
     private boolean noResultVisible = true;
     
     /**
      * Alert Dialog for displaying no results window
      */
     private AlertDialog alertDialog = null ;
     
     /**
      * Set no results showing flag
      * @param visibility
      */
     public void setNoResultVisible(boolean visibility) {
    	 
    	 // Controls both the "No Results Found" dialog in onPostListLoad and the tvNoResults label
    	 // shown by search.
    	 noResultVisible = visibility;
    	 
     }
     
     /**
      * 
      * Holder for all UI elements
      *
      */
     protected class ViewHolder {
          protected ListView mLvContent = null ;
          protected ImageView ivRefresh = null;
          protected LinearLayout llRefresh = null;
          protected ImageView ivSearch = null ;
          protected LinearLayout llSearch = null;
          protected LinearLayout llFilter = null ;
          protected LinearLayout llEdit = null ;
          protected SearchView searchView = null;
          protected TextView tvFilterCount = null ;
          protected TextView tvNoResults = null ;
          protected LinearLayout llDelete = null ;
          protected TextView tvEditButtonText = null;
          protected ImageView ivBack = null;
          protected TextView tvTitle = null;
          private View filter = null ;
         

          public ViewHolder() {

          }
          
          /**
           * Initialize this UI elements
           * @param view
           */
          public void initContent(View view) {
        	  // The inflated layout must provide every id looked up here, because listeners are
        	  // set on the results straight away.
        	  tvTitle = (TextView) view.findViewById(R.id.tv_activity_title);
        	  ivBack = (ImageView) view.findViewById(R.id.iv_arrow_back);
        	  ivBack.setOnClickListener(ListFragment.this);
               mLvContent = (ListView) view.findViewById(R.id.lv_contents);
               ivRefresh = (ImageView)view.findViewById(R.id.iv_refresh);
               ivRefresh.setImageResource(R.drawable.refresh_animation);
               // Reads through mViewHolder, so ListFragment.initContent must assign mViewHolder
               // before calling this method.
               animation = (AnimationDrawable)mViewHolder.ivRefresh.getDrawable();
               ivSearch = (ImageView)view.findViewById(R.id.iv_search);
               llFilter = (LinearLayout)view.findViewById(R.id.ll_filter);
               llRefresh = (LinearLayout)view.findViewById(R.id.ll_list_refresh);
               llDelete = (LinearLayout)view.findViewById(R.id.ll_delete);
               tvFilterCount = (TextView)view.findViewById(R.id.tv_filter_count);
               searchView = (SearchView)view.findViewById(R.id.list_search);
               // Looks up the same id as llFilter, so both fields refer to one view.
               filter = view.findViewById(R.id.ll_filter);
               tvEditButtonText = (TextView) view.findViewById(R.id.tv_edit);
               llEdit = (LinearLayout) view.findViewById(R.id.ll_edit);
               llSearch = (LinearLayout) view.findViewById(R.id.ll_search);
               llSearch.setOnClickListener(ListFragment.this);
               llEdit.setOnClickListener(ListFragment.this);
               llDelete.setOnClickListener(ListFragment.this);
               llFilter.setOnClickListener(ListFragment.this);
               llRefresh.setOnClickListener(ListFragment.this);
               tvNoResults = (TextView)view.findViewById(R.id.tv_no_results);
               tvNoResults.setVisibility(View.GONE);
               mLvContent.setOnItemClickListener(ListFragment.this);

               
               // Any touch on the list hides the search box. Returning false lets the list still
               // scroll and deliver item clicks.
               mLvContent.setOnTouchListener( new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                         if ( searchView .getVisibility() == View.VISIBLE) {
                              
                         }
                         searchView .setVisibility(View. GONE);
                         return false ;
                    }
               });
               
               // scrollListener stays null when paging is off, so code that touches it checks
               // isPagingEnabled first.
               if ( isPagingEnabled()) {
                    scrollListener = new EndlessScrollListener();
                    mLvContent.setOnScrollListener( scrollListener);
               }
                       
               // Filters on every keystroke. Returning false from both callbacks leaves the
               // SearchView's default handling in place.
               searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
                    
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                         return false ;
                    }
                    
                    @Override
                    public boolean onQueryTextChange(String newText) {
                         search(newText);
                         return false ;
                    }
               });
          }
     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

     }

     /**
      * Method to initialize content
      * @param view
      */
     public void initContent(View view) {
    	 
          // A fresh holder is built for each inflated view, so fields from an earlier view are not
          // reused.
          mViewHolder = new ViewHolder();
          mViewHolder.initContent(view);
          
     }
     
     /**
      * Method to set title
      * @param title
      */
     public void setTitle(String title) {
    	 mViewHolder.tvTitle.setText(title);
     }

     /**
      * Show back button
      */
     public void showBackButton() {
    	 mViewHolder.ivBack.setVisibility(View.VISIBLE);
     }
     
     /**
      * Hide back button
      */
     public void hideBackButton() {
    	 mViewHolder.ivBack.setVisibility(View.GONE);
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          super.onCreateView(inflater, container, savedInstanceState);
          // initContent must run before downloadData, because the download callbacks use
          // mViewHolder and the animation. The title is taken from the fragment's tag.
          View view = inflater.inflate(R.layout.layout_list_fragment, container, false);
          initContent(view);
          downloadData();
          setTitle(getTag());
          return view;
     }

     /**
      * Method gets invoked to download data.
      */
     public abstract void downloadData();

     /**
      * Method gets invoked post download of data.
      * @param listContent
      */
     public void onPostListLoad(ArrayList listContent) {

          // Exceptions are only logged, and the remaining steps are skipped. For example, a null
          // listContent throws at size(), and the progress dialog below is then left open.
          try {
               // Ends the refresh animation and shows a static frame in place of it.
               animation.stop();
               mViewHolder.ivRefresh.clearAnimation();
               mViewHolder.ivRefresh.setImageResource(R.drawable.frame36);
               // Replaces the list reference. Later searches filter this list.
               mContentList = listContent;
               if(isPagingEnabled()) {
            	   // Allows the scroll listener to request the next page again.
            	   scrollListener.loading = false;
               }
               // For an empty result, tells an offline state apart from a genuine empty answer.
               if(mContentList.size() == 0 && noResultVisible) {
            	   if(!CodeUtils.isNetworkConnected(mContext)) {
            		   AlertUtils.showAlertDialog(mContext, "No Internet Connection", null);
            	   } else {
            		   // Keeps at most one "No Results Found" dialog on screen at a time.
            		   if(alertDialog == null || !alertDialog.isShowing()) {
            			   alertDialog = AlertUtils.showAlertDialog(mContext, "No Results Found", null);
            		   }
            	   }
            		   
               }
               if ( progressDialog != null ) {
            	   progressDialog.dismiss();        
               }
           
          } catch ( IllegalArgumentException e ) {
               Log. i( "IllegalArgument", e.getMessage());
          } catch ( Exception e ) {
               Log. i( "Exception", e.getMessage());
          }

     }
     
     /**
      * Method gets invoked to block the UI
      */
     public void blockUI() {
    	 
    	 // Avoids stacking a second progress dialog over one that is still showing.
    	 if(progressDialog == null || !progressDialog.isShowing()) {
    		 progressDialog = AlertUtils.showProgressDialog(mContext, "Loading", "Please wait...");
    	 }
    	 
     }
     
     /**
      * Method gets invoked to release the UI
      */
     public void releaseUI() {
    	 
    	 // Expects blockUI or onPreListLoad to have created the dialog first.
    	 progressDialog.dismiss();
    	 
     }

     
     /**
      * Method gets invoked before download of content for Paging 
      */
     public void onPreListLoad() {
    	 
    	 // A load that is not a next page (first load, refresh, filter change) starts paging over.
    	 if (isPagingEnabled() && !scrollListener.loading) {
    		 scrollListener.currentPage = 1;
    		 loadingComplete = false;
    	 }
    	 // setImageResource installs a new drawable, so the AnimationDrawable must be fetched
    	 // again before it is started.
    	 if ( mViewHolder.ivRefresh != null ) {
        	 mViewHolder.ivRefresh.setImageResource(R.drawable.refresh_animation);
        	 animation = (AnimationDrawable)mViewHolder.ivRefresh.getDrawable();
        	 animation.start();
         }
    	 
    	 if(progressDialog == null || !progressDialog.isShowing()) {
    		 progressDialog = AlertUtils.showProgressDialog(mContext, "Loading", "Please wait...");	 		 
    	 }
     
     }
     
     /**
      * Method gets invoked post next page load event in paging
      * @param listContent
      */
     public void onNextPageLoaded(ArrayList listContent) {
           
          // Appends in place without notifying the adapter. refreshList does that.
          mContentList.addAll(listContent);
          animation.stop();
          mViewHolder.ivRefresh.setImageResource(R.drawable.frame36);
          if(isPagingEnabled()) {
               scrollListener.loading = false;
          }
          progressDialog.dismiss();
     }

     /**
      * Method returns false if paging is not enabled
      * Returns true to enable paging
      * @return
      */
     public abstract boolean isPagingEnabled();
     
     /**
      * Invoked to set adapter
      * @param adapter
      */
     public void setAdapter(ArrayAdapter adapter) {
          mViewHolder.mLvContent.setAdapter(adapter);
     }

     /**
      * Return whether the item at index matches the search text
      * @param index
      * @param searchtext
      * @return
      */
     public abstract boolean match(int index, String searchtext);

     /**
      * Create a new Adapter
      * @param listContent
      * @return
      */
     public abstract ArrayAdapter createNewAdapter(ArrayList listContent) ;
     
     /**
      * Add filters
      */
     public abstract void showFilterDialog();

     /**
      * Perform action when item is clicked
      * @param view
      * @param position
      * @param id
      */
     public abstract void itemClick(View view, int position, long id);

     /**
      * Invoked to search
      * @param searachText
      */
     private void search(String searachText) {

          ArrayList tempList = new ArrayList();
          // for dynamic User search.
          if ( mContentList != null ) {
               // match(i, …) indexes the subclass's own list, which must stay aligned with
               // mContentList.
               for (int i = 0; i < mContentList.size(); i++) {
                    if ( match(i, searachText)) {
                         tempList.add(mContentList.get(i));
                    }
               }
          }

          mSearchedContentList = tempList;
          // The list shows only the filtered copy until reloadList restores the full list.
          setAdapter(createNewAdapter(tempList));
       
          if(mSearchedContentList.size() == 0 && noResultVisible) {
        	  
                mViewHolder.tvNoResults.setVisibility(View.VISIBLE);
                
           } else {
                
                mViewHolder.tvNoResults.setVisibility(View.GONE);
           }
          
     }

     /**
      * Set value of filter
      * @param filterCount
      */
     public void setFilterCount(int filterCount) {
    	  // Concatenating with "" makes the count text. setText(int) would treat the number as a
    	  // resource id.
    	  mViewHolder.tvFilterCount.setText(""+filterCount);
    	  if(filterCount > 0) {
    		  mViewHolder.tvFilterCount.setBackgroundResource(R.drawable.filter_count_bg_selected);
    	  } else {
    		  mViewHolder.tvFilterCount.setBackgroundResource(R.drawable.filter_count_bg);
    	  }
     }

     /**
      * Invoked when delete is clicked
      */
     public abstract void deleteClicked();

     @Override
     public void onClick(View v) {
          super.onClick(v);

          switch ( v.getId()) {

          case R. id.ll_filter:
               showFilterDialog();
               break;

          case R. id.ll_edit:
               editButtonClick();
               break;

          case R. id.ll_list_refresh:
               refreshData();
               break;

          case R. id.ll_delete:
               deleteClicked();
               break;

          case R. id.ll_search:
        	   // Assumes mContext's parent activity is a FanFicActivity. The cast throws
        	   // otherwise.
        	   Log.i("Focus ", "ON");
        	   ((FanFicActivity)mContext.getParent()).toggleTabbar();
               mViewHolder.searchView.setVisibility(View.VISIBLE);
               // Expands the search field so it takes input at once.
               mViewHolder.searchView.setIconified(false);
               break;

          default :
               break;
          }
     }

     /**
      * Set Loading status to complete in paging
      * @param isComplete
      */
     public void setLoadingComplete(boolean isComplete) {
    	 loadingComplete = isComplete;
     }
     
     /**
      * Hide search view
      */
     public void hideSearchView() {

          mViewHolder.llSearch.setVisibility(View.GONE);
          
     }
     
     /**
      * Hide Edit view
      */
     public void hideEdiView() {
    	 mViewHolder.llEdit.setVisibility(View.GONE);
     }
     
     /**
      * Show Edit view
      */
     public void showEdiView() {
    	 mViewHolder.llEdit.setVisibility(View.VISIBLE);
     }
     
     
     /**
      * Show Search view
      */
     public void showSearchView() {
          
          mViewHolder.llSearch.setVisibility(View.VISIBLE);
     }
     
     /**
      * Invoked to show delete button
      */
     public void showDeleteButton() {
    	 
    	 // Refresh and delete share one slot, so exactly one of them is visible at a time.
    	 mViewHolder.llRefresh.setVisibility(View.GONE);
    	 mViewHolder.llDelete.setVisibility(View.VISIBLE);
    	 
     }
     
     /**
      * Invoked to hide delete button
      */
     public void hideDeleteButton() {
    	 
    	 mViewHolder.llRefresh.setVisibility(View.VISIBLE);
    	 mViewHolder.llDelete.setVisibility(View.GONE);
    	 
     }
     
     /**
      * Toggle Edit button text
      */
     public void toggleEditButtonText() {
    	 
    	 // Depends on the displayed text being exactly "Edit". Any other text switches back to
    	 // "Edit".
    	 if(mViewHolder.tvEditButtonText.getText().toString().equals("Edit"))
    		 mViewHolder.tvEditButtonText.setText("Done");
    	 else
    		 mViewHolder.tvEditButtonText.setText("Edit");
     }
     
     /**
      * Invoked when edit button is clicked
      */
     public abstract void editButtonClick();

     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          itemClick(view, position, id);
     }
     
     /**
      * Hide Filter button
      */
     public void hideFilterButton() {
    	  mViewHolder.llFilter.setVisibility(View.GONE);
     }
     
     /**
      * Show Filter button
      */
     public void showFilterButton() {
    	 mViewHolder.llFilter.setVisibility(View.VISIBLE);
     }
     
     /**
      * Invoked to refresh data
      */
     public abstract void refreshData();

     @Override
     public void onResume() {
          super.onResume();          
     }
     
     /**
      * Reinitialize list
      */
     public void reloadList() {
          
          // Rebuilds from the full list, which drops any search filter currently applied.
          mViewHolder.mLvContent.setAdapter(createNewAdapter(mContentList));
     }
     
     /**
      * Refresh List
      */
     public void refreshList() {
          
         ((ArrayAdapter)(mViewHolder.mLvContent.getAdapter())).notifyDataSetChanged();
     }
     
     /**
      * Return the adapter associated with list
      * @return
      */
     public ArrayAdapter getAdapter() {
    	 
    	 // Cast assumes the adapter was installed through setAdapter.
    	 return (ArrayAdapter)(mViewHolder.mLvContent.getAdapter());
     }
     /**
      * Invoked when next page has to be fetched
      * @param page
      */
     public abstract void loadNextPage(int page);
}
