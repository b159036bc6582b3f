// Stand-in for the card-checkout SDK (not served by any registry): thrown when a card request
// cannot be shown (no amount, currency or token).
package adyen.com.adyenuisdk;

public class CardRequestException extends Exception {

    public CardRequestException(String message) {
        super(message);
    }
}
