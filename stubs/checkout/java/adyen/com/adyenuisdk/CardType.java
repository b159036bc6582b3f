// Stand-in for the card-checkout SDK (not served by any registry): the card type, told from the
// leading digits of the card number.
package adyen.com.adyenuisdk;

public enum CardType {
    VISA, AMEX, MASTERCARD, UNKNOWN;

    public static CardType fromNumber(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("4")) {
            return VISA;
        }
        if (digits.startsWith("34") || digits.startsWith("37")) {
            return AMEX;
        }
        if (digits.length() >= 2) {
            int two = Integer.parseInt(digits.substring(0, 2));
            if (two >= 51 && two <= 55) {
                return MASTERCARD;
            }
            if (digits.length() >= 4) {
                int four = Integer.parseInt(digits.substring(0, 4));
                if (four >= 2221 && four <= 2720) {
                    return MASTERCARD;
                }
            }
        }
        return UNKNOWN;
    }
}
