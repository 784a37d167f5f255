// Stand-in for the story site, for this project's runs and tests: its data set, read with Gson from stubs/site/data.
package standin.site;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The site's data: site.json (the fixed lists), categories, stories (with chapters and reviews), users, communities. */
class SiteData {

    static class Group { String slug; String name; int searchId; }
    static class Lang { int id; String name; }
    static class Category { int id; String slug; String name; List<String> characters = new ArrayList<>(); }
    static class Chapter { String title; List<String> text = new ArrayList<>(); }
    /** user 0 is a guest who signs with name. */
    static class Review { int user; String name; int chapter; String date; String text; }
    static class Story {
        int id; String title; int author; List<Integer> categories = new ArrayList<>(); String rating; int language;
        List<String> genres = new ArrayList<>(); List<String> characters = new ArrayList<>(); String world; boolean complete;
        String published; String updated; String summary;
        List<Chapter> chapters = new ArrayList<>(); List<Review> reviews = new ArrayList<>();
    }
    /** A member: author and reader; password, favourites and follows serve the account pages. */
    static class User {
        int id; String name; String password; String country; String joined; String updated; String bio = "";
        List<Integer> favStories = new ArrayList<>(); List<Integer> favAuthors = new ArrayList<>();
        List<Integer> followStories = new ArrayList<>(); List<Integer> followAuthors = new ArrayList<>();
        List<Integer> followCommunities = new ArrayList<>();
    }
    /** category 0 is the general list. */
    static class Community {
        int id; String name; int category; int language; int founder; List<Integer> staff = new ArrayList<>();
        String since; String description = ""; List<Integer> stories = new ArrayList<>();
    }
    List<Group> groups;
    List<Lang> languages;
    List<String> genres;
    List<String> worlds;
    List<String> ratings;
    List<Category> categories;
    List<Story> stories;
    List<User> users;
    List<Community> communities;
    /** Signed-in sessions: cookie value to user id (kept in memory only). */
    transient Map<String, Integer> sessions = new HashMap<>();

    /** Each file holds some of the lists (and an "_about" line, ignored). */
    static SiteData load(Path dir) {
        SiteData d = new SiteData();
        for (String name : new String[]{"site.json", "categories.json", "stories.json", "users.json", "communities.json"}) {
            SiteData part = read(dir.resolve(name), SiteData.class);
            for (java.lang.reflect.Field f : SiteData.class.getDeclaredFields()) {
                try {
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.get(part) != null) f.set(d, f.get(part));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return d;
    }

    private static <T> T read(Path file, Class<T> type) {
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in site data missing: " + file.toAbsolutePath(), e);
        }
    }

    Group group(String slug) {
        for (Group g : groups) if (g.slug.equals(slug)) return g;
        return null;
    }

    Group groupBySearchId(int id) {
        for (Group g : groups) if (g.searchId == id) return g;
        return null;
    }

    Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    Category category(String slug, String nameSlug) {
        for (Category c : categories) if (c.slug.equals(slug) && slug(c.name).equalsIgnoreCase(nameSlug)) return c;
        return null;
    }

    Story story(int id) {
        for (Story s : stories) if (s.id == id) return s;
        return null;
    }

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    Community community(int id) {
        for (Community c : communities) if (c.id == id) return c;
        return null;
    }

    String language(int id) {
        for (Lang l : languages) if (l.id == id) return l.name;
        return "";
    }

    /** A language given by id or by name; 0 when none matches. */
    int languageId(String idOrName) {
        for (Lang l : languages) if (String.valueOf(l.id).equals(idOrName) || l.name.equalsIgnoreCase(idOrName)) return l.id;
        return 0;
    }

    List<Story> storiesIn(Category c) {
        List<Story> list = new ArrayList<>();
        for (Story s : stories) if (s.categories.contains(c.id)) list.add(s);
        return list;
    }

    List<Story> storiesWrittenBy(int userId) {
        List<Story> list = new ArrayList<>();
        for (Story s : stories) if (s.author == userId) list.add(s);
        return list;
    }

    static boolean crossover(Story s) {
        return s.categories.size() > 1;
    }

    static int words(Story s) {
        int n = 0;
        for (Chapter c : s.chapters) for (String p : c.text) n += p.trim().isEmpty() ? 0 : p.trim().split("\\s+").length;
        return n;
    }

    int favs(Story s) {
        int n = 0;
        for (User u : users) if (u.favStories.contains(s.id)) n++;
        return n;
    }

    int follows(Story s) {
        int n = 0;
        for (User u : users) if (u.followStories.contains(s.id)) n++;
        return n;
    }

    int followers(Community c) {
        int n = 0;
        for (User u : users) if (u.followCommunities.contains(c.id)) n++;
        return n;
    }

    static LocalDate date(String iso) {
        return LocalDate.parse(iso);
    }

    /** The last activity of a story: its update, else its publication. */
    static LocalDate lastDate(Story s) {
        return date(s.updated != null ? s.updated : s.published);
    }

    static long daysAgo(LocalDate d) {
        return ChronoUnit.DAYS.between(d, LocalDate.now());
    }

    /** The id of a chapter's text, which a posted review names. */
    static int textId(Story s, int chapter) {
        return s.id * 1000 + chapter;
    }

    /** Seconds since 1970 at the start of the day (UTC). */
    static long utime(String iso) {
        return date(iso).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    /** "M/D/YYYY", the site's date form. */
    static String shortDate(String iso) {
        LocalDate d = date(iso);
        return d.getMonthValue() + "/" + d.getDayOfMonth() + "/" + d.getYear();
    }

    /** The name as it stands in a path: "A Midsummer Night's Dream" gives "A-Midsummer-Night-s-Dream". */
    static String slug(String name) {
        return name.replaceAll("[^A-Za-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
