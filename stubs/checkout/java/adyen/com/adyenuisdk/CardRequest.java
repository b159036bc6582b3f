// Stand-in for the card-checkout SDK (not served by any registry): what the card form shows and
// charges for (brand colour and logo, amount, currency, token, merchant name, item description,
// test-backend flag).
package adyen.com.adyenuisdk;

public class CardRequest {

    int color;
    int logo;
    float amount;
    CardCurrency currency;
    String token;
    String merchantName;
    String description;
    boolean testBackend;

    public void setColor(int colorRes) {
        this.color = colorRes;
    }

    public void setLogo(int drawableRes) {
        this.logo = drawableRes;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCurrency(CardCurrency currency) {
        this.currency = currency;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTestBackend(boolean testBackend) {
        this.testBackend = testBackend;
    }
}
