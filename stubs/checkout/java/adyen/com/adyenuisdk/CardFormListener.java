// Stand-in for the card-checkout SDK (not served by any registry): the listener that receives what
// the card form hands back. It takes no payment.
package adyen.com.adyenuisdk;

public interface CardFormListener {

    /** Pay was pressed with every field filled in: the entered card, its country and the amount. */
    void onCardSubmitted(CardResult result);

    /** The form was left without paying (Back). */
    void onCheckoutFailed(String message);
}
