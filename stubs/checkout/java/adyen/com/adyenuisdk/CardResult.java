// Stand-in for the card-checkout SDK (not served by any registry): the card entered on the form,
// handed to the listener when Pay is pressed. Nothing is encrypted or charged here.
package adyen.com.adyenuisdk;

public class CardResult {

    private final float amount;
    private final CardType cardType;
    private final String country;
    private final String cardData;

    public CardResult(float amount, CardType cardType, String country, String cardData) {
        this.amount = amount;
        this.cardType = cardType;
        this.country = country;
        this.cardData = cardData;
    }

    public float getAmount() {
        return amount;
    }

    public CardType getCardType() {
        return cardType;
    }

    /** ISO 3166 two-letter code chosen with the country button. */
    public String getCountry() {
        return country;
    }

    /** The entered number, expiry date and CVC as a JSON object string. */
    public String getCardData() {
        return cardData;
    }
}
