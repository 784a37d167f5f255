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
