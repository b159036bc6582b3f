// Stand-in for the card-checkout SDK (not served by any registry): its start-up call. It keeps the
// application context, whose locale gives the card form its first country.
package adyen.com.adyenuisdk;

import android.content.Context;

public final class CardCheckout {

    private static Context appContext;

    private CardCheckout() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static String defaultCountry() {
        String country = appContext == null ? ""
                : appContext.getResources().getConfiguration().getLocales().get(0).getCountry();
        return country.isEmpty() ? "US" : country;
    }
}
