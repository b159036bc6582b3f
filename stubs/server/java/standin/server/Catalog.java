/*
 * Stand-in for the app's API server (which can't be had): the fixed catalogue it serves, read
 * from stubs/server/data/catalog.json (images with their keywords, filters and sizes,
 * contributors, categories, plans, the app's key, and the seed accounts).
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads catalog.json once into plain field holders and lookup maps. load must be given the current
 * time, because each image's date is derived from its days_old: days_old 3 gives now minus 3 ×
 * DAY. Numbers that are absent read as 0 through num, while a plan without days or subs_type keeps
 * 365 and an empty string. A repeated id or filename replaces the earlier entry in its map, though
 * images keeps every entry in file order.
 */
final class Catalog {
    static final long DAY = 24L * 3600 * 1000;

    static final class Contributor {
        String id, realname, location, datejoined;
    }

    static final class Size {
        String label, format;
        int width, height, price;
    }

    static final class Image {
        String id, filename, folder, contributor, description, media, orientation, collection;
        List<String> keywords = new ArrayList<>();
        int colour, people, popularity, modelRelease, propertyRelease;
        boolean cutout;
        long date;
        List<Size> sizes = new ArrayList<>();

        /** The premium collection shows as its own media type; the app offers "contact us" for it. */
        String mediatype() {
            return "evo".equals(collection) ? "evo" : media;
        }

        Size size(String label) {
            for (Size s : sizes) if (s.label.equals(label)) return s;
            return null;
        }

        Size largestJpg() {
            Size best = null;
            for (Size s : sizes) if (s.format.equals("jpg")) best = s;
            return best;
        }
    }

    static final class Category {
        String name, keyword;
    }

    static final class Plan {
        String id, description, price, currency, kind, subsType = "";
        int amount, days = 365;
    }

    String apiKey, apiSecret, channelKey;
    int tokenLifetimeSeconds;
    final Map<String, Contributor> contributors = new LinkedHashMap<>();
    final List<Image> images = new ArrayList<>();
    final Map<String, Image> byId = new LinkedHashMap<>();
    final Map<String, Image> byFilename = new LinkedHashMap<>();
    final List<Category> categories = new ArrayList<>();
    final Map<String, Plan> plans = new LinkedHashMap<>();
    final List<Map<String, Object>> seedUsers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    static Catalog load(Path dataDir, long now) throws IOException {
        Map<String, Object> root = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(dataDir.resolve("catalog.json")), StandardCharsets.UTF_8));
        Catalog c = new Catalog();
        Map<String, Object> client = (Map<String, Object>) root.get("client");
        c.apiKey = (String) client.get("apikey");
        c.apiSecret = (String) client.get("secret");
        c.channelKey = (String) client.get("channel");
        c.tokenLifetimeSeconds = num(root.get("token_lifetime_seconds"));
        for (Object o : (List<Object>) root.get("contributors")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Contributor k = new Contributor();
            k.id = (String) m.get("id");
            k.realname = (String) m.get("realname");
            k.location = (String) m.get("location");
            k.datejoined = (String) m.get("datejoined");
            c.contributors.put(k.id, k);
        }
        for (Object o : (List<Object>) root.get("categories")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Category k = new Category();
            k.name = (String) m.get("name");
            k.keyword = (String) m.get("keyword");
            c.categories.add(k);
        }
        for (Object o : (List<Object>) root.get("plans")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Plan p = new Plan();
            p.id = (String) m.get("id");
            p.description = (String) m.get("description");
            p.price = (String) m.get("price");
            p.currency = (String) m.get("currency");
            p.kind = (String) m.get("kind");
            p.amount = num(m.get("amount"));
            if (m.containsKey("subs_type")) p.subsType = (String) m.get("subs_type");
            if (m.containsKey("days")) p.days = num(m.get("days"));
            c.plans.put(p.id, p);
        }
        for (Object o : (List<Object>) root.get("images")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Image im = new Image();
            im.id = (String) m.get("id");
            im.filename = (String) m.get("filename");
            im.folder = (String) m.get("folder");
            im.contributor = (String) m.get("contributor");
            im.description = (String) m.get("description");
            for (Object k : (List<Object>) m.get("keywords")) im.keywords.add((String) k);
            im.media = (String) m.get("media");
            im.orientation = (String) m.get("orientation");
            im.collection = (String) m.get("collection");
            im.colour = num(m.get("colour"));
            im.people = num(m.get("people"));
            im.popularity = num(m.get("popularity"));
            im.cutout = Boolean.TRUE.equals(m.get("cutout"));
            im.modelRelease = num(m.get("model_release"));
            im.propertyRelease = num(m.get("property_release"));
            im.date = now - num(m.get("days_old")) * DAY;
            for (Object r : (List<Object>) m.get("sizes")) {
                List<Object> row = (List<Object>) r;
                Size s = new Size();
                s.label = (String) row.get(0);
                s.format = (String) row.get(1);
                s.width = num(row.get(2));
                s.height = num(row.get(3));
                s.price = num(row.get(4));
                im.sizes.add(s);
            }
            c.images.add(im);
            c.byId.put(im.id, im);
            c.byFilename.put(im.filename, im);
        }
        for (Object o : (List<Object>) root.get("users")) c.seedUsers.add((Map<String, Object>) o);
        return c;
    }

    static int num(Object o) {
        return o == null ? 0 : ((Number) o).intValue();
    }
}
