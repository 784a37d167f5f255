/* Parser.js: reads the site's pages into the objects the Java parser (FFParser) turns into business objects.
   The loader joins lines with no separator: no line comments, every statement ends with a semicolon.
   Host globals (regexMatch, regexCapture, stripTags) exist only when a function is called. */

/* A script string from a Java value; null gives "". */
function ffStr(value) {
  return value == null ? "" : String(value);
}

function ffTrim(text) {
  return String(text).replace(/^\s+|\s+$/g, "");
}

/* Plain text of a piece of markup, images left out, entities decoded. */
function ffText(html) {
  var markup = ffStr(html).replace(/<img[^>]*>/g, "");
  return markup == "" ? "" : ffTrim(ffStr(stripTags(markup)).replace(/\s+/g, " "));
}

/* Group 1 of the first match of pattern, or "". */
function ffFirst(source, pattern) {
  var match = regexCapture(ffStr(source), pattern);
  return match.length > 1 ? ffStr(match[1]) : "";
}

/* The value of "Label: value" in a " - " separated details line. */
function ffField(details, label) {
  return ffTrim(ffFirst(details, "(?:^| - )" + label + ": (.*?)(?: - |$)"));
}

function ffPad(number) {
  var text = ffTrim(number);
  return text.length < 2 ? "0" + text : text;
}

/* "3/4/2015" gives "03-04-15", the form the Java sorts communities by. */
function ffShortDate(date) {
  var parts = ffTrim(date).split("/");
  if (parts.length != 3) {
    return "";
  }
  return ffPad(parts[0]) + "-" + ffPad(parts[1]) + "-" + parts[2].substring(parts[2].length - 2);
}

/* Story list entries: {title, description, details, Id, coverUrl, isCrossover, author}. */
function parseStoryListItems(html) {
  var list = [];
  var items = regexMatch(ffStr(html), "<div class=\"story\">.*?</div>");
  for (var i = 0; i < items.length; i++) {
    var item = ffStr(items[i]);
    var link = regexCapture(item, "<a class=\"title\" href=\"/s/(\\d+)/[^\"]*\">(.*?)</a>");
    var title = link.length > 2 ? ffText(link[2]) : "";
    if (title == "") {
      continue;
    }
    var author = regexCapture(item, "<a class=\"author\" href=\"/u/(\\d+)/[^\"]*\">(.*?)</a>");
    var story = {
      title: "\uFFFC" + title,
      description: ffText(ffFirst(item, "<p class=\"summary\">(.*?)</p>")),
      Id: ffStr(link[1]),
      coverUrl: ffFirst(item, "<img class=\"cover\" src=\"([^\"]*)\""),
      isCrossover: "false",
      author: {remoteId: author.length > 2 ? ffStr(author[1]) : "", title: author.length > 2 ? ffText(author[2]) : ""}
    };
    var details = ffText(ffFirst(item, "<p class=\"meta\">(.*?)</p>"));
    if (details != "") {
      story.details = details;
      story.isCrossover = details.indexOf("Crossover - ") == 0 ? "true" : "false";
    }
    list.push(story);
  }
  return list;
}

/* Category entries {title, count, url}; bare urls (community categories) lose "communities/" and the slashes. */
function parseCategoryItems(html, bare) {
  var list = [];
  var match = regexCapture(ffStr(html), "<div class=\"cat\"><a href=\"([^\"]*)\">(.*?)</a> <span class=\"n\">\\((\\d+)\\)</span></div>");
  for (var i = 0; i + 3 < match.length; i += 4) {
    var url = ffStr(match[i + 1]).replace(/^\/+/, "");
    if (bare) {
      url = url.replace(/^communities\//, "").replace(/\/+$/, "");
    }
    var title = ffText(match[i + 2]);
    if (title != "" && url != "") {
      list.push({title: title, count: ffStr(match[i + 3]), url: url});
    }
  }
  return list;
}

/* Community entries {title, description, communityID, url, language, staff, archive, subscribers, since, founder, followers}. */
function parseCommunityItems(html) {
  var list = [];
  var items = regexMatch(ffStr(html), "<div class=\"community\">.*?</div>");
  for (var i = 0; i < items.length; i++) {
    var item = ffStr(items[i]);
    var link = regexCapture(item, "<a class=\"name\" href=\"/community/([^/\"]*)/(\\d+)/\">(.*?)</a>");
    var title = link.length > 3 ? ffText(link[3]) : "";
    if (title == "") {
      continue;
    }
    var details = ffText(ffFirst(item, "<p class=\"meta\">(.*?)</p>"));
    list.push({
      title: title,
      description: ffText(ffFirst(item, "<p class=\"about\">(.*?)</p>")),
      communityID: ffStr(link[2]),
      url: ffStr(link[1]),
      language: ffTrim(details.split(" - ")[0]),
      staff: ffField(details, "Staff"),
      archive: ffField(details, "Stories"),
      subscribers: ffField(details, "Followers"),
      since: ffShortDate(ffField(details, "Since")),
      founder: ffField(details, "Founder"),
      followers: ffField(details, "Followers")
    });
  }
  return list;
}

/* Author entries of the search page {title, remoteId, imageUrl, storiesWrittenCount}. */
function parseAuthorItems(html) {
  var list = [];
  var items = regexMatch(ffStr(html), "<div class=\"writer\">.*?</div>");
  for (var i = 0; i < items.length; i++) {
    var item = ffStr(items[i]);
    var link = regexCapture(item, "<a class=\"name\" href=\"/u/(\\d+)/[^\"]*\">(.*?)</a>");
    if (link.length < 3) {
      continue;
    }
    var count = ffFirst(item, "<span class=\"works\">\\((\\d+)\\)</span>");
    list.push({
      title: ffText(link[2]),
      remoteId: ffStr(link[1]),
      imageUrl: ffFirst(item, "<img class=\"avatar\" src=\"([^\"]*)\""),
      storiesWrittenCount: count == "" ? "0" : count
    });
  }
  return list;
}

/* The options of one select: [{value, description}]. */
function extractJSFilter(selectMarkup) {
  var list = [];
  var match = regexCapture(ffStr(selectMarkup), "<option value=\"([^\"]*)\"[^>]*>(.*?)</option>");
  for (var i = 0; i + 2 < match.length; i += 3) {
    list.push({value: ffStr(match[i + 1]), description: ffText(match[i + 2])});
  }
  return list;
}

/* The filter selects of a story list page, each the raw markup array of regexMatch (empty when absent), in [0]. */
function parseFilterSelects(html) {
  var page = ffStr(html);
  var names = {sort: "srt", timerange: "t", rating: "r", genre1: "g1", genre2: "g2", language: "lan", length: "len",
    status: "s", char1: "c1", char2: "c2", char3: "c3", char4: "c4", worldA: "v1", worldB: "v2"};
  var filters = {};
  for (var key in names) {
    filters[key] = regexMatch(page, "<select name=\"" + names[key] + "\".*?</select>");
  }
  return [filters];
}

/* The advanced filters of a search results page, each as a list of options. */
function parseSearchFilterForStoryList(html) {
  var page = ffStr(html);
  var names = {SubCategory: "sub", language: "lan", genre: "g1", status: "s", words: "w", rating: "r", character: "c1"};
  var filters = {};
  for (var key in names) {
    var select = regexMatch(page, "<select name=\"" + names[key] + "\".*?</select>");
    if (select.length > 0) {
      filters[key] = extractJSFilter(select[0]);
    }
  }
  return filters;
}

/* A story's page: {storyID, details, title, summary, coverUrl, author, chapterTitles}; storyID "" when the page is none. */
function parseStoryDetails(html) {
  var page = ffStr(html);
  var story = {storyID: "", details: "", title: "", summary: "", coverUrl: "", author: {}, chapterTitles: []};
  var profile = ffFirst(page, "(<div id=\"profile\".*?<p class=\"meta\">.*?</p>)");
  var id = ffFirst(profile, "<div id=\"profile\" data-storyid=\"(\\d+)\">");
  var details = ffText(ffFirst(profile, "<p class=\"meta\">(.*?)</p>")).replace(/ - id: \d+$/, "");
  if (id == "" || details == "") {
    return story;
  }
  var author = regexCapture(profile, "<a class=\"author\" href=\"/u/(\\d+)/[^\"]*\">(.*?)</a>");
  story.storyID = id;
  story.details = details;
  story.title = ffText(ffFirst(profile, "<h1 class=\"title\">(.*?)</h1>"));
  story.summary = ffText(ffFirst(profile, "<div class=\"summary\">(.*?)</div>"));
  story.coverUrl = ffFirst(profile, "<img class=\"cover\" src=\"([^\"]*)\"");
  story.author = {remoteId: author.length > 2 ? ffStr(author[1]) : "", title: author.length > 2 ? ffText(author[2]) : ""};
  var select = regexMatch(page, "<select name=\"chapter\".*?</select>");
  if (select.length > 0) {
    var options = extractJSFilter(select[0]);
    for (var i = 0; i < options.length; i++) {
      story.chapterTitles.push({value: options[i].value, description: options[i].description.replace(/^\d+\.\s*/, "")});
    }
  }
  return story;
}

/* A chapter page: the raw capture, [1] being the chapter's markup (empty array when absent). */
function parseChapterForStory(html) {
  return regexCapture(ffStr(html), "<div id=\"storytext\">(.*?)</div>");
}

/* The account page: {id, username} of the signed-in member, {} for a visitor. */
function parseAccountPage(html) {
  var box = ffFirst(html, "(<div id=\"account\".*?</h1>)");
  var id = ffFirst(box, "<div id=\"account\" data-userid=\"(\\d+)\">");
  return id == "" ? {} : {id: id, username: ffText(ffFirst(box, "<h1 class=\"user\">(.*?)</h1>"))};
}

/* The short author form of a story's author, its count in parentheses: {remoteId, title, imageUrl, storiesWrittenCount}. */
function ffShortAuthors(authors) {
  var list = [];
  for (var i = 0; i < authors.length; i++) {
    list.push({remoteId: authors[i].remoteId, title: authors[i].title, imageUrl: authors[i].imageUrl,
      storiesWrittenCount: "(" + authors[i].storiesWrittenCount + ")"});
  }
  return list;
}

/* An author's profile: {remoteId, title, details, imgURL, countryURL, country, bio, joinedUtime, updateUtime,
   writtenStories, favstories, favauthors}; {} when the page is none. */
function parseAuthorProfile(html) {
  var page = ffStr(html);
  var head = ffFirst(page, "(<div id=\"profile-user\".*?<div class=\"bio\">.*?</div>)");
  var id = ffFirst(head, "<div id=\"profile-user\" data-userid=\"(\\d+)\">");
  if (id == "") {
    return {};
  }
  var meta = ffFirst(head, "<p class=\"meta\">(.*?)</p>");
  var author = {
    remoteId: id,
    title: ffText(ffFirst(head, "<h1 class=\"name\">(.*?)</h1>")),
    details: ffText(meta),
    imgURL: ffFirst(head, "<img class=\"avatar\" src=\"([^\"]*)\""),
    countryURL: ffFirst(meta, "<img class=\"flag\" src=\"([^\"]*)\""),
    country: ffText(ffFirst(meta, "<span class=\"country\">(.*?)</span>")),
    bio: ffText(ffFirst(head, "<div class=\"bio\">(.*?)</div>")),
    writtenStories: parseStoryListItems(ffFirst(page, "<section id=\"stories\">(.*?)</section>")),
    favstories: parseStoryListItems(ffFirst(page, "<section id=\"favstories\">(.*?)</section>")),
    favauthors: ffShortAuthors(parseAuthorItems(ffFirst(page, "<section id=\"favauthors\">(.*?)</section>")))
  };
  var joined = ffFirst(meta, "Joined: <span class=\"time\" data-utime=\"(\\d+)\"");
  var updated = ffFirst(meta, "Updated: <span class=\"time\" data-utime=\"(\\d+)\"");
  if (joined != "") {
    author.joinedUtime = joined;
  }
  if (updated != "") {
    author.updateUtime = updated;
  }
  return author;
}

/* Reviews of a review page: [{storyId, authorName, date, chapter, imageUrl, message}]. */
function parseReviewItems(html, storyId) {
  var list = [];
  var items = regexMatch(ffStr(html), "<div class=\"review\">.*?</div>");
  for (var i = 0; i < items.length; i++) {
    var item = ffStr(items[i]);
    list.push({
      storyId: ffStr(storyId),
      authorName: ffText(ffFirst(item, "<(?:a|span) class=\"name\"[^>]*>(.*?)</(?:a|span)>")),
      date: ffText(ffFirst(item, "<span class=\"date\">(.*?)</span>")),
      chapter: ffText(ffFirst(item, "<span class=\"chapter\">(.*?)</span>")),
      imageUrl: ffFirst(item, "<img class=\"avatar\" src=\"([^\"]*)\""),
      message: ffText(ffFirst(item, "<p class=\"text\">(.*?)</p>"))
    });
  }
  return list;
}

/* The story-text id of a chapter page's review form, or "". */
function parseStoryTextId(html) {
  return ffFirst(html, "<input type=\"hidden\" name=\"storytextid\" value=\"(\\d+)\">");
}
