// Stand-in for the card-checkout SDK (not served by any registry): the currency of a card request.
package adyen.com.adyenuisdk;

public enum CardCurrency {
    USD
}
