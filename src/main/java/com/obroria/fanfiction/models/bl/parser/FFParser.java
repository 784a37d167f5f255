/*
 * Turns the results of JavaScript page parsers, held as Rhino NativeArray and NativeObject values,
 * into the app's StoryBO, AuthorBO, CommunityBO, CategoryBO, ReviewBO, FilterDTO and chapter-HTML
 * objects. Some public methods take results a script has already produced. Others call a named
 * script function through JSManager.call themselves: parseStoryDetails, parseChapterForStory, and
 * the category and community filter methods by way of the markup overload of
 * _extractFilterJavascript. The class has no fields, so methods share nothing but the objects
 * passed in. parseAuthorDetails reuses the story-list parser and the private author parser for the
 * nested lists of a profile.
 */
package com.obroria.fanfiction.models.bl.parser;

import android.content.Context;
import android.util.Log;

import com.obroria.fanfiction.models.bl.javascript.JSManager;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.CategoryBO;
import com.obroria.fanfiction.models.bo.ChapterBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.FilterBO;
import com.obroria.fanfiction.models.bo.ReviewBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.FFFileReader;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeObject;

/**
 * Stateless converter: every method reads only its arguments and builds new business objects,
 * except parseFiltersForSearch, which adds to the FilterDTO it is given.
 */
public class FFParser {

	/**
	 * Recieve list from parserresult to a format that is dealt with by the application
	 * (StoryBO)
	 * @param storyList
	 * @return
	 */
	public ArrayList<StoryBO> parseStoryListFromParserResult(NativeArray storyList){
		
		ArrayList<StoryBO> result = new ArrayList<StoryBO>();
		
		// Null entries in the script array are skipped, so the result can be shorter than the
		// input, while the remaining stories keep their order.
		for (int i =0 ; i< storyList.size(); i++){
			NativeObject storyObject = (NativeObject) storyList.get(i);
			
			if (storyObject != null) {
				
				StoryBO story = new StoryBO();
				
				if (storyObject.get("title") != null){
					
					// The first character of the title is always dropped without checking what it
					// is, so a script title "xAbc" becomes "Abc".
					story.setTitle(storyObject.get("title").toString().substring(1));
				}
				if (storyObject.get("description") != null) {
					story.setDescription(storyObject.get("description").toString());
				}
				if (storyObject.get("details") != null) {
					story.setDetails(storyObject.get("details").toString());
					
					// When details begin with the marker character, that character and the one
					// after it are cut, so marker plus space plus "Rated: T" leaves "Rated: T";
					// the trim that follows removes any other surrounding blanks. The charAt(0)
					// read expects details to be non-empty at this point.
					if ((story.getDetails().charAt(0)+"").equals("￼")){
						story.setDetails(story.getDetails().substring(2));
					}
					story.setDetails(story.getDetails().trim());
				}
				// Either spelling of the id key is accepted, and "Id" wins when both are present;
				// with neither, the story id is left as StoryBO has it.
				if (storyObject.get("Id") != null) {
					story.setStoryId(storyObject.get("Id").toString());
				}else if (storyObject.get("id") != null) {
					story.setStoryId(storyObject.get("id").toString());
				}
				if (storyObject.get("coverUrl") != null){
					story.setCoverURL(storyObject.get("coverUrl").toString());
				}
				if (storyObject.get("isCrossover") != null){
					// Boolean.parseBoolean gives true only for the text "true" in any letter case,
					// so values such as "1" or "yes" give false.
					story.setCrossover(Boolean.parseBoolean(storyObject.get("isCrossover").toString()));
				}
				if (storyObject.get("author") != null) {
				
					// The nested author goes through parseAuthorDetail, so its storiesWrittenCount
					// must arrive wrapped in one character on each side, such as "(12)".
					story.setAuthorBO(parseAuthorDetail((NativeObject) storyObject.get("author")));
					
					if (story.getAuthorBO()!=null) {
					    // The author's remote id is copied onto the story so callers can use the
					    // author id without opening the AuthorBO.
					    story.setAuthorId(story.getAuthorBO().getRemoteId());
					}
					
				}
				
				result.add(story);
			}
		}
		
		return result;
	}
	
	/**
	 * Recieve author object from parserResult and parse it to authorbo
	 * @param authorObject
	 * @return
	 */
	private AuthorBO parseAuthorDetail(NativeObject authorObject){
		
		// Each string field passes through getStringFromObject, so values are trimmed and an empty
		// String from the script stays empty instead of becoming null.
		AuthorBO authorBO = new AuthorBO();
		
		if (authorObject.get("remoteId") != null){
			
			authorBO.setRemoteId(getStringFromObject(authorObject.get("remoteId")));
			
		}
		if (authorObject.get("title") != null){
			
			authorBO.setTitle(getStringFromObject(authorObject.get("title")));
		}
		if (authorObject.get("imageUrl") != null) {
			
			authorBO.setImageUrl(getStringFromObject(authorObject.get("imageUrl")));
		}
		if (authorObject.get("storiesWrittenCount") != null) {
			
			String storiesWrittenCount =   authorObject.get("storiesWrittenCount").toString();
			// The count text loses its first and last characters before parsing, so "(12)" becomes
			// "12" and then 12. Text that is not a whole number after that cut makes
			// Integer.parseInt throw NumberFormatException.
			authorBO.setStoriesWrittenCount(Integer.parseInt(getStringFromObject(storiesWrittenCount.substring(1, storiesWrittenCount.length() - 1))));
		}
		
		return authorBO;
	}
	
	/**
	 * Receieve story details holding the chapter titles and parse them to a list of chapterbo
	 * @param storyDetails
	 * @param storyID
	 * @return
	 */
	private ArrayList<ChapterBO> parseChaptersInfo(NativeObject storyDetails, String storyID){
		
		// The story object must carry a "chapterTitles" array; in each entry, "value" becomes the
		// chapter id and "description" the chapter title, and every chapter is stamped with the
		// given story id.
		NativeArray chapterList = (NativeArray) storyDetails.get("chapterTitles");
		
		ArrayList<ChapterBO> chapters = new ArrayList<ChapterBO>();
		
		for (int i = 0 ; i < chapterList.size() ; i++) {
			NativeObject chapterObject = (NativeObject) chapterList.get(i);
			
			ChapterBO chapterbo = new ChapterBO();
			
			chapterbo.setChapterId(chapterObject.get("value").toString());
			chapterbo.setChapterTitle(chapterObject.get("description").toString());
			chapterbo.setStoryId(storyID);
			
			chapters.add(chapterbo);
		}
		
		return chapters;
	}
	
	private boolean isCrossover(String storyDetail){
		
		boolean isCrossOver = false;
		
		if (storyDetail!= null && !storyDetail.isEmpty()) {
			
			// Only the first hyphen-separated piece is tested. "Crossover - X & Y - Rated: T"
			// gives "Crossover ", which trims to a match, while "Naruto - Rated: T" does not. The
			// length check covers text made only of hyphens, for which split returns an empty
			// array.
			String[] detailsArray = storyDetail.split("-");
			if (detailsArray.length>0) {
				if (detailsArray[0].trim().equals("Crossover")) {
					isCrossOver = true;
				}
			}
			
			
		}
		
		return isCrossOver;
	    	
	}
	
	
	private String getStringFromObject(Object object){
		
		String text = "";
		
		// Null and the empty String both map to "", so callers always get a non-null, trimmed
		// String; any other object is converted with toString before trimming.
		if (object != null && !object.equals("")) {
			text = object.toString().trim();
		}
		
		return text;
	}
	

	/**
	 * Receieve the story detail page and parse it to storybo
	 * @param context
	 * @param storyDetailpageHTML
	 * @return
	 * @throws NoSuchMethodException 
	 */
	public StoryBO parseStoryDetails(Context context,String storyDetailpageHTML) throws NoSuchMethodException {
		
		// Calls the script function "parseStoryDetails" with the page HTML as its only argument;
		// NoSuchMethodException from JSManager.call passes straight to the caller.
		NativeObject parseObject = (NativeObject) JSManager.call(context,"parseStoryDetails", new Object[]{storyDetailpageHTML});
		
		StoryBO storyBO = new StoryBO();
		
		// Fields are filled only when the script found a non-empty storyID; otherwise the returned
		// StoryBO is the blank one built above.
		if ((parseObject.get("storyID") != null) && (!parseObject.get("storyID").toString().isEmpty())) {
			storyBO.setStoryId(getStringFromObject(parseObject.get("storyID")));
			storyBO.setDetails(getStringFromObject(parseObject.get("details")));
			
			// Same marker removal as in the list parser, but details here have already been
			// trimmed by getStringFromObject, and an empty details value would fail at charAt(0).
			if ((storyBO.getDetails().charAt(0)+"").equals("￼")){
				storyBO.setDetails(storyBO.getDetails().substring(2));
			}
			
			storyBO.setTitle(getStringFromObject(parseObject.get("title")));
			storyBO.setSummary(getStringFromObject(parseObject.get("summary")));
			storyBO.setCoverURL(getStringFromObject(parseObject.get("coverUrl")));
			storyBO.setAuthorBO(parseAuthorDetail((NativeObject) parseObject.get("author")));
			storyBO.setChaptersInfo(parseChaptersInfo(parseObject, storyBO.getStoryId()));
			// Unlike the list parser, which reads an "isCrossover" key, crossover here is worked
			// out from the text of the details line.
			storyBO.setCrossover(isCrossover(storyBO.getDetails()));
			storyBO.setAuthorId(storyBO.getAuthorBO().getRemoteId());
			
		}
		
		return storyBO;
	}
	
	/**
	 * Recieve community list from parserresult to a format that is dealt with by the application
	 * (CommunityBO)
	 * @param communityList
	 * @return
	 */
	public ArrayList<CommunityBO> parseCommunityListFromParserResult(NativeArray communityList){
		
		ArrayList<CommunityBO> result = new ArrayList<CommunityBO>();
		
		// Null entries are skipped, as in the story list.
		for (int i =0 ; i< communityList.size(); i++){
			NativeObject communityObject = (NativeObject) communityList.get(i);
			
			if (communityObject != null) {
				
				CommunityBO communityBO = new CommunityBO();
				
				if (communityObject.get("title") != null){
					
					String title = communityObject.get("title").toString();
					
					// Only the single marker character is dropped from community titles, unlike
					// story details, where two characters go; the title is expected to be
					// non-empty.
					if (title.charAt(0) == '￼'){
						communityBO.setTitle(title.toString().substring(1));
					}else {
						communityBO.setTitle(title.toString());
					}
				}
				if (communityObject.get("description") != null) {
					communityBO.setDescription(communityObject.get("description").toString());
				}
				if (communityObject.get("communityID") != null) {
					communityBO.setCommunityID(communityObject.get("communityID").toString());
				}else if (communityObject.get("id") != null) {
					communityBO.setCommunityID(communityObject.get("id").toString());
				}
				if (communityObject.get("url") != null) {
					communityBO.setUrl(communityObject.get("url").toString());
				}
				if (communityObject.get("language") != null) {
					communityBO.setLanguage(communityObject.get("language").toString());
				}
				if (communityObject.get("staff") != null) {
					communityBO.setStaff(communityObject.get("staff").toString());
				}
				// "archive" is preferred and "stories" is the fallback for the same field.
				if (communityObject.get("archive") != null) {
					communityBO.setArchive(communityObject.get("archive").toString());
				}else if (communityObject.get("stories") != null) {
					communityBO.setArchive(communityObject.get("stories").toString());
				}
				
				if (communityObject.get("subscribers") != null) {
					communityBO.setSubscribers(communityObject.get("subscribers").toString());
				}
					
				if (communityObject.get("since") != null) {
					communityBO.setSince(communityObject.get("since").toString());
				}
				if (communityObject.get("founder") != null) {
					communityBO.setFounder(communityObject.get("founder").toString());
				}
				if (communityObject.get("followers") != null) {
					
					String followersText =  communityObject.get("followers").toString();
					
					// "followers - Staff: n" carries both values
					if (followersText.split("-").length>1) {
						// With "1,234 - Staff: 5" the first part "1,234 " becomes followers, and
						// the second, with "Staff:" removed and trimmed, becomes staff "5". This
						// replaces any staff value set from the "staff" key above, and parts after
						// the second are ignored.
						String[] followersParts = followersText.split("-");
						
						communityBO.setFollowers(followersParts[0]);
						communityBO.setStaff(followersParts[1].replace("Staff:", "").toString().trim());
						
					}else {
						communityBO.setFollowers(followersText.trim());
					}
					// Whenever followers exist, the founder is read again from the "founder" key,
					// so that key is expected alongside "followers".
					communityBO.setFounder(communityObject.get("founder").toString());
					
				}
				
				// These defaults run after every key has been read, so "English" is used only when
				// no language value came through.
				if (communityBO.getLanguage().isEmpty()){
					communityBO.setLanguage("English");
				}
				
				// The subscribers fallback copies followers, so it has to stay after the followers
				// parsing above.
				if (communityBO.getSubscribers().isEmpty()) {
					communityBO.setSubscribers(communityBO.getFollowers());
				}
				
				result.add(communityBO);
			}
		}
		
		return result;
	}
	
	/**
	 * Recieve category list from parserresult to a format that is dealt with by the application
	 * (CategoryBO)
	 * @param categoriesList
	 * @return
	 */
	public ArrayList<CategoryBO> parseStoryCategoriesList(NativeArray categoriesList) {

		// A category is kept only when it has a non-empty url, which makes "url" the one required
		// key; title and count may be missing.
		ArrayList<CategoryBO> result = new ArrayList<CategoryBO>();
		
		for (int i =0 ; i< categoriesList.size(); i++){
			NativeObject categoryObject = (NativeObject) categoriesList.get(i);
			
			if (categoryObject != null) {
				
				CategoryBO categoryBO = new CategoryBO();
				
				if (categoryObject.get("title") != null){	
					categoryBO.setCategoryTitle(categoryObject.get("title").toString());
				}
				if (categoryObject.get("count") != null) {

					categoryBO.setStoriesCount(categoryObject.get("count").toString());
				}
				if (categoryObject.get("url") != null) {
					
					categoryBO.setCategoryURL(categoryObject.get("url").toString());
				}
				
				if ((categoryBO.getCategoryURL() != null) && (!categoryBO.getCategoryURL().isEmpty())){
					result.add(categoryBO);
				}
				
					
			}
		}
		
		return result;
	}
	
	/**
	 * Every non-null review entry is kept, and any missing key leaves that ReviewBO field unset.
	 */
	public ArrayList<ReviewBO> parseStoryReviews(NativeArray reviewList) {

		ArrayList<ReviewBO> result = new ArrayList<ReviewBO>();
		
		for (int i =0 ; i< reviewList.size(); i++){
			NativeObject reviewObject = (NativeObject) reviewList.get(i);
			
			if (reviewObject != null) {
				
				ReviewBO reviewBO = new ReviewBO();
				
				if (reviewObject.get("storyId") != null){	
					reviewBO.setStoryId((reviewObject.get("storyId").toString()));
				}
				if (reviewObject.get("authorName") != null) {

					reviewBO.setAuthorName(reviewObject.get("authorName").toString());
				}
				if (reviewObject.get("date") != null) {
					
					reviewBO.setDate(reviewObject.get("date").toString());
				}
				if (reviewObject.get("chapter") != null) {
					
					reviewBO.setChapter(reviewObject.get("chapter").toString());
				}
				
				if (reviewObject.get("imageUrl") != null) {
					
					reviewBO.setImageUrl(reviewObject.get("imageUrl").toString());
				}
				
				if (reviewObject.get("message") != null) {
					// Only the exact form "<br />" becomes a space; other break spellings such as
					// "<br>" stay in the message.
					reviewBO.setMessage(reviewObject.get("message").toString().replace("<br />", " "));	
				}
				
				result.add(reviewBO);
			}
		}
		
		return result;
	}
	
	/**
	 * Reads only the first element of the array. Each key is expected to hold a String[] whose
	 * first item is the markup of one filter control, which _extractFilterJavascript turns into
	 * options through the script. Script keys are renamed for the app, for example timerange to
	 * "time-range", genre1 to "genre", char1 to "characterA" and worldA to "world(A)".
	 */
	public FilterDTO parseFiltersForCategory(Context context,NativeArray filterNativeArray) throws NoSuchMethodException {

		FilterDTO filterForCategory = new FilterDTO();
		
		NativeObject filtersObject = (NativeObject) filterNativeArray.get(0);
		
				String[] sort =   (String[]) filtersObject.get("sort");
				
				if (sort.length>0) {
					filterForCategory.addFilter("sort", _extractFilterJavascript(context, sort[0]));
				}
				
				String[] timerange =   (String[]) filtersObject.get("timerange");
				
				if (timerange.length>0) {
					filterForCategory.addFilter("time-range", _extractFilterJavascript(context, timerange[0]));
				}
				
				String[] rating =   (String[]) filtersObject.get("rating");
				
				if (rating.length>0) {
					ArrayList<FilterBO> listRatings =_extractFilterJavascript(context, rating[0]); 
					
					// The second rating option is removed when its description is "(? Ratings
					// Guide)", ignoring case, so the rating list must hold at least two options
					// for get(1) to work.
					if (listRatings.get(1).getDescription().equalsIgnoreCase("(? Ratings Guide)")){
						listRatings.remove(1);
					}

					filterForCategory.addFilter("rating", listRatings);
				}
				
				String[] genre =   (String[]) filtersObject.get("genre1");
				
				if (genre.length>0) {
					filterForCategory.addFilter("genre", _extractFilterJavascript(context, genre[0]));
				}
				
				String[] genre2 =   (String[]) filtersObject.get("genre2");
				
				if (genre2.length>0) {
					filterForCategory.addFilter("genre(B)", _extractFilterJavascript(context, genre2[0]));
				}
				
				String[] language =   (String[]) filtersObject.get("language");

				if (language.length>0) {
					ArrayList<FilterBO> listFilter = _extractFilterJavascript(context, language[0]);
				
					// A first language option labelled "language" is renamed "All", so that option
					// reads as a choice instead of a heading.
					if (listFilter.get(0).getDescription().equalsIgnoreCase("language")) {
						listFilter.get(0).setDescription("All");
					}
					
					filterForCategory.addFilter("language", listFilter);		
				}
				
				String[] length =   (String[]) filtersObject.get("length");
				
				if (length.length>0) {
					filterForCategory.addFilter("length", _extractFilterJavascript(context, length[0]));
				}
				
				String[] status =   (String[]) filtersObject.get("status");
				
				if (status.length>0) {
					filterForCategory.addFilter("status", _extractFilterJavascript(context, status[0]));
				}
				
				String[] char1 =   (String[]) filtersObject.get("char1");
				
				if (char1.length>0) {
					filterForCategory.addFilter("characterA", _extractFilterJavascript(context, char1[0]));
				}
				
				String[] char2 =   (String[]) filtersObject.get("char2");
				
				if (char2.length>0) {
					filterForCategory.addFilter("characterB", _extractFilterJavascript(context, char2[0]));
				}
				
				String[] char3 =   (String[]) filtersObject.get("char3");
				
				if (char3.length>0) {
					filterForCategory.addFilter("characterC", _extractFilterJavascript(context, char3[0]));
				}
				
				String[] char4 =   (String[]) filtersObject.get("char4");
				
				if (char4.length>0) {
					filterForCategory.addFilter("characterD", _extractFilterJavascript(context, char4[0]));
				}
				
				
				String[] worldA =   (String[]) filtersObject.get("worldA");
			
				if (worldA.length>0) {
					filterForCategory.addFilter("world(A)", _extractFilterJavascript(context, worldA[0]));
				}
				
				String[] worldB =   (String[]) filtersObject.get("worldB");
				
				if (worldB.length>0) {
					filterForCategory.addFilter("world(B)", _extractFilterJavascript(context, worldB[0]));
				}
				
		return filterForCategory;
	}
	
	/**
	 * Same shape as parseFiltersForCategory, but only sort, time range, rating, genre, length,
	 * status and language are read, and the language options keep their labels as they come.
	 */
	public FilterDTO parseFiltersForCommunityStories(Context context,NativeArray filterNativeArray) throws NoSuchMethodException {

		FilterDTO filterForCategory = new FilterDTO();
		
		NativeObject filtersObject = (NativeObject) filterNativeArray.get(0);
		
				String[] sort =   (String[]) filtersObject.get("sort");
				
				if (sort.length>0) {
					filterForCategory.addFilter("sort", _extractFilterJavascript(context,sort[0]));
				}
				
				String[] timerange =   (String[]) filtersObject.get("timerange");
				
				if (timerange.length>0) {
					filterForCategory.addFilter("time-range", _extractFilterJavascript(context, timerange[0]));
				}
				
				String[] rating =   (String[]) filtersObject.get("rating");
				
				if (rating.length>0) {
					ArrayList<FilterBO> listRatings =_extractFilterJavascript(context, rating[0]); 
					
					// Same "(? Ratings Guide)" removal as for categories, with the same need for
					// at least two rating options.
					if (listRatings.get(1).getDescription().equalsIgnoreCase("(? Ratings Guide)")){
						listRatings.remove(1);
					}
					
					filterForCategory.addFilter("rating", listRatings);
				}
				
				String[] genre =   (String[]) filtersObject.get("genre1");
				
				if (genre.length>0) {
					filterForCategory.addFilter("genre", _extractFilterJavascript(context, genre[0]));
				}
				
				String[] length =   (String[]) filtersObject.get("length");
				
				if (length.length>0) {
					filterForCategory.addFilter("length", _extractFilterJavascript(context, length[0]));
				}
				
				String[] status =   (String[]) filtersObject.get("status");
				
				if (status.length>0) {
					filterForCategory.addFilter("status", _extractFilterJavascript(context, status[0]));
				}
				
				String[] language =   (String[]) filtersObject.get("language");
				
				if (language.length>0) {
					filterForCategory.addFilter("language", _extractFilterJavascript(context, language[0]));
				}
				
		return filterForCategory;
	}
	
	
	/**
	 * Recieve filter list), parse it to a format that is dealt with by the application
	 * (Arraylist<FilterBO>) and return them in user selectable filterdto
	 * @param context 
	 * 
	 * @param filterObject
	 * @return
	 * @throws NoSuchMethodException 
	 */
	public FilterDTO parseFiltersForSearch(Context context,NativeObject filterObject,FilterDTO listFiltersFromSearchPage) throws NoSuchMethodException{
		
				// Adds to the FilterDTO passed in and returns that same instance. Each script key
				// is expected to hold a NativeArray of option objects that is already extracted,
				// and is added under a capitalised name only when it is present and non-empty.
				NativeArray subCategory = (NativeArray) filterObject.get("SubCategory");
				
				ArrayList<FilterBO>  listSort = new ArrayList<FilterBO>();
				
				// Sort always gets exactly one fixed option, "Relevance" with value "0", whatever
				// the script returned.
				listSort.add(new FilterBO("Relevance", "0"));
				
				listFiltersFromSearchPage.addFilter("Sort", listSort);
				
				if (subCategory != null && (subCategory.size()>0)) {
					listFiltersFromSearchPage.addFilter("Subcategory", _extractFilterJavascript(subCategory));
				}
				
				NativeArray language = (NativeArray) filterObject.get("language");
				
				if (language != null && (language.size()>0)) {
					
					listFiltersFromSearchPage.addFilter("Language", _extractFilterJavascript(language));
				}
				
				NativeArray genre = (NativeArray) filterObject.get("genre");
				
				if (genre != null && (genre.size()>0)) {
					listFiltersFromSearchPage.addFilter("Genre", _extractFilterJavascript(genre));
				}
				
				NativeArray status = (NativeArray) filterObject.get("status");
				
				if (status != null && (status.size()>0)) {
					listFiltersFromSearchPage.addFilter("Status", _extractFilterJavascript(status));
				}
				
				NativeArray words = (NativeArray) filterObject.get("words");
				
				if (words != null && (words.size()>0)) {
					listFiltersFromSearchPage.addFilter("Words", _extractFilterJavascript(words));
				}
				
				
				NativeArray rating = (NativeArray) filterObject.get("rating");
				
				if (rating != null && (rating.size()>0)) {
					listFiltersFromSearchPage.addFilter("Rating", _extractFilterJavascript(rating));
				}
				
				
				
				NativeArray character = (NativeArray) filterObject.get("character");
				
				if (character != null && (character.size()>0)) {
					listFiltersFromSearchPage.addFilter("Character", _extractFilterJavascript(character));
				}
				
		return listFiltersFromSearchPage;
	}
	
	/**
	 * Recieve filter markup, extract its options via js and parse them to a format that is dealt with by the application
	 * (Arraylist<FilterBO>)
	 * @param filterMarkup
	 * @return
	 * @throws NoSuchMethodException 
	 */
	private ArrayList<FilterBO> _extractFilterJavascript(Context activityContext, String filterMarkup) throws NoSuchMethodException {
		
		ArrayList<FilterBO>  filterOptionList = new ArrayList<FilterBO>();
		
		NativeArray filterOptionArray ;
		
			// Calls the script function "extractJSFilter" with the markup and expects an array of
			// objects, each with "value" and "description" keys.
			filterOptionArray = (NativeArray) JSManager.call(activityContext,"extractJSFilter", new Object[]{filterMarkup});

		for(int i = 0; i< filterOptionArray.size(); i++) {
			NativeObject filterOption = (NativeObject) filterOptionArray.get(i);
			
			FilterBO filterOptionBO = new FilterBO();
			filterOptionBO.setValue(filterOption.get("value").toString());
			filterOptionBO.setDescription(filterOption.get("description").toString());
			
			
			// Options whose trimmed description is exactly "-" are dropped, so a separator entry
			// such as " - " never reaches the filter lists.
			if(!filterOptionBO.getDescription().trim().equals("-"))
				filterOptionList.add(filterOptionBO);
		}
		
		
		return filterOptionList;
	}
	
	/**
	 * Recieve filter array from js, parse it to a format that is dealt with by the application
	 * (Arraylist<FilterBO>)
	 * @param filterOptionArray
	 * @return
	 * @throws NoSuchMethodException 
	 */
	private ArrayList<FilterBO> _extractFilterJavascript(NativeArray filterOptionArray) throws NoSuchMethodException {
		
		// Overload for arrays the script has already extracted; it keeps every option, including
		// "-" entries. Java picks this one or the markup version by the argument type.
		ArrayList<FilterBO>  filterOptionList = new ArrayList<FilterBO>();
		
		for(int i = 0; i< filterOptionArray.size(); i++) {
			NativeObject filterOption = (NativeObject) filterOptionArray.get(i);
			
			FilterBO filterOptionBO = new FilterBO();
			filterOptionBO.setValue(filterOption.get("value").toString());
			filterOptionBO.setDescription(filterOption.get("description").toString());
			
			
				filterOptionList.add(filterOptionBO);
		}
		
		
		return filterOptionList;
	}
	
	/**
	 * Recieve chapter page html, parse it via js and format it to a string representing chapter
	 * @param context
	 * @param story
	 * @param chapterPageHtml
	 * @param chapterNumber
	 * @return
	 * @throws NoSuchMethodException 
	 */
	public String parseChapterForStory(Context context,StoryBO story,String chapterPageHtml,int chapterNumber) throws NoSuchMethodException {
		
		String chapterTitle = "";
		
		// chapterNumber is 1-based. Chapter 3 reads chaptersInfo index 2. When the chapter list is
		// missing or too short, the title falls back to "Chapter 3".
		if (story.getChaptersInfo() != null && story.getChaptersInfo().size() >= chapterNumber){
			
			// chapterNumber is used as a 1-based index into the chapter list, so chapter 1 reads
			// element 0.
			chapterTitle = story.getChaptersInfo().get(chapterNumber-1).getChapterTitle();
			
		}else {
			chapterTitle = "Chapter "+ chapterNumber;
		}
		
		String chapterFinal ="";
		
		
		if (story != null) {
			
			FFFileReader fileReader = new FFFileReader();
			
			// The script result is unwrapped to a String[], in which index 1 holds the chapter
			// content; index 0 is not read here.
			NativeJavaArray chapterDetailArray = (NativeJavaArray) JSManager.call(context,"parseChapterForStory", new Object[]{chapterPageHtml});
			
			String[] chapterArray = (String[]) chapterDetailArray.unwrap();
			
			// Both templates are read from assets on every call, whether chapter 1 or a later
			// chapter is asked for.
			String firstHTML = fileReader.readFileFromAssets(context, "html/firstChapter.html");
			
			String nextHTML = fileReader.readFileFromAssets(context, "html/chapter.html");
			
			// With fewer than two entries from the script, the method returns "" instead of a
			// page.
			if (chapterArray != null && chapterArray.length >=2  ) {
				
				String chapterContent = chapterArray[1];
			
				if (chapterNumber == 1){
					
					// The first-chapter template is filled in this order: story title, author
					// name, chapter title, content; its format placeholders must match these four
					// arguments.
					chapterFinal = String.format(firstHTML,story.getTitle(),story.getAuthorBO().getTitle(),chapterTitle,chapterContent); 
					
				} else {
					// Later chapters use the shorter template with two arguments: chapter title
					// and content.
					chapterFinal = String.format(nextHTML,chapterTitle,chapterContent);
				}
				
				
			}
			
			return chapterFinal;
			
		}else {
			return "";
		}
	}

		
	/**
	 * Recieve author search parser result(javascriptresult) and parse it to a list of authorbo
	 * @param authorArray
	 * @return
	 */
	public ArrayList<AuthorBO> parseSearchAuthorList(NativeArray authorArray){
		
		ArrayList<AuthorBO> list = new ArrayList<AuthorBO>();
		
		// Unlike the story and community lists, entries here are not checked for null before their
		// keys are read.
		for (int i = 0; i < authorArray.size(); i++) {
			
			NativeObject authorObject = (NativeObject) authorArray.get(i);
			AuthorBO authorBO = new AuthorBO();
			
			if (authorObject.get("title") != null) {
			
				authorBO.setTitle(authorObject.get("title").toString());
				
			}if (authorObject.get("remoteId") != null) {
			
				authorBO.setRemoteId(authorObject.get("remoteId").toString());
				
			}if (authorObject.get("imageUrl") != null) {
			
				authorBO.setImageUrl(authorObject.get("imageUrl").toString());
				
			}if (authorObject.get("storiesWrittenCount") != null) {
				
				String storyWrittenCount = authorObject.get("storiesWrittenCount").toString();
				
				// the count may come wrapped in parentheses
				if (storyWrittenCount.startsWith("(")) {
					// All parentheses are removed, so "(7)" becomes "7" and then 7, while a plain
					// "7" is parsed unchanged; the private parseAuthorDetail, by contrast, cuts
					// the outer characters every time.
					storyWrittenCount = storyWrittenCount.replace("(", "").replace(")", "");
				}
			
				authorBO.setStoriesWrittenCount(Integer.parseInt(storyWrittenCount));
				
			}
			list.add(authorBO);
			
			
		}
		
		return list;
	}
	
	/**
	 * Recieve author profile parser result and parse it to authorbo
	 * @param authorObject
	 * @return
	 */
	public AuthorBO parseAuthorDetails(NativeObject authorObject) {
		Log.i("temp", "temp");
		AuthorBO authorBO = new AuthorBO();
		
		if (authorObject != null) {
			
			// Every field read from here to the brace just before the return sits inside this
			// remoteId check, so a profile without remoteId comes back as an AuthorBO with nothing
			// set.
			if (authorObject.get("remoteId") != null) {
				
				authorBO.setRemoteId(authorObject.get("remoteId").toString());
			
			if (authorObject.get("title") != null) {
				
				authorBO.setTitle(authorObject.get("title").toString());
			}
			if (authorObject.get("details") != null) {
				
				authorBO.setAuthorDetails(authorObject.get("details").toString());
			}
			if (authorObject.get("countryURL") != null) {
				
				authorBO.setCountryURL(authorObject.get("countryURL").toString());
			}
			if (authorObject.get("country") != null) {
				
				authorBO.setCountry(authorObject.get("country").toString());
			}
			if (authorObject.get("bio") != null) {
				
				authorBO.setAutoBioGraphy(authorObject.get("bio").toString());
			}
			if (authorObject.get("imgURL") != null) {
				
				authorBO.setImageUrl(authorObject.get("imgURL").toString());
			}
			
			
			if (authorObject.get("writtenStories") != null) {
				
				// Written stories go through the story-list parser, and the stories-written count
				// is then taken from the list size: three parsed stories give a count of 3,
				// whatever the page showed.
				ArrayList<StoryBO> listWritten = parseStoryListFromParserResult((NativeArray) authorObject.get("writtenStories"));
				
				authorBO.setListStoriesWritten(listWritten);
				authorBO.setStoriesWrittenCount(authorBO.getListStoriesWritten().size());
			}
			
			if (authorObject.get("joinedUtime") != null) {
				
				String temp = authorObject.get("joinedUtime").toString();
				authorBO.setJoiningDate(CodeUtils.parseDate(temp));
			}
			if (authorObject.get("updateUtime") != null) {
				
				String temp = authorObject.get("updateUtime").toString();
				authorBO.setUpdateDate(CodeUtils.parseDate(temp));
			}
			
			if (authorObject.get("favstories") != null) {
				
				ArrayList<StoryBO> listFavStories = parseStoryListFromParserResult((NativeArray) authorObject.get("favstories"));
				authorBO.setListFavoriteStories(listFavStories);
			}
			if (authorObject.get("favauthors") != null) {
				
				// Favourite authors go through parseAuthorDetail, so each of their counts has to
				// arrive wrapped in one character on each side.
				authorBO.setListFavoriteAuthors(parseAuthorList((NativeArray) authorObject.get("favauthors")));
			}
			// Runs last so that each written story points at this fully filled AuthorBO, replacing
			// the author object built from the story's own "author" key.
			setAuthorForStory(authorBO.getListStoriesWritten(), authorBO);
		}
	}
		
		return authorBO;
	}
	
	/**
	 * Entries are passed straight to parseAuthorDetail, so a null entry in the array is not
	 * skipped here.
	 */
	private ArrayList<AuthorBO> parseAuthorList(NativeArray authorArray) {
		
		ArrayList<AuthorBO> authorList = new ArrayList<AuthorBO>();
		
		for(int i=0;i<authorArray.size();i++){
			NativeObject obj = (NativeObject) authorArray.get(i);
			authorList.add(parseAuthorDetail(obj));
		}
		
		return authorList;
	}
	
	private ArrayList<StoryBO> setAuthorForStory(
			ArrayList<StoryBO> listStoriesWritten, AuthorBO authorBO) {
		
		// A null list is accepted and returned as is; otherwise the same list comes back with its
		// stories changed in place.
		if (listStoriesWritten!= null) {
			for(StoryBO story:listStoriesWritten){
				story.setAuthorBO(authorBO);
			}
		}
		return listStoriesWritten;
	}
}
