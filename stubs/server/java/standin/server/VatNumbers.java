/*
 * Stand-in for the app's API server (which can't be had): checks the form of an EU VAT number
 * (country prefix and that country's digit pattern) and tells its country. It does not ask any
 * tax register.
 */
package standin.server;

import java.util.HashMap;
import java.util.Map;

final class VatNumbers {
    private static final Map<String, String> PATTERNS = new HashMap<>();

    static {
        PATTERNS.put("AT", "U\\d{8}");
        PATTERNS.put("BE", "[01]\\d{9}");
        PATTERNS.put("BG", "\\d{9,10}");
        PATTERNS.put("CY", "\\d{8}[A-Z]");
        PATTERNS.put("CZ", "\\d{8,10}");
        PATTERNS.put("DE", "\\d{9}");
        PATTERNS.put("DK", "\\d{8}");
        PATTERNS.put("EE", "\\d{9}");
        PATTERNS.put("EL", "\\d{9}");
        PATTERNS.put("ES", "[A-Z0-9]\\d{7}[A-Z0-9]");
        PATTERNS.put("FI", "\\d{8}");
        PATTERNS.put("FR", "[A-HJ-NP-Z0-9]{2}\\d{9}");
        PATTERNS.put("HR", "\\d{11}");
        PATTERNS.put("HU", "\\d{8}");
        PATTERNS.put("IE", "\\d[A-Z0-9+*]\\d{5}[A-Z]{1,2}");
        PATTERNS.put("IT", "\\d{11}");
        PATTERNS.put("LT", "\\d{9}|\\d{12}");
        PATTERNS.put("LU", "\\d{8}");
        PATTERNS.put("LV", "\\d{11}");
        PATTERNS.put("MT", "\\d{8}");
        PATTERNS.put("NL", "\\d{9}B\\d{2}");
        PATTERNS.put("PL", "\\d{10}");
        PATTERNS.put("PT", "\\d{9}");
        PATTERNS.put("RO", "\\d{2,10}");
        PATTERNS.put("SE", "\\d{12}");
        PATTERNS.put("SI", "\\d{8}");
        PATTERNS.put("SK", "\\d{10}");
    }

    static String normalize(String number) {
        return number.toUpperCase().replaceAll("[\\s.\\-]", "");
    }

    /** The ISO country of a well-formed number (Greece's prefix EL gives GR), else null. */
    static String country(String number) {
        String n = normalize(number);
        if (n.length() < 4) return null;
        String prefix = n.substring(0, 2);
        String pattern = PATTERNS.get(prefix);
        if (pattern == null || !n.substring(2).matches(pattern)) return null;
        return prefix.equals("EL") ? "GR" : prefix;
    }

    /** Why a number is refused, for a refused number. */
    static String reason(String number) {
        String n = normalize(number);
        if (n.length() < 4 || !PATTERNS.containsKey(n.substring(0, 2))) return "not an EU VAT number prefix";
        return "wrong format for " + n.substring(0, 2);
    }
}
