// Stand-in for the story site, for this project's runs and tests: the member pages (sign-in, the account's lists and
// their changes, author profiles, reviews), each computed from the data in stubs/site/data, the request and its session.
package standin.site;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import standin.site.SiteData.Review;
import standin.site.SiteData.Story;
import standin.site.SiteData.User;
import standin.site.SiteServer.Reply;
import standin.site.SiteServer.Req;

/**
 * Paths (relative to the base URL):
 * GET "u/&lt;id&gt;/[&lt;name&gt;]" an author's profile; GET "r/&lt;storyId&gt;/[&lt;chapter&gt;/]" a story's reviews (newest first, "p" the page);
 * GET "m/login.php" the sign-in form; POST "m/login.php" (username, password) sets the cookie {@value #COOKIE} and answers
 * 303 to "m/acct.php", or the form again with an error; GET "m/acct.php" the account (data-userid, the user's name);
 * GET "m/lists/&lt;list&gt;/" one of the account's lists, list being fav-stories, follow-stories, fav-authors, follow-authors or
 * follow-communities; POST "m/lists/&lt;list&gt;/" (id, act=add|remove) changes it and answers 200; GET or POST "m/logout.php"
 * ends the session; POST "m/review.php" (storyid, storytextid, chapter, review) answers JSON {"error_msg": ""} or the reason.
 * Without a session the m/ pages (but the sign-in form and the review post) send a visitor to "m/login.php" (302).
 */
class MemberPages {

    static final String COOKIE = "archive_session";
    static final String[] LISTS = {"fav-stories", "follow-stories", "fav-authors", "follow-authors", "follow-communities"};
    static final String[] LIST_TITLES = {"Favorite Stories", "Followed Stories", "Favorite Authors", "Followed Authors", "Followed Communities"};
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The answer for a member path, or null for paths of SiteServer.route. */
    static Reply route(Req r) {
        List<String> s = r.seg;
        int n = s.size();
        String a = n > 0 ? s.get(0) : "";
        if (a.equals("u") && n >= 2) return html(profile(r, SiteServer.data.user(SiteServer.toInt(s.get(1)))));
        if (a.equals("r") && n >= 2) return html(reviews(r, SiteServer.data.story(SiteServer.toInt(s.get(1))), n >= 3 ? SiteServer.toInt(s.get(2)) : 0));
        if (!a.equals("m") || n < 2) return null;
        User me = member(r);
        switch (s.get(1)) {
            case "login.php": return r.post ? login(r) : new Reply(200, loginPage("", ""));
            case "review.php": return r.post ? postReview(r, me) : null;
            case "logout.php": return logout(r);
            case "acct.php": return me == null ? toLogin(r) : new Reply(200, account(me));
            case "lists":
                int list = n >= 3 ? java.util.Arrays.asList(LISTS).indexOf(s.get(2)) : -1;
                if (list < 0) return null;
                if (me == null) return toLogin(r);
                return r.post ? changeList(me, list, r) : new Reply(200, listPage(r, me, list));
            default: return null;
        }
    }

    static Reply html(String page) {
        return page == null ? null : new Reply(200, page);
    }

    /** The signed-in user of the request's session cookie, or null. */
    static User member(Req r) {
        Integer id = SiteServer.data.sessions.get(r.cookies.getOrDefault(COOKIE, ""));
        return id == null ? null : SiteServer.data.user(id);
    }

    static Reply redirect(int status, Req r, String path) {
        Reply reply = new Reply(status, SiteServer.page("Moved", "<p><a href=\"" + path + "\">Continue</a></p>"));
        reply.headers.put("Location", "http://" + r.host + path);
        return reply;
    }

    static Reply toLogin(Req r) {
        return redirect(302, r, "/m/login.php");
    }

    // ---------------------------------------------------------------- sign-in

    static String loginPage(String name, String error) {
        return SiteServer.page("Log in", "<h1>Log in</h1>\n" + (error.isEmpty() ? "" : "<p class=\"error\">" + SiteServer.esc(error) + "</p>\n")
                + "<form id=\"login\" method=\"post\" action=\"/m/login.php\">\n<label>User name <input type=\"text\" name=\"username\" value=\""
                + SiteServer.esc(name) + "\"></label>\n<label>Password <input type=\"password\" name=\"password\"></label>\n"
                + "<button type=\"submit\">Log in</button>\n</form>");
    }

    static Reply login(Req r) {
        String name = r.form.getOrDefault("username", "").trim(), password = r.form.getOrDefault("password", "");
        for (User u : SiteServer.data.users) {
            if (u.name.equalsIgnoreCase(name) && u.password != null && u.password.equals(password)) {
                String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
                SiteServer.data.sessions.put(token, u.id);
                Reply reply = redirect(303, r, "/m/acct.php");
                reply.headers.put("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
                return reply;
            }
        }
        return new Reply(200, loginPage(name, "Wrong user name or password."));
    }

    static Reply logout(Req r) {
        SiteServer.data.sessions.remove(r.cookies.getOrDefault(COOKIE, ""));
        Reply reply = toLogin(r);
        reply.headers.put("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        return reply;
    }

    static String account(User me) {
        StringBuilder b = new StringBuilder("<div id=\"account\" data-userid=\"" + me.id + "\">\n<h1 class=\"user\">" + SiteServer.esc(me.name)
                + "</h1>\n<p><a href=\"/u/" + me.id + "/" + SiteData.slug(me.name) + "\">Profile</a> - <a href=\"/m/logout.php\">Log out</a></p>\n<ul>\n");
        for (int i = 0; i < LISTS.length; i++) {
            b.append("<li><a href=\"/m/lists/").append(LISTS[i]).append("/\">").append(LIST_TITLES[i]).append("</a> (")
                    .append(ids(me, i).size()).append(")</li>\n");
        }
        return SiteServer.page("My Account", b.append("</ul>\n</div>").toString());
    }

    // ---------------------------------------------------------------- the account's lists

    static List<Integer> ids(User u, int list) {
        switch (list) {
            case 0: return u.favStories;
            case 1: return u.followStories;
            case 2: return u.favAuthors;
            case 3: return u.followAuthors;
            default: return u.followCommunities;
        }
    }

    static boolean exists(int list, int id) {
        SiteData d = SiteServer.data;
        return list < 2 ? d.story(id) != null : list < 4 ? d.user(id) != null : d.community(id) != null;
    }

    /** An entry of a list, or "" when it is gone from the data. */
    static String item(Req r, int list, int id) {
        SiteData d = SiteServer.data;
        if (!exists(list, id)) return "";
        return list < 2 ? SiteServer.storyItem(r, d.story(id), true) : list < 4 ? SiteServer.authorItem(r, d.user(id)) : SiteServer.communityItem(d.community(id));
    }

    static String listPage(Req r, User me, int list) {
        StringBuilder b = new StringBuilder("<h1>" + LIST_TITLES[list] + "</h1>\n<div class=\"list\">\n");
        for (int id : ids(me, list)) {
            String item = item(r, list, id);
            if (item.isEmpty()) continue;
            b.append(item).append("<form class=\"remove\" method=\"post\" action=\"\"><input type=\"hidden\" name=\"id\" value=\"").append(id)
                    .append("\"><input type=\"hidden\" name=\"act\" value=\"remove\"><button type=\"submit\">Remove</button></form>\n");
        }
        if (ids(me, list).isEmpty()) b.append("<p class=\"empty\">Nothing here yet.</p>\n");
        return SiteServer.page(LIST_TITLES[list], b.append("</div>").toString());
    }

    static Reply changeList(User me, int list, Req r) {
        int id = SiteServer.toInt(r.form.getOrDefault("id", "").trim());
        String act = r.form.getOrDefault("act", "");
        if (!exists(list, id)) return new Reply(404, SiteServer.page("Not Found", "<p class=\"error\">No such entry.</p>"));
        List<Integer> ids = ids(me, list);
        if (act.equals("add")) {
            if (!ids.contains(id)) ids.add(id);
        } else if (act.equals("remove")) {
            ids.remove(Integer.valueOf(id));
        } else {
            return new Reply(400, SiteServer.page("Error", "<p class=\"error\">Unknown action.</p>"));
        }
        return new Reply(200, SiteServer.page(LIST_TITLES[list], "<p class=\"done\">" + LIST_TITLES[list] + " saved.</p>"));
    }

    // ---------------------------------------------------------------- profiles

    static String profile(Req r, User u) {
        if (u == null) return null;
        SiteData d = SiteServer.data;
        StringBuilder b = new StringBuilder("<div id=\"profile-user\" data-userid=\"" + u.id + "\">\n<img class=\"avatar\" src=\"" + SiteServer.image(r, "u", u.id)
                + "\" alt=\"\">\n<h1 class=\"name\">" + SiteServer.esc(u.name) + "</h1>\n<p class=\"meta\">Joined: <span class=\"time\" data-utime=\""
                + SiteData.utime(u.joined) + "\">" + SiteData.shortDate(u.joined) + "</span> - Profile Updated: <span class=\"time\" data-utime=\""
                + SiteData.utime(u.updated) + "\">" + SiteData.shortDate(u.updated) + "</span> - Country: <img class=\"flag\" src=\"//" + r.host
                + "/img/flag/" + SiteData.slug(u.country) + "/\" alt=\"\"> <span class=\"country\">" + SiteServer.esc(u.country) + "</span> - id: "
                + u.id + "</p>\n<div class=\"bio\">" + SiteServer.esc(u.bio) + "</div>\n</div>\n");
        List<Story> written = d.storiesWrittenBy(u.id);
        b.append("<section id=\"stories\">\n<h2>Stories (").append(written.size()).append(")</h2>\n");
        for (Story s : written) b.append(SiteServer.storyItem(r, s, true));
        b.append("</section>\n<section id=\"favstories\">\n<h2>Favorite Stories (").append(u.favStories.size()).append(")</h2>\n");
        for (int id : u.favStories) b.append(item(r, 0, id));
        b.append("</section>\n<section id=\"favauthors\">\n<h2>Favorite Authors (").append(u.favAuthors.size()).append(")</h2>\n");
        for (int id : u.favAuthors) b.append(item(r, 2, id));
        return SiteServer.page(u.name, b.append("</section>").toString());
    }

    // ---------------------------------------------------------------- reviews

    /** chapter 0: the reviews of all chapters. */
    static String reviews(Req r, Story s, int chapter) {
        if (s == null || chapter < 0) return null;
        SiteData d = SiteServer.data;
        List<Review> list = new ArrayList<>();
        for (Review v : s.reviews) if (chapter == 0 || v.chapter == chapter) list.add(v);
        Collections.reverse(list);
        list.sort(Comparator.comparing((Review v) -> SiteData.date(v.date)).reversed());
        StringBuilder b = new StringBuilder("<h1>Reviews for <a href=\"/s/" + s.id + "/\">" + SiteServer.esc(s.title) + "</a></h1>\n<div class=\"reviews\">\n");
        for (Review v : SiteServer.pageOf(list, SiteServer.pageNo(r))) {
            User u = d.user(v.user);
            b.append("<div class=\"review\">\n");
            if (u != null) {
                b.append("<img class=\"avatar\" src=\"").append(SiteServer.image(r, "u", u.id)).append("\" alt=\"\"><a class=\"name\" href=\"/u/")
                        .append(u.id).append("/").append(SiteData.slug(u.name)).append("\">").append(SiteServer.esc(u.name)).append("</a>");
            } else {
                b.append("<span class=\"name\">").append(SiteServer.esc(v.name == null ? "Guest" : v.name)).append("</span>");
            }
            b.append(" <span class=\"chapter\">chapter ").append(v.chapter).append("</span> <span class=\"date\">").append(SiteData.shortDate(v.date))
                    .append("</span>\n<p class=\"text\">").append(SiteServer.esc(v.text).replace("\n", "<br />")).append("</p>\n</div>\n");
        }
        if (list.isEmpty()) b.append("<p class=\"empty\">No reviews yet.</p>\n");
        return SiteServer.page("Reviews: " + s.title, b.append("</div>\n").append(SiteServer.pager(r, list.size(), SiteServer.pageNo(r), "reviews")).toString());
    }

    /** The answer of a posted review, as the page's script reads it. */
    static Reply postReview(Req r, User me) {
        Story s = SiteServer.data.story(SiteServer.toInt(r.form.getOrDefault("storyid", "")));
        int chapter = SiteServer.toInt(r.form.getOrDefault("chapter", ""));
        String text = r.form.getOrDefault("review", "").trim(), error = "";
        if (me == null) error = "Please log in to post a review.";
        else if (s == null || chapter < 1 || chapter > s.chapters.size()
                || !r.form.getOrDefault("storytextid", "").equals(String.valueOf(SiteData.textId(s, chapter)))) error = "Unknown chapter.";
        else if (text.isEmpty()) error = "Your review is empty.";
        else {
            Review v = new Review();
            v.user = me.id;
            v.chapter = chapter;
            v.date = java.time.LocalDate.now().toString();
            v.text = text;
            s.reviews.add(v);
        }
        Reply reply = new Reply(200, "{\"error_msg\":\"" + error + "\"}");
        reply.type = "application/json; charset=utf-8";
        return reply;
    }
}
