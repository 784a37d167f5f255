// Stand-in for the story site, for this project's runs and tests: a small HTTP server on 127.0.0.1 that serves
// the site's pages (www and m. alike) under one base URL, each computed from the data in stubs/site/data and the request.
package standin.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.site.SiteData.Category;
import standin.site.SiteData.Community;
import standin.site.SiteData.Group;
import standin.site.SiteData.Story;
import standin.site.SiteData.User;

/**
 * Paths (relative to the base URL; list pages take their filters and "p", the page, as query parameters):
 * "&lt;slug&gt;/" categories of a type, "&lt;slug&gt;/&lt;Name&gt;/" a category's stories, "crossovers/&lt;slug&gt;/",
 * "crossovers/&lt;Name&gt;/&lt;id&gt;/" a category's crossovers, "&lt;A&gt;-and-&lt;B&gt;-Crossovers/&lt;idA&gt;/&lt;idB&gt;/"
 * (idB 0: all of A's), "communities/&lt;slug&gt;/", "communities/&lt;Name&gt;/&lt;id&gt;/" (id 0: general),
 * "community/&lt;Name&gt;/&lt;id&gt;/", "s/&lt;id&gt;[/&lt;n&gt;/]" (with the chapter's review form), "j/" just in, "search/".
 * The member pages ("u/" profiles, "r/" reviews, "m/" sign-in, account lists and posts) are listed in MemberPages.
 */
public class SiteServer {

    /** List entries per page. */
    static final int PAGE = 5;
    static final int[] DAYS = {0, 31, 183, 366, 1827};
    static final int[] MIN_WORDS = {0, 0, 60, 100, 150};

    private static HttpServer server;
    private static ExecutorService executor;
    static volatile SiteData data;

    /** Starts the site on 127.0.0.1 (port 0: any free port) and returns its base URL, "http://127.0.0.1:PORT/". */
    public static synchronized String start(int port) {
        try {
            if (server == null) {
                reset();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", SiteServer::handle);
                executor = Executors.newCachedThreadPool();
                server.setExecutor(executor);
                server.start();
            }
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Reloads the data from stubs/site/data (or the directory of the property "standin.site.data"). */
    public static synchronized void reset() {
        data = SiteData.load(Paths.get(System.getProperty("standin.site.data", "stubs/site/data")));
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8123));
    }

    /** One request: method, path segments, query parameters, form fields of a POST, cookies, Host. */
    static class Req {
        final List<String> seg = new ArrayList<>();
        final Map<String, String> q = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        final boolean post;
        final String host;

        Req(HttpExchange ex) throws IOException {
            for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) seg.add(s);
            fields(ex.getRequestURI().getRawQuery(), q);
            post = ex.getRequestMethod().equalsIgnoreCase("POST");
            if (post) fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            // A client's own cookie store may add a second Cookie header after the one it was given: the first value of a name wins.
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) for (String h : cookieHeaders) for (String kv : h.split(";")) {
                int i = kv.indexOf('=');
                if (i > 0) cookies.putIfAbsent(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
            }
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
        }

        static void fields(String raw, Map<String, String> into) throws UnsupportedEncodingException {
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        String q(String key, String dflt) {
            String v = q.get(key);
            return v == null || v.isEmpty() ? dflt : v;
        }

        int num(String key) {
            try {
                return Integer.parseInt(q(key, "0").trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** An answer: status, content type, extra headers (Location, Set-Cookie) and body. */
    static class Reply {
        final int status;
        final String body;
        String type = "text/html; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            synchronized (data) {
                reply = MemberPages.route(r);
                if (reply == null) {
                    String html = route(r);
                    reply = html != null ? new Reply(200, html) : new Reply(404, page("Not Found", "<p class=\"error\">Page not found.</p>"));
                }
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, page("Error", "<p class=\"error\">" + esc(String.valueOf(e)) + "</p>"));
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> e : reply.headers.entrySet()) ex.getResponseHeaders().set(e.getKey(), e.getValue());
        ex.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The page for a request, or null for none (member pages: MemberPages). */
    static String route(Req r) {
        List<String> s = r.seg;
        int n = s.size();
        String a = n > 0 ? s.get(0) : "";
        SiteData d = data;
        if (n == 0) return home();
        if (a.equals("s") && n >= 2) return storyPage(r, toInt(s.get(1)), n >= 3 ? toInt(s.get(2)) : 1);
        if (a.equals("j")) return justIn(r);
        if (a.equals("search")) return search(r);
        if (a.equals("crossovers") && n == 2) return crossoverIndex(d.group(s.get(1)));
        if (a.equals("crossovers") && n >= 3) return crossoverPartners(d.category(toInt(s.get(2))));
        if (a.endsWith("-Crossovers") && n >= 3) return crossoverStories(r, d.category(toInt(s.get(1))), toInt(s.get(2)));
        if (a.equals("communities") && n == 2 && !s.get(1).equals("general")) return communityCategories(d.group(s.get(1)));
        if (a.equals("communities") && n >= 2) return communityList(r, n >= 3 ? toInt(s.get(2)) : 0);
        if (a.equals("community") && n >= 3) return communityStories(r, d.community(toInt(s.get(2))));
        Group g = d.group(a);
        if (g != null && n == 1) return categoryIndex(g);
        if (g != null) return categoryStories(r, d.category(a, s.get(1)));
        return null;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- markup

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + " | Story Archive</title></head>\n<body>\n"
                + "<div id=\"top\"><a href=\"/\">Story Archive</a> | <a href=\"/j/\">Just In</a> | <a href=\"/search/\">Search</a></div>\n"
                + body + "\n</body></html>\n";
    }

    /** HTML-escapes text; characters beyond ASCII become numeric references, whatever charset a reader assumes. */
    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '&') b.append("&amp;");
            else if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '"') b.append("&quot;");
            else if (c == '\'') b.append("&#39;");
            else if (c > 126) b.append("&#").append((int) c).append(';');
            else b.append(c);
        }
        return b.toString();
    }

    static String select(String name, String title, List<String[]> options, String current) {
        StringBuilder b = new StringBuilder("<select name=\"" + name + "\" title=\"" + title + "\">\n");
        for (String[] o : options) {
            b.append("<option value=\"").append(esc(o[0])).append('"').append(o[0].equals(current) ? " selected" : "")
                    .append('>').append(esc(o[1])).append("</option>\n");
        }
        return b.append("</select>\n").toString();
    }

    static List<String[]> options(String... valueLabel) {
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i + 1 < valueLabel.length; i += 2) list.add(new String[]{valueLabel[i], valueLabel[i + 1]});
        return list;
    }

    /** A numbered list: "0" first with the given label, then 1..n. */
    static List<String[]> numbered(String first, List<String> names) {
        List<String[]> list = options("0", first);
        for (int i = 0; i < names.size(); i++) list.add(new String[]{String.valueOf(i + 1), names.get(i)});
        return list;
    }

    static String image(Req r, String kind, int id) {
        return "//" + r.host + "/img/" + kind + "/" + id + "/";
    }

    static String details(Story s, boolean withCategory) {
        SiteData d = data;
        StringBuilder b = new StringBuilder();
        if (SiteData.crossover(s)) {
            b.append("Crossover - ").append(d.category(s.categories.get(0)).name).append(" & ")
                    .append(d.category(s.categories.get(1)).name).append(" - ");
        } else if (withCategory) {
            b.append(d.category(s.categories.get(0)).name).append(" - ");
        }
        b.append("Rated: ").append(s.rating).append(" - ").append(d.language(s.language));
        if (!s.genres.isEmpty()) b.append(" - ").append(String.join("/", s.genres));
        b.append(" - Chapters: ").append(s.chapters.size()).append(" - Words: ").append(String.format(Locale.US, "%,d", SiteData.words(s)));
        b.append(" - Reviews: ").append(s.reviews.size()).append(" - Favs: ").append(d.favs(s)).append(" - Follows: ").append(d.follows(s));
        if (s.updated != null) b.append(" - Updated: ").append(SiteData.shortDate(s.updated));
        b.append(" - Published: ").append(SiteData.shortDate(s.published));
        if (!s.characters.isEmpty()) b.append(" - ").append(String.join(", ", s.characters));
        if (s.complete) b.append(" - Complete");
        return b.toString();
    }

    static String storyItem(Req r, Story s, boolean withCategory) {
        User a = data.user(s.author);
        return "<div class=\"story\">\n<a class=\"title\" href=\"/s/" + s.id + "/1/" + SiteData.slug(s.title) + "\"><img class=\"cover\" src=\""
                + image(r, "s", s.id) + "\" alt=\"\">" + esc(s.title) + "</a>\nby <a class=\"author\" href=\"/u/" + a.id + "/"
                + SiteData.slug(a.name) + "\">" + esc(a.name) + "</a>\n<p class=\"summary\">" + esc(s.summary)
                + "</p>\n<p class=\"meta\">" + esc(details(s, withCategory)) + "</p>\n</div>\n";
    }

    static String communityItem(Community c) {
        User f = data.user(c.founder);
        return "<div class=\"community\">\n<a class=\"name\" href=\"/community/" + SiteData.slug(c.name) + "/" + c.id + "/\">" + esc(c.name)
                + "</a>\n<p class=\"about\">" + esc(c.description) + "</p>\n<p class=\"meta\">" + esc(data.language(c.language))
                + " - Staff: " + c.staff.size() + " - Stories: " + c.stories.size() + " - Followers: " + data.followers(c)
                + " - Since: " + SiteData.shortDate(c.since) + " - Founder: <a href=\"/u/" + f.id + "/" + SiteData.slug(f.name) + "\">"
                + esc(f.name) + "</a></p>\n</div>\n";
    }

    static String authorItem(Req r, User u) {
        return "<div class=\"writer\">\n<a class=\"name\" href=\"/u/" + u.id + "/" + SiteData.slug(u.name) + "\"><img class=\"avatar\" src=\""
                + image(r, "u", u.id) + "\" alt=\"\">" + esc(u.name) + "</a> <span class=\"works\">(" + data.storiesWrittenBy(u.id).size()
                + ")</span>\n<p class=\"meta\">" + esc(u.country) + " - Joined: " + SiteData.shortDate(u.joined) + "</p>\n</div>\n";
    }

    /** "N things - Page x of y" with links to the pages beside, keeping the other parameters. */
    static String pager(Req r, int total, int page, String noun) {
        int pages = Math.max(1, (total + PAGE - 1) / PAGE);
        StringBuilder b = new StringBuilder("<div class=\"pages\">" + total + " " + noun + " - Page " + page + " of " + pages);
        if (page > 1) b.append(" <a href=\"").append(esc(pageLink(r, page - 1))).append("\">&#171; Prev</a>");
        if (page < pages) b.append(" <a href=\"").append(esc(pageLink(r, page + 1))).append("\">Next &#187;</a>");
        return b.append("</div>\n").toString();
    }

    static String pageLink(Req r, int page) {
        StringBuilder b = new StringBuilder("?");
        for (Map.Entry<String, String> e : r.q.entrySet()) {
            if (!e.getKey().equals("p")) b.append(e.getKey()).append('=').append(enc(e.getValue())).append('&');
        }
        return b.append("p=").append(page).toString();
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> List<T> pageOf(List<T> list, int page) {
        int from = (page - 1) * PAGE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    static int pageNo(Req r) {
        return Math.max(1, r.num("p"));
    }

    // ---------------------------------------------------------------- story filters

    /** Character option values are category id * 100 + position, so crossover lists can join two casts. */
    static List<String[]> characterOptions(String first, List<Category> cats) {
        List<String[]> list = options("0", first);
        for (Category c : cats) {
            for (int i = 0; i < c.characters.size(); i++) list.add(new String[]{String.valueOf(c.id * 100 + i + 1), c.characters.get(i)});
        }
        return list;
    }

    static String characterName(int value) {
        Category c = data.category(value / 100);
        int i = value % 100 - 1;
        return c != null && i >= 0 && i < c.characters.size() ? c.characters.get(i) : "";
    }

    static List<String[]> languageOptions(String first, List<Story> stories) {
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        if (stories != null) for (Story s : stories) ids.add(s.language);
        List<String[]> list = options("0", first);
        for (SiteData.Lang l : data.languages) if (stories == null || ids.contains(l.id)) list.add(new String[]{String.valueOf(l.id), l.name});
        return list;
    }

    static final List<String[]> SORTS = options("1", "Update Date", "2", "Publish Date", "3", "Reviews", "4", "Favorites", "5", "Follows");
    static final List<String[]> TIMES = options("0", "All", "1", "Updated within 1 month", "2", "Updated within 6 months",
            "3", "Updated within 1 year", "4", "Updated within 5 years");
    static final List<String[]> RATINGS = options("0", "All ratings", "1", "K to T", "2", "K", "3", "K+", "4", "T", "5", "M");
    static final List<String[]> LENGTHS = options("0", "Any length", "1", "Under 60 words", "2", "60+ words", "3", "100+ words", "4", "150+ words");
    static final List<String[]> STATUS = options("0", "All", "1", "In Progress", "2", "Complete");

    /** The filter form of a story list: full adds the second genre and the four characters, worlds the two worlds. */
    static String storyFilters(Req r, List<Story> all, List<Category> cats, boolean full, boolean worlds) {
        List<String> genres = data.genres;
        StringBuilder b = new StringBuilder("<form class=\"filters\" method=\"get\" action=\"\">\n");
        b.append(select("srt", "Sort", SORTS, r.q("srt", "1")));
        b.append(select("t", "Time range", TIMES, r.q("t", "0")));
        b.append(select("r", "Rating", RATINGS, r.q("r", "0")));
        b.append(select("g1", "Genre", numbered("All genres", genres), r.q("g1", "0")));
        if (full) b.append(select("g2", "Without genre", numbered("None", genres), r.q("g2", "0")));
        b.append(select("lan", "Language", languageOptions("Language", all), r.q("lan", "0")));
        b.append(select("len", "Length", LENGTHS, r.q("len", "0")));
        b.append(select("s", "Status", STATUS, r.q("s", "0")));
        if (full) for (int i = 1; i <= 4; i++) b.append(select("c" + i, "Character", characterOptions("Any character", cats), r.q("c" + i, "0")));
        if (worlds) {
            b.append(select("v1", "World", numbered("Any world", data.worlds), r.q("v1", "0")));
            b.append(select("v2", "Without world", numbered("None", data.worlds), r.q("v2", "0")));
        }
        return b.append("<button type=\"submit\">Filter</button>\n</form>\n").toString();
    }

    /** Applies the list filters; on the search page "g2" is a second genre to have and "w" the length. */
    static List<Story> filter(Req r, List<Story> in, boolean search) {
        List<Story> out = new ArrayList<>();
        int t = Math.min(r.num("t"), 4), rating = r.num("r"), g1 = r.num("g1"), g2 = r.num("g2"), lan = r.num("lan");
        int len = Math.min(r.num(search ? "w" : "len"), 4), status = r.num("s"), v1 = r.num("v1"), v2 = r.num("v2");
        List<String> genres = data.genres, worlds = data.worlds;
        next:
        for (Story s : in) {
            if (t > 0 && SiteData.daysAgo(SiteData.lastDate(s)) > DAYS[t]) continue;
            if (rating == 1 && s.rating.equals("M")) continue;
            if (rating > 1 && !s.rating.equals(data.ratings.get(Math.min(rating - 2, 3)))) continue;
            if (g1 > 0 && g1 <= genres.size() && !s.genres.contains(genres.get(g1 - 1))) continue;
            if (g2 > 0 && g2 <= genres.size() && s.genres.contains(genres.get(g2 - 1)) != search) continue;
            if (lan > 0 && s.language != lan) continue;
            int words = SiteData.words(s);
            if (len == 1 && words >= MIN_WORDS[2] || len > 1 && words < MIN_WORDS[len]) continue;
            if (status == 1 && s.complete || status == 2 && !s.complete) continue;
            if (v1 > 0 && v1 <= worlds.size() && !worlds.get(v1 - 1).equals(s.world)) continue;
            if (v2 > 0 && v2 <= worlds.size() && worlds.get(v2 - 1).equals(s.world)) continue;
            for (int i = 1; i <= 4; i++) {
                int c = r.num("c" + i);
                if (c > 0 && !s.characters.contains(characterName(c))) continue next;
            }
            out.add(s);
        }
        return out;
    }

    static Comparator<Story> storyOrder(String sort) {
        SiteData d = data;
        Comparator<Story> c;
        switch (sort) {
            case "2": case "datesubmit": c = Comparator.comparing((Story s) -> SiteData.date(s.published)); break;
            case "3": c = Comparator.comparingInt((Story s) -> s.reviews.size()); break;
            case "4": c = Comparator.comparingInt(d::favs); break;
            case "5": c = Comparator.comparingInt(d::follows); break;
            default: c = Comparator.comparing(SiteData::lastDate);
        }
        return c.reversed().thenComparingInt(s -> s.id);
    }

    /** The filtered, sorted page of a story list with its pager. */
    static String storyList(Req r, List<Story> all, boolean withCategory) {
        List<Story> list = filter(r, all, false);
        list.sort(storyOrder(r.q("srt", "1")));
        StringBuilder b = new StringBuilder("<div class=\"list\">\n");
        for (Story s : pageOf(list, pageNo(r))) b.append(storyItem(r, s, withCategory));
        if (list.isEmpty()) b.append("<p class=\"empty\">No stories found.</p>\n");
        return b.append("</div>\n").append(pager(r, list.size(), pageNo(r), "stories")).toString();
    }

    // ---------------------------------------------------------------- pages

    static String home() {
        StringBuilder b = new StringBuilder("<h1>Story Archive</h1>\n<ul class=\"groups\">\n");
        for (Group g : data.groups) {
            b.append("<li><a href=\"/").append(g.slug).append("/\">").append(esc(g.name)).append("</a> - <a href=\"/crossovers/")
                    .append(g.slug).append("/\">Crossovers</a> - <a href=\"/communities/").append(g.slug).append("/\">Communities</a></li>\n");
        }
        return page("Story Archive", b.append("</ul>\n<p><a href=\"/communities/general/0/\">General communities</a></p>").toString());
    }

    /** A list of categories ({name, count, href}), the most stories first, as the site orders them. */
    static String categoryPage(String title, List<String[]> entries) {
        entries.sort(Comparator.comparing((String[] e) -> -Integer.parseInt(e[1])).thenComparing(e -> e[0]));
        StringBuilder b = new StringBuilder("<h1>" + esc(title) + "</h1>\n<div class=\"cats\">\n");
        for (String[] e : entries) {
            b.append("<div class=\"cat\"><a href=\"").append(e[2]).append("\">").append(esc(e[0])).append("</a> <span class=\"n\">(")
                    .append(e[1]).append(")</span></div>\n");
        }
        return page(title, b.append("</div>").toString());
    }

    static String categoryIndex(Group g) {
        List<String[]> entries = new ArrayList<>();
        for (Category c : data.categories) {
            int n = 0;
            for (Story s : data.storiesIn(c)) if (!SiteData.crossover(s)) n++;
            if (c.slug.equals(g.slug)) entries.add(new String[]{c.name, String.valueOf(n), "/" + g.slug + "/" + SiteData.slug(c.name) + "/"});
        }
        return categoryPage(g.name, entries);
    }

    static String categoryStories(Req r, Category c) {
        if (c == null) return null;
        Group g = data.group(c.slug);
        List<Story> all = new ArrayList<>();
        for (Story s : data.storiesIn(c)) if (!SiteData.crossover(s)) all.add(s);
        String body = "<div class=\"crumb\"><a href=\"/" + g.slug + "/\">" + esc(g.name) + "</a> &#187; " + esc(c.name) + "</div>\n<h1>"
                + esc(c.name) + "</h1>\n" + storyFilters(r, all, Arrays.asList(c), true, true) + storyList(r, all, false);
        return page(c.name, body);
    }

    static String crossoverIndex(Group g) {
        if (g == null) return null;
        List<String[]> entries = new ArrayList<>();
        for (Category c : data.categories) {
            int n = 0;
            for (Story s : data.storiesIn(c)) if (SiteData.crossover(s)) n++;
            if (c.slug.equals(g.slug) && n > 0) entries.add(new String[]{c.name, String.valueOf(n), "/crossovers/" + SiteData.slug(c.name) + "/" + c.id + "/"});
        }
        return categoryPage(g.name + " Crossovers", entries);
    }

    /** The categories a category has crossovers with, and all its crossovers (partner 0). */
    static String crossoverPartners(Category c) {
        if (c == null) return null;
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        int all = 0;
        for (Story s : data.storiesIn(c)) {
            if (!SiteData.crossover(s)) continue;
            all++;
            for (int id : s.categories) if (id != c.id) counts.merge(id, 1, Integer::sum);
        }
        String name = SiteData.slug(c.name);
        List<String[]> entries = new ArrayList<>();
        entries.add(new String[]{"All " + c.name + " Crossovers", String.valueOf(all), "/" + name + "-Crossovers/" + c.id + "/0/"});
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            Category o = data.category(e.getKey());
            entries.add(new String[]{o.name, String.valueOf(e.getValue()), "/" + name + "-and-" + SiteData.slug(o.name) + "-Crossovers/" + c.id + "/" + o.id + "/"});
        }
        return categoryPage(c.name + " Crossovers", entries);
    }

    static String crossoverStories(Req r, Category c, int other) {
        Category o = data.category(other);
        if (c == null || other != 0 && o == null) return null;
        List<Story> all = new ArrayList<>();
        for (Story s : data.storiesIn(c)) if (SiteData.crossover(s) && (o == null || s.categories.contains(other))) all.add(s);
        String title = o == null ? c.name + " Crossovers" : c.name + " & " + o.name + " Crossovers";
        List<Category> cats = o == null ? Arrays.asList(c) : Arrays.asList(c, o);
        return page(title, "<h1>" + esc(title) + "</h1>\n" + storyFilters(r, all, cats, true, false) + storyList(r, all, true));
    }

    static String communityCategories(Group g) {
        if (g == null) return null;
        List<String[]> entries = new ArrayList<>();
        for (Category c : data.categories) {
            int n = 0;
            for (Community m : data.communities) if (m.category == c.id) n++;
            if (c.slug.equals(g.slug) && n > 0) entries.add(new String[]{c.name, String.valueOf(n), "/communities/" + SiteData.slug(c.name) + "/" + c.id + "/"});
        }
        return categoryPage(g.name + " Communities", entries);
    }

    /** Sort: 1 staff, 2 stories, 3 followers (the default), 4 newest. */
    static String communityList(Req r, int categoryId) {
        Category c = data.category(categoryId);
        if (categoryId != 0 && c == null) return null;
        String title = c == null ? "General Communities" : c.name + " Communities";
        String sort = r.q("srt", "3");
        int lan = r.num("lan");
        List<Community> list = new ArrayList<>();
        for (Community m : data.communities) if (m.category == categoryId && (lan == 0 || m.language == lan)) list.add(m);
        Comparator<Community> order;
        switch (sort) {
            case "1": order = Comparator.comparingInt((Community m) -> m.staff.size()); break;
            case "2": order = Comparator.comparingInt((Community m) -> m.stories.size()); break;
            case "4": order = Comparator.comparing((Community m) -> SiteData.date(m.since)); break;
            default: order = Comparator.comparingInt((Community m) -> data.followers(m));
        }
        list.sort(order.reversed().thenComparing(m -> m.name));
        List<String[]> langs = options("0", "All languages");
        for (SiteData.Lang l : data.languages) langs.add(new String[]{String.valueOf(l.id), l.name});
        StringBuilder b = new StringBuilder("<h1>" + esc(title) + "</h1>\n<form class=\"filters\" method=\"get\" action=\"\">\n");
        b.append(select("srt", "Sort", options("1", "Staff", "2", "Stories", "3", "Followers", "4", "Create Date"), sort));
        b.append(select("lan", "Language", langs, r.q("lan", "0"))).append("<button type=\"submit\">Filter</button>\n</form>\n<div class=\"list\">\n");
        for (Community m : pageOf(list, pageNo(r))) b.append(communityItem(m));
        if (list.isEmpty()) b.append("<p class=\"empty\">No communities found.</p>\n");
        return page(title, b.append("</div>\n").append(pager(r, list.size(), pageNo(r), "communities")).toString());
    }

    static String communityStories(Req r, Community m) {
        if (m == null) return null;
        List<Story> all = new ArrayList<>();
        for (int id : m.stories) if (data.story(id) != null) all.add(data.story(id));
        String body = "<h1>" + esc(m.name) + "</h1>\n" + communityItem(m) + storyFilters(r, all, new ArrayList<>(), false, false)
                + storyList(r, all, true);
        return page(m.name, body);
    }

    /** t: 0 all, 1 new stories, 2 updated stories, 3 new crossovers, 4 updated crossovers; c: a type's search id; l: language id or name. */
    static String justIn(Req r) {
        int type = r.num("t");
        Group g = data.groupBySearchId(r.num("c"));
        int lan = r.num("l") != 0 ? r.num("l") : data.languageId(r.q("l", "0"));
        List<Story> list = new ArrayList<>();
        for (Story s : data.stories) {
            if (type > 0 && SiteData.crossover(s) != type > 2) continue;
            if ((type == 2 || type == 4) && s.updated == null) continue;
            if (lan > 0 && s.language != lan) continue;
            if (g != null && !inGroup(s, g)) continue;
            list.add(s);
        }
        list.sort(storyOrder(type == 1 || type == 3 ? "2" : "1"));
        List<String[]> cats = options("0", "All categories");
        for (Group x : data.groups) cats.add(new String[]{String.valueOf(x.searchId), x.name});
        StringBuilder b = new StringBuilder("<h1>Just In</h1>\n<form class=\"filters\" method=\"get\" action=\"\">\n");
        b.append(select("t", "Type", options("0", "All Types", "1", "New Stories", "2", "Updated Stories", "3", "New Crossovers",
                "4", "Updated Crossovers"), r.q("t", "0")));
        b.append(select("c", "Category", cats, r.q("c", "0"))).append(select("l", "Language", languageOptions("All languages", null),
                String.valueOf(lan))).append("<button type=\"submit\">Go</button>\n</form>\n<div class=\"list\">\n");
        for (Story s : list.subList(0, Math.min(25, list.size()))) b.append(storyItem(r, s, true));
        if (list.isEmpty()) b.append("<p class=\"empty\">No stories found.</p>\n");
        return page("Just In", b.append("</div>").toString());
    }

    static boolean inGroup(Story s, Group g) {
        for (int id : s.categories) if (data.category(id).slug.equals(g.slug)) return true;
        return false;
    }

    /** How well the words match (0: not all present): title counts twice. */
    static int score(String[] words, String title, String text, String match) {
        int score = 0;
        String t = match.equals("summary") ? "" : title.toLowerCase(Locale.ROOT);
        String x = match.equals("title") ? "" : text.toLowerCase(Locale.ROOT);
        for (String w : words) {
            int n = 2 * (t.split(java.util.regex.Pattern.quote(w), -1).length - 1) + x.split(java.util.regex.Pattern.quote(w), -1).length - 1;
            if (n == 0) return 0;
            score += n;
        }
        return score;
    }

    /**
     * q words; type story, community or author; cat a type's search id (none: all); match any, title or summary;
     * srt 0 relevance, datesubmit, dateupdate, datecreated; then sub (category), lan, g1, g2 (two genres), s, w (words), r, c1-c4; p.
     */
    static String search(Req r) {
        String text = r.q("q", "").trim(), type = r.q("type", "story"), match = r.q("match", "any"), sort = r.q("srt", "0");
        String[] words = text.isEmpty() ? new String[0] : text.toLowerCase(Locale.ROOT).split("\\s+");
        Group g = data.groupBySearchId(r.num("cat"));
        int sub = r.num("sub"), lan = r.num("lan");
        List<Category> cats = new ArrayList<>();
        for (Category c : data.categories) if (g == null || c.slug.equals(g.slug)) cats.add(c);
        List<Category> subCats = sub > 0 && data.category(sub) != null ? Arrays.asList(data.category(sub)) : cats;

        List<String[]> groups = options("0", "All types");
        for (Group x : data.groups) groups.add(new String[]{String.valueOf(x.searchId), x.name});
        List<String[]> subs = options("0", "All categories");
        for (Category c : cats) subs.add(new String[]{String.valueOf(c.id), c.name});
        StringBuilder b = new StringBuilder("<h1>Search</h1>\n<form class=\"search\" method=\"get\" action=\"/search/\">\n");
        b.append("<input type=\"text\" name=\"q\" value=\"").append(esc(text)).append("\">\n");
        b.append(select("type", "Type", options("story", "Stories", "community", "Communities", "author", "Writers"), type));
        b.append(select("cat", "Category", groups, r.q("cat", "0")));
        b.append(select("match", "Match", options("any", "Any", "title", "Title", "summary", "Summary"), match));
        b.append(select("srt", "Sort", options("0", "Relevance", "datesubmit", "Publish Date", "dateupdate", "Update Date", "datecreated",
                "Community Age"), sort));
        b.append("<div class=\"advanced\">\n");
        if (!type.equals("author")) {
            b.append(select("sub", "Sub-category", subs, r.q("sub", "0")));
            b.append(select("lan", "Language", languageOptions("All languages", null), r.q("lan", "0")));
        }
        if (type.equals("story")) {
            b.append(select("g1", "Genre", numbered("All genres", data.genres), r.q("g1", "0")));
            b.append(select("g2", "Genre", numbered("All genres", data.genres), r.q("g2", "0")));
            b.append(select("s", "Status", STATUS, r.q("s", "0"))).append(select("w", "Words", LENGTHS, r.q("w", "0")));
            b.append(select("r", "Rating", RATINGS, r.q("r", "0")));
            for (int i = 1; i <= 4; i++) b.append(select("c" + i, "Character", characterOptions("Any character", subCats), r.q("c" + i, "0")));
        }
        b.append("</div>\n<button type=\"submit\">Search</button>\n</form>\n");

        List<String> items = new ArrayList<>();
        if (words.length > 0 && type.equals("story")) {
            List<Story> found = new ArrayList<>();
            Map<Story, Integer> scores = new LinkedHashMap<>();
            for (Story s : filter(r, data.stories, true)) {
                boolean inCats = false;
                for (Category c : subCats) inCats |= s.categories.contains(c.id);
                int sc = score(words, s.title, match.equals("any") ? s.summary + " " + String.join(" ", s.characters) : s.summary, match);
                if (inCats && sc > 0) {
                    found.add(s);
                    scores.put(s, sc);
                }
            }
            found.sort(sort.equals("0") ? Comparator.comparing((Story s) -> -scores.get(s)).thenComparing(storyOrder("1")) : storyOrder(sort));
            for (Story s : found) items.add(storyItem(r, s, true));
        } else if (words.length > 0 && type.equals("community")) {
            List<Community> found = new ArrayList<>();
            for (Community m : data.communities) {
                boolean inCats = sub == 0 && m.category == 0;
                for (Category c : subCats) inCats |= m.category == c.id;
                if (inCats && (lan == 0 || m.language == lan) && score(words, m.name, m.description, match) > 0) found.add(m);
            }
            found.sort(sort.equals("datecreated") ? Comparator.comparing((Community m) -> SiteData.date(m.since)).reversed()
                    : Comparator.comparing((Community m) -> -score(words, m.name, m.description, match)).thenComparing(m -> m.name));
            for (Community m : found) items.add(communityItem(m));
        } else if (words.length > 0 && type.equals("author")) {
            for (User u : data.users) if (score(words, u.name, "", "title") > 0) items.add(authorItem(r, u));
        }
        b.append("<div class=\"list\">\n");
        for (String item : pageOf(items, pageNo(r))) b.append(item);
        if (items.isEmpty()) b.append("<p class=\"empty\">No results.</p>\n");
        return page("Search", b.append("</div>\n").append(pager(r, items.size(), pageNo(r), "results")).toString());
    }

    /** The story's page: its profile, the chapter list and the text of chapter n. */
    static String storyPage(Req r, int id, int n) {
        Story s = data.story(id);
        if (s == null || n < 1 || n > s.chapters.size()) return null;
        User a = data.user(s.author);
        StringBuilder b = new StringBuilder("<div class=\"crumb\">");
        for (int cid : s.categories) {
            Category c = data.category(cid);
            b.append("<a href=\"/").append(c.slug).append("/").append(SiteData.slug(c.name)).append("/\">").append(esc(c.name)).append("</a> ");
        }
        b.append("</div>\n<div id=\"profile\" data-storyid=\"").append(s.id).append("\">\n<img class=\"cover\" src=\"").append(image(r, "s", s.id))
                .append("\" alt=\"\">\n<h1 class=\"title\">").append(esc(s.title)).append("</h1>\nby <a class=\"author\" href=\"/u/").append(a.id)
                .append("/").append(SiteData.slug(a.name)).append("\">").append(esc(a.name)).append("</a>\n<div class=\"summary\">")
                .append(esc(s.summary)).append("</div>\n<p class=\"meta\">").append(esc(details(s, false))).append(" - id: ").append(s.id)
                .append("</p>\n</div>\n");
        if (s.chapters.size() > 1) {
            List<String[]> chapters = new ArrayList<>();
            for (int i = 0; i < s.chapters.size(); i++) chapters.add(new String[]{String.valueOf(i + 1), (i + 1) + ". " + s.chapters.get(i).title});
            b.append("<div class=\"nav\">").append(select("chapter", "Chapters", chapters, String.valueOf(n))).append("</div>\n");
        }
        b.append("<div id=\"storytext\">\n");
        for (String p : s.chapters.get(n - 1).text) b.append("<p>").append(esc(p)).append("</p>\n");
        b.append("</div>\n<div class=\"nav\">");
        if (n > 1) b.append("<a href=\"/s/").append(s.id).append("/").append(n - 1).append("/\">&#171; Prev</a> ");
        if (n < s.chapters.size()) b.append("<a href=\"/s/").append(s.id).append("/").append(n + 1).append("/\">Next &#187;</a>");
        b.append("</div>\n<p class=\"reviews\"><a href=\"/r/").append(s.id).append("/\">Reviews (").append(s.reviews.size()).append(")</a></p>\n")
                .append("<form class=\"review\" method=\"post\" action=\"/m/review.php\">\n<input type=\"hidden\" name=\"storyid\" value=\"")
                .append(s.id).append("\">\n<input type=\"hidden\" name=\"storytextid\" value=\"").append(SiteData.textId(s, n))
                .append("\">\n<input type=\"hidden\" name=\"chapter\" value=\"").append(n)
                .append("\">\n<textarea name=\"review\"></textarea>\n<button type=\"submit\">Post review</button>\n</form>");
        return page(s.title + " Chapter " + n, b.toString());
    }
}
