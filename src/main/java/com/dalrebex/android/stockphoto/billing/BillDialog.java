/*
 * Shows a purchase summary for one package: its description, base price, VAT amount and total,
 * plus two buttons whose clicks go to the public listener. The constructor only stores the package
 * and tax rate. Views are bound and all figures are computed in onCreate, so the package must
 * carry a price before the dialog is shown.
 */
package com.dalrebex.android.stockphoto.billing;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.model.Package;

public class BillDialog extends Dialog{
    Package product;
    TextView priceText, titleText, taxTitle, taxPrice, totalText;
    Button positiveButton, negativeButton;
    /**
     * A fraction, not a percent: 0.2 means 20%.
     */
    float taxRate = 0;

    public interface Callback{
        void onPositive(BillDialog dialog);
        void onNegative(BillDialog dialog);
    }

    /**
     * Assign this before the user can tap a button. While it is null, both buttons do nothing, and
     * the dialog never dismisses itself, so the callback has to.
     */
    public Callback listener;
    public BillDialog(Activity context, Package pd, float tax, String productName) {
        super(context);
        product = pd;
        taxRate = tax;
    }

    View.OnClickListener positiveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onPositive(BillDialog.this);
            }
        }
    };

    View.OnClickListener negativeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onNegative(BillDialog.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bill);
        priceText = findViewById(R.id.product_price);
        titleText = findViewById(R.id.product_title);
        taxTitle = findViewById(R.id.tax_title);
        taxPrice = findViewById(R.id.tax_price);
        totalText = findViewById(R.id.total);

        positiveButton = findViewById(R.id.positive_btn);
        positiveButton.setOnClickListener(positiveClick);
        negativeButton = findViewById(R.id.negative_btn);
        negativeButton.setOnClickListener(negativeClick);

        // The price string must parse as a float, or parseFloat throws NumberFormatException and
        // onCreate fails. Example: price "10" with taxRate 0.07 gives tax 0.70 and total 10.70,
        // shown as "+$0.70" and "$10.70".
        float price = Float.parseFloat(product.getPrice());
        float tax = price * taxRate;
        float total = price + tax;
        titleText.setText(product.getDescription());
        // This is plain float concatenation, so a price of 10 shows as "$10.0" rather than with
        // two decimals.
        priceText.setText("$"+price);
        // The cast truncates, so a rate of 0.075 is labelled "VAT (7%)".
        taxTitle.setText("VAT ("+(int)(taxRate*100)+"%)");
        taxPrice.setText(String.format("+$%.2f", tax));

        totalText.setText(String.format("$%.2f", total));
    }
}
