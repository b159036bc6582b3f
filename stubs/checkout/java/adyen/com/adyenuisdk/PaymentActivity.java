// Stand-in for the card-checkout SDK (not served by any registry): the card form. It shows the
// request (logo, merchant name, item description, amount), takes the card number, expiry date, CVC
// and country, and hands them to the listener on Pay; Back reports the failure. It takes no payment.
package adyen.com.adyenuisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class PaymentActivity extends Activity {

    private static final String EXTRA_COLOR = "checkout_color";
    private static final String EXTRA_LOGO = "checkout_logo";
    private static final String EXTRA_AMOUNT = "checkout_amount";
    private static final String EXTRA_CURRENCY = "checkout_currency";
    private static final String EXTRA_MERCHANT = "checkout_merchant";
    private static final String EXTRA_DESCRIPTION = "checkout_description";
    private static final String EXTRA_TEST = "checkout_test";

    /** The listener of the form that was built last; an Intent cannot carry it. */
    private static CardFormListener listener;

    public static class Builder {

        private final CardRequest request;

        public Builder(CardRequest request) throws CardRequestException {
            if (request.amount <= 0) {
                throw new CardRequestException("The amount must be above zero");
            }
            if (request.currency == null) {
                throw new CardRequestException("No currency");
            }
            if (request.token == null || request.token.isEmpty()) {
                throw new CardRequestException("No token");
            }
            this.request = request;
        }

        public Intent build(CardFormListener cardListener, Context context) {
            listener = cardListener;
            return new Intent(context, PaymentActivity.class)
                    .putExtra(EXTRA_COLOR, request.color)
                    .putExtra(EXTRA_LOGO, request.logo)
                    .putExtra(EXTRA_AMOUNT, request.amount)
                    .putExtra(EXTRA_CURRENCY, request.currency.name())
                    .putExtra(EXTRA_MERCHANT, request.merchantName)
                    .putExtra(EXTRA_DESCRIPTION, request.description)
                    .putExtra(EXTRA_TEST, request.testBackend);
        }
    }

    private EditText numberField;
    private EditText expiryField;
    private EditText cvcField;
    private Button countryButton;
    private ImageView visaImage;
    private ImageView masterImage;
    private ImageView amexImage;
    private float amount;
    private String country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_card_form);
        Intent request = getIntent();
        amount = request.getFloatExtra(EXTRA_AMOUNT, 0f);

        ImageView logo = (ImageView) findViewById(R.id.merchantLogoImage);
        if (request.getIntExtra(EXTRA_LOGO, 0) != 0) {
            logo.setImageResource(request.getIntExtra(EXTRA_LOGO, 0));
        }
        ((TextView) findViewById(R.id.merchantName)).setText(request.getStringExtra(EXTRA_MERCHANT));
        ((TextView) findViewById(R.id.itemDescription)).setText(request.getStringExtra(EXTRA_DESCRIPTION));
        if (request.getBooleanExtra(EXTRA_TEST, false)) {
            ((TextView) findViewById(R.id.adyenTerms)).append(" " + getString(R.string.checkout_test_mode));
        }

        numberField = (EditText) findViewById(R.id.credit_card_no);
        expiryField = (EditText) findViewById(R.id.credit_card_exp_date);
        cvcField = (EditText) findViewById(R.id.credit_card_cvc);
        visaImage = (ImageView) findViewById(R.id.cardType_visa);
        masterImage = (ImageView) findViewById(R.id.cardType_master);
        amexImage = (ImageView) findViewById(R.id.cardType_amex);
        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCardType(CardType.fromNumber(s.toString()));
            }
        });

        countryButton = (Button) findViewById(R.id.country_btn);
        setCountry(CardCheckout.defaultCountry());
        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCountry();
            }
        });

        Button payButton = (Button) findViewById(R.id.pay_button);
        int color = request.getIntExtra(EXTRA_COLOR, 0);
        if (color != 0) {
            payButton.setBackgroundColor(getResources().getColor(color, getTheme()));
        }
        payButton.setText(getString(R.string.checkout_pay, request.getStringExtra(EXTRA_CURRENCY),
                String.format(Locale.US, "%.2f", amount)));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void showCardType(CardType type) {
        visaImage.setAlpha(type == CardType.VISA ? 1f : 0.3f);
        masterImage.setAlpha(type == CardType.MASTERCARD ? 1f : 0.3f);
        amexImage.setAlpha(type == CardType.AMEX ? 1f : 0.3f);
    }

    private void setCountry(String code) {
        country = code;
        countryButton.setText(new Locale("", code).getDisplayCountry());
    }

    private void pickCountry() {
        final String[] codes = Locale.getISOCountries();
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            names[i] = new Locale("", codes[i]).getDisplayCountry();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCountry(codes[which]);
            }
        }).show();
    }

    private void pay() {
        boolean complete = true;
        for (EditText field : new EditText[] {numberField, expiryField, cvcField}) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(getString(R.string.checkout_field_required));
                complete = false;
            }
        }
        if (!complete) {
            return;
        }
        String number = numberField.getText().toString().replaceAll("[^0-9]", "");
        JSONObject card = new JSONObject();
        try {
            card.put("number", number);
            card.put("expiryDate", expiryField.getText().toString().trim());
            card.put("cvc", cvcField.getText().toString().trim());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        CardFormListener cardListener = listener;
        listener = null;
        finish();
        if (cardListener != null) {
            cardListener.onCardSubmitted(new CardResult(amount, CardType.fromNumber(number), country, card.toString()));
        }
    }

    @Override
    public void onBackPressed() {
        CardFormListener cardListener = listener;
        listener = null;
        super.onBackPressed();
        if (cardListener != null) {
            cardListener.onCheckoutFailed(getString(R.string.checkout_cancelled));
        }
    }
}
