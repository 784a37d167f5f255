/* ServerBusiness.js: fetches the site's pages through httpClient (a NetworkBL) and hands them to Parser.js.
   Every address is built from FAN_FIC_BASE_URL. Lines are joined with no separator when loaded. */

/* The page at url, as httpClient returns it (a wrapped Java string). */
function executeHTTPRequest(url) {
  return httpClient.executeHTTPRequest(url, "GET", null, null, null);
}

/* The page at a path under the site's base, as a script string ("" on failure). */
function sbFetch(path, cookies) {
  var page = httpClient.executeHTTPRequest(FAN_FIC_BASE_URL + ffStr(path).replace(/^\/+/, ""), "GET", null, cookies || null, null);
  return ffStr(page);
}

/* A value of the Java filter map (or of a script object); "" when absent. */
function sbMapValue(map, key) {
  if (map == null) {
    return "";
  }
  return ffStr(map.get ? map.get(key) : map[key]);
}

/* path with the [name, value] pairs as its query; empty and "0" values are left out. */
function sbUrl(path, pairs) {
  var query = "";
  for (var i = 0; i < pairs.length; i++) {
    var value = ffStr(pairs[i][1]);
    if (value != "" && value != "0") {
      query += (query == "" ? "?" : "&") + pairs[i][0] + "=" + encodeURIComponent(value);
    }
  }
  return ffStr(path).replace(/^\/+/, "") + query;
}

/* The list filters of a story list (FilterDTO keys to the page's parameters), then the page. */
function sbStoryListUrl(url, page, map) {
  var keys = [["sort", "srt"], ["time-range", "t"], ["rating", "r"], ["genre", "g1"], ["genre(B)", "g2"], ["language", "lan"],
    ["length", "len"], ["status", "s"], ["characterA", "c1"], ["characterB", "c2"], ["characterC", "c3"], ["characterD", "c4"],
    ["world(A)", "v1"], ["world(B)", "v2"]];
  var pairs = [];
  for (var i = 0; i < keys.length; i++) {
    pairs.push([keys[i][1], sbMapValue(map, keys[i][0])]);
  }
  pairs.push(["p", page]);
  return sbUrl(url, pairs);
}

/* Just In: type (0 all, 1-4), category (a type's search id), language. */
function downloadJustInStories(type, category, language) {
  return parseStoryListItems(sbFetch(sbUrl("j/", [["t", type], ["c", category], ["l", language]])));
}

/* Categories of a slug: type "story", "crossovers" or "communities". */
function downloadStoryCategoriesList(type, category) {
  var kind = ffStr(type);
  var slug = ffStr(category).replace(/^\/+|\/+$/g, "");
  if (kind == "communities") {
    return parseCategoryItems(sbFetch("communities/" + slug + "/"), true);
  }
  if (kind == "crossovers") {
    return parseCategoryItems(sbFetch("crossovers/" + slug + "/"), false);
  }
  return parseCategoryItems(sbFetch(slug + "/"), false);
}

function downloadCrossoverListForCategory(categoryUrl) {
  return parseCategoryItems(sbFetch(categoryUrl), false);
}

function downloadStoryListForCategory(url, page, map) {
  return parseStoryListItems(sbFetch(sbStoryListUrl(url, page, map)));
}

function downloadFiltersForCategory(url, kind) {
  return parseFilterSelects(sbFetch(url));
}

/* url is "community/<name>/<id>/" (a community's stories) or "communities/<category>/" (a community list). */
function downloadFiltersForCommunity(url) {
  return parseFilterSelects(sbFetch(url));
}

function downloadCommunityStories(url, page, map) {
  return parseStoryListItems(sbFetch(sbStoryListUrl(url, page, map)));
}

/* Communities of a category url ("<Name>/<id>", or "general"), sorted and filtered by the list's first two filters. */
function downloadCommunityListForCategory(categoryUrl, page, sort, language) {
  var name = ffStr(categoryUrl).replace(/^\/+|\/+$/g, "");
  var path = name == "general" ? "communities/general/0/" : "communities/" + name + "/";
  return parseCommunityItems(sbFetch(sbUrl(path, [["srt", sort], ["lan", language], ["p", page]])));
}

/* Search: {html: the results page, list: stories, communities or authors by type}. */
function search(text, type, category, match, unused, page, map) {
  var kind = ffStr(type);
  var pairs = [["q", text], ["type", kind], ["cat", category], ["match", match]];
  var keys = [["Sort", "srt"], ["Subcategory", "sub"], ["Language", "lan"], ["Genre", "g1"], ["Genre2", "g2"], ["Status", "s"],
    ["Words", "w"], ["Rating", "r"], ["Character", "c1"], ["Character2", "c2"], ["Character3", "c3"], ["Character4", "c4"]];
  for (var i = 0; i < keys.length; i++) {
    pairs.push([keys[i][1], sbMapValue(map, keys[i][0])]);
  }
  pairs.push(["p", ffStr(page)]);
  var html = sbFetch(sbUrl("search/", pairs));
  var list = [];
  if (kind == "story") {
    list = parseStoryListItems(html);
  } else if (kind == "community") {
    list = parseCommunityItems(html);
  } else if (kind == "author") {
    list = parseAuthorItems(html);
  }
  return {html: html, list: list};
}

/* Account: cookies is the browser's cookie string of the signed-in member, forwarded with every request. */
function manageLoginDetail(cookies) {
  return parseAccountPage(sbFetch("m/acct.php", cookies));
}

/* Ends the session; the page the site answers, wrapped (the Java caller ignores it). */
function logoutCurrentUser(cookies) {
  return httpClient.executeHTTPRequest(FAN_FIC_BASE_URL + "m/logout.php", "GET", null, cookies || null, null);
}

function downloadLoginPageHtml() {
  return String(sbFetch("m/login.php"));
}

function downloadUserFavoriteStoriesList(cookies) {
  return parseStoryListItems(sbFetch("m/lists/fav-stories/", cookies));
}

function downloadUserFollowedStoriesList(cookies) {
  return parseStoryListItems(sbFetch("m/lists/follow-stories/", cookies));
}

function downloadUserFavoriteAuthorsList(cookies) {
  return parseAuthorItems(sbFetch("m/lists/fav-authors/", cookies));
}

function downloadUserFollowedAuthorsList(cookies) {
  return parseAuthorItems(sbFetch("m/lists/follow-authors/", cookies));
}

function downloadUserFollowedCommunitiesList(cookies) {
  return parseCommunityItems(sbFetch("m/lists/follow-communities/", cookies));
}

/* Adds (mark true) or removes id in one of the account's lists: the POST's "true" or "false", wrapped. */
function sbChangeList(list, id, mark, cookies) {
  var fields = {id: ffStr(id), act: ffStr(mark) == "true" ? "add" : "remove"};
  return httpClient.executeHTTPRequest(FAN_FIC_BASE_URL + "m/lists/" + list + "/", "POST", fields, cookies || null, null);
}

function setStoryForFavorite(storyId, mark, cookies) {
  return sbChangeList("fav-stories", storyId, mark, cookies);
}

function setStoryForFollow(storyId, mark, cookies) {
  return sbChangeList("follow-stories", storyId, mark, cookies);
}

function setAuthorForFavorite(authorId, mark, cookies) {
  return sbChangeList("fav-authors", authorId, mark, cookies);
}

function setAuthorForFollow(authorId, mark, cookies) {
  return sbChangeList("follow-authors", authorId, mark, cookies);
}

function setCommunityForFollow(communityId, mark, cookies) {
  return sbChangeList("follow-communities", communityId, mark, cookies);
}

function downloadAuthorDetails(remoteId) {
  return parseAuthorProfile(sbFetch("u/" + ffStr(remoteId) + "/"));
}

/* Reviews: all of a story's reviews, page after page (the chapter count is not needed). */
function downloadReviewForStory(storyId, totalChapters) {
  var list = [];
  for (var page = 1; page <= 200; page++) {
    var url = FAN_FIC_BASE_URL + "r/" + ffStr(storyId) + "/" + (page > 1 ? "?p=" + page : "");
    var html = ffStr(httpClient.executeHTTPRequestForStoryReview(url, "GET", null, null, null));
    var items = parseReviewItems(html, storyId);
    list = list.concat(items);
    if (items.length == 0 || html.indexOf("Next &#187;</a>") < 0) {
      break;
    }
  }
  return list;
}

/* A chapter number as given, "1" when none. */
function sbChapter(chapterNum) {
  var chapter = ffTrim(ffStr(chapterNum));
  return chapter == "" ? "1" : chapter;
}

/* The story-text id of a chapter, wrapped. */
function loadStoryTextId(storyId, chapterNum) {
  return new java.lang.String(parseStoryTextId(sbFetch("s/" + ffStr(storyId) + "/" + sbChapter(chapterNum) + "/")));
}

/* Posts a review of a chapter: the site's JSON answer, wrapped; its error_msg is "" on success. */
function postReviewForStoryId(storyId, storyTextId, chapterNum, review, cookies) {
  var chapter = sbChapter(chapterNum);
  var fields = {storyid: ffStr(storyId), storytextid: ffStr(storyTextId), chapter: chapter, review: ffStr(review)};
  var reply = ffStr(httpClient.executeHTTPPostForHtml(FAN_FIC_BASE_URL + "m/review.php", fields, cookies || null,
    FAN_FIC_BASE_URL + "s/" + ffStr(storyId) + "/" + chapter + "/"));
  if (reply.indexOf("\"error_msg\"") < 0) {
    reply = "{\"error_msg\":\"The review could not be sent.\"}";
  }
  return new java.lang.String(reply);
}
