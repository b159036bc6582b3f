/*
 * Stand-in for the app's API server (which can't be had): keyword search with the app's
 * filters and sort orders, similar images, keyword suggestions and related keywords, all
 * worked out from the catalogue.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Search {
    private final Catalog catalog;

    Search(Catalog catalog) {
        this.catalog = catalog;
    }

    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        if (text == null) return out;
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) out.add(w);
        }
        return out;
    }

    private static String stem(String w) {
        return w.length() > 3 && w.endsWith("s") ? w.substring(0, w.length() - 1) : w;
    }

    /** How well one query word matches an image: 3 a keyword, 2 a keyword's start, 1 the description, 0 none. */
    static int match(Catalog.Image im, String word) {
        String q = stem(word);
        int best = 0;
        for (String k : im.keywords) {
            for (String kw : words(k)) {
                if (stem(kw).equals(q)) return 3;
                if (kw.startsWith(word)) best = Math.max(best, 2);
            }
        }
        if (best == 0) {
            for (String d : words(im.description)) if (stem(d).equals(q)) return 1;
        }
        return best;
    }

    /** Sum of the query words' match scores, or -1 when a word does not match at all. */
    static int score(Catalog.Image im, List<String> query) {
        int total = 0;
        for (String w : query) {
            int m = match(im, w);
            if (m == 0) return -1;
            total += m;
        }
        return total;
    }

    /** The images matching the search parameters, in the requested order. */
    List<Catalog.Image> find(Map<String, String> p, long now) {
        List<String> query = words(p.get("keyword"));
        List<String> exclude = words(p.get("exclude"));
        String filter = p.getOrDefault("filter", "");
        String orientation = p.getOrDefault("orientation", "");
        String collection = p.get("collection");
        String freshness = p.getOrDefault("freshness", "");
        String people = p.getOrDefault("people", "");
        String colour = p.getOrDefault("color", "");
        String others = p.getOrDefault("others", "");
        final Map<Catalog.Image, Integer> scores = new HashMap<>();
        List<Catalog.Image> hits = new ArrayList<>();
        for (Catalog.Image im : catalog.images) {
            int s = score(im, query);
            if (s < 0) continue;
            boolean excluded = false;
            for (String w : exclude) if (match(im, w) > 0) excluded = true;
            if (excluded) continue;
            if (filter.equals("1") && !im.media.equals("photo")) continue;
            if (filter.equals("2") && !im.media.equals("vector")) continue;
            if (filter.equals("3") && !im.media.equals("editorial")) continue;
            if (!orientation.isEmpty() && !im.orientation.equals(orientationName(orientation))) continue;
            if (collection != null && !collection.isEmpty() && !im.collection.equals(collectionName(collection))) continue;
            long days = freshnessDays(freshness);
            if (days > 0 && now - im.date > days * Catalog.DAY) continue;
            if (!people.isEmpty()) {
                int n = Integer.parseInt(people);
                if (n >= 4 ? im.people < 4 : im.people != n) continue;
            }
            if (!colour.isEmpty() && im.colour != Integer.parseInt(colour)) continue;
            if (others.equals("1") && !im.cutout) continue;
            scores.put(im, s);
            hits.add(im);
        }
        Comparator<Catalog.Image> relevance = Comparator
                .comparing((Catalog.Image im) -> -scores.get(im))
                .thenComparing(im -> -im.popularity);
        switch (p.getOrDefault("sort", "0")) {
            case "1":
                hits.sort(relevance);
                return byVariety(hits);
            case "2":
                hits.sort(Comparator.comparing((Catalog.Image im) -> -im.date).thenComparing(relevance));
                break;
            case "3":
                final String country = p.getOrDefault("country", "");
                hits.sort(Comparator.comparing((Catalog.Image im) ->
                        catalog.contributors.get(im.contributor).location.equalsIgnoreCase(country) ? 0 : 1)
                        .thenComparing(relevance));
                break;
            case "4":
                hits.sort(Comparator.comparing((Catalog.Image im) -> -im.popularity));
                break;
            default:
                hits.sort(relevance);
        }
        return hits;
    }

    /** Takes one image per contributor in turn, so no contributor fills a page. */
    private static List<Catalog.Image> byVariety(List<Catalog.Image> ranked) {
        Map<String, List<Catalog.Image>> queues = new LinkedHashMap<>();
        for (Catalog.Image im : ranked) queues.computeIfAbsent(im.contributor, k -> new ArrayList<>()).add(im);
        List<Catalog.Image> out = new ArrayList<>();
        while (out.size() < ranked.size()) {
            for (List<Catalog.Image> q : queues.values()) if (!q.isEmpty()) out.add(q.remove(0));
        }
        return out;
    }

    static String orientationName(String code) {
        switch (code) {
            case "1": return "horizontal";
            case "2": return "vertical";
            case "3": return "square";
            case "4": return "panoramic";
            default: return code;
        }
    }

    /** "search_fave" (the contributors a user follows) matches nothing: the server keeps no follow lists. */
    static String collectionName(String code) {
        switch (code) {
            case "search_evo": return "evo";
            case "search_std_sub": return "standard";
            case "search_editorial": return "editorial";
            default: return code;
        }
    }

    /** 1 any time, 3 past 2 days, 4 past week, 5 past month, 6 past 3 months. */
    static long freshnessDays(String code) {
        switch (code) {
            case "3": return 2;
            case "4": return 7;
            case "5": return 30;
            case "6": return 90;
            default: return 0;
        }
    }

    /** Images sharing keywords with the given one, most shared first. */
    List<Catalog.Image> similar(Catalog.Image source) {
        final Map<Catalog.Image, Integer> shared = new HashMap<>();
        List<Catalog.Image> out = new ArrayList<>();
        for (Catalog.Image im : catalog.images) {
            if (im == source) continue;
            int n = 0;
            for (String k : im.keywords) if (source.keywords.contains(k)) n++;
            if (n == 0) continue;
            if (im.contributor.equals(source.contributor)) n++;
            shared.put(im, n);
            out.add(im);
        }
        out.sort(Comparator.comparing((Catalog.Image im) -> -shared.get(im)).thenComparing(im -> -im.popularity));
        return out;
    }

    /** Catalogue keywords starting with the typed text, the most used first. */
    List<String> suggest(String typed, int max) {
        String prefix = typed.trim().toLowerCase(Locale.ROOT);
        Map<String, Integer> counts = new HashMap<>();
        for (Catalog.Image im : catalog.images) {
            for (String k : im.keywords) if (k.startsWith(prefix)) counts.merge(k, 1, Integer::sum);
        }
        return top(counts, max);
    }

    /** Keywords that most often go with the query's images, the query's own words left out. */
    List<String> related(String keyword, int max) {
        List<String> query = words(keyword);
        Map<String, Integer> counts = new HashMap<>();
        for (Catalog.Image im : catalog.images) {
            if (query.isEmpty() || score(im, query) < 0) continue;
            for (String k : im.keywords) {
                boolean own = false;
                for (String w : query) if (stem(k).equals(stem(w))) own = true;
                if (!own) counts.merge(k, 1, Integer::sum);
            }
        }
        return top(counts, max);
    }

    private static List<String> top(Map<String, Integer> counts, int max) {
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort(Comparator.comparing((String k) -> -counts.get(k)).thenComparing(k -> k));
        return keys.size() > max ? new ArrayList<>(keys.subList(0, max)) : keys;
    }
}
