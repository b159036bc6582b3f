/*
 * Stand-in for the app's API server (which can't be had): one XML element of a reply, with its
 * attributes in order, its child elements and its text, written out with escaping.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Xml {
    final String name;
    private final Map<String, String> attrs = new LinkedHashMap<>();
    private final List<Xml> children = new ArrayList<>();
    private String text;

    Xml(String name) {
        this.name = name;
    }

    Xml attr(String key, Object value) {
        attrs.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    Xml add(Xml child) {
        children.add(child);
        return this;
    }

    /** Adds a child element holding only text, e.g. {@code <status>removed</status>}. */
    Xml child(String name, Object text) {
        return add(new Xml(name).text(String.valueOf(text)));
    }

    Xml text(String text) {
        this.text = text;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        write(b);
        return b.toString();
    }

    private void write(StringBuilder b) {
        b.append('<').append(name);
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        }
        if (children.isEmpty() && text == null) {
            b.append("/>");
            return;
        }
        b.append('>');
        if (text != null) b.append(escape(text));
        for (Xml c : children) c.write(b);
        b.append("</").append(name).append('>');
    }

    static String escape(String v) {
        StringBuilder b = new StringBuilder(v.length());
        for (char c : v.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
