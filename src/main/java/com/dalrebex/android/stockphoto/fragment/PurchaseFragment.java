/*
 * Shows the plans that can be bought in a list and takes a chosen plan through to a submitted card
 * payment. loadPlans fetches the plans through RestClient and fills the list, and refreshHandler
 * turns the swipe-refresh spinner on and off. When a plan is chosen, PackageAdapter calls
 * onPackageSelected through PackageCallback, and the user then picks a country. A country with a
 * VatRates entry leads to a VAT-number dialog and a bill; any other country goes straight to
 * checkout with no VAT. The card form reports back to onCardSubmitted, which builds a JSON body
 * and submits it. selectedPackage, userLocale and couponCode are set by earlier steps and read by
 * later ones, so the steps must run in this order.
 */
package com.dalrebex.android.stockphoto.fragment;

import adyen.com.adyenuisdk.PaymentActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.adapter.PackageAdapter;
import com.dalrebex.android.stockphoto.billing.BillDialog;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.PackageCallback;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.GlobalData;
import com.dalrebex.android.stockphoto.model.Package;
import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.VatRates;
import com.dalrebex.android.stockphoto.webservice.RestClient;
import com.rf.library.picker.CountryPickerDialog;
import api.client.PaymentApi;
import app.common.core.api.VatApi;
import app.core.library.model.ApiError;
import app.common.core.model.VatCheckError;
import app.vat.ui.VatInputDialog;
import app.locale.util.LocaleUtils;

import java.util.List;
import java.util.Locale;

/**
 * Implements PackageCallback so the adapter's rows can report a chosen plan. Implements
 * CardFormListener because this fragment is passed to PaymentActivity.Builder.build, so the card
 * form's results come back here.
 */
public class PurchaseFragment extends Fragment implements PackageCallback, adyen.com.adyenuisdk.CardFormListener
{
    private ListView packageList;
    private PackageAdapter packageAdapter;
    private Button          historyButton;

    /**
     * Holds the text typed into VatInputDialog. It starts empty and is reset to empty on cancel
     * and after each payment result. It is passed on to BillDialog and to submitPayment.
     */
    String couponCode = "";
    private RestClient restClient;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set in onPackageSelected before the country picker opens. launchAdyenCheckout, the bill
     * dialog and onCardSubmitted all read it and expect it to be set.
     */
    private Package selectedPackage;
    /**
     * The brand code taken from the submitted card type, or null when the type is not supported.
     */
    private String cardBrand;
    /**
     * The country chosen in the picker. Its country code drives the Netherlands check and the
     * billing_country field of the payment JSON.
     */
    private Locale userLocale;
    private TextView footerView;
    private FrameLayout emptyView;

    /**
     * Shows the spinner and starts a plans request, then installs a callback. The callback hides
     * the spinner and either fills the list or leaves it empty so emptyView shows. Each call
     * creates a new RestClient, so a refresh replaces the reference held in the field.
     */
    private void loadPlans()
    {
        refreshHandler.sendEmptyMessage(1);
        restClient = new RestClient();
        restClient.getPlans();
        ResultHandler callback = new ResultHandler()
        {
            @Override
            public void onSuccess(Object result)
            {
                // The reply can arrive after the fragment was detached, when getActivity() returns
                // null. In that case the result is dropped and the spinner is left alone.
                if (getActivity() != null && isAdded())
                {
                    refreshHandler.sendEmptyMessage(0);
                    List<Package> packages = (List<Package>) result;
                    if (packages == null)
                    {
                        Logs.info("purchase", "null");
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // With a null adapter, AdapterView counts the list as empty and
                                // shows emptyView instead of old rows.
                                packageList.setEmptyView(emptyView);
                                packageList.setAdapter(null);
                            }
                        });
                    }
                    else
                    {
                        showPackages(packages);
                    }
                }
            }

            @Override
            public void onError(Err errInfo)
            {
                // Unlike onSuccess, this branch hides the spinner before checking that the
                // fragment is still attached.
                refreshHandler.sendEmptyMessage(0);
                if (getActivity() != null && isAdded())
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            packageList.setEmptyView(emptyView);
                            packageList.setAdapter(null);
                        }
                    });
                }
            }
        };
        restClient.setCallBackListener(callback);
    }

    // 0 hides the refresh indicator, 1 shows it
    private Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The no-argument Handler constructor binds to the Looper of the thread that creates
            // this fragment. Because of that, the request callbacks can post 0 or 1 here from any
            // thread.
            switch (msg.what)
            {
                case 0:
                    swipeRefresh.setRefreshing(false);
                    break;
                case 1:
                    swipeRefresh.setRefreshing(true);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.main_purchase, container, false);
        packageList = root.findViewById(R.id.lv_purchase);

        historyButton = root.findViewById(R.id.toolbar_btn_history);
        emptyView = root.findViewById(R.id.emptyView);
        emptyView.findViewById(R.id.other_option).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openProductsPage();
            }
        });
        // The history button appears only when an account exists. Otherwise GONE removes it from
        // the layout.
        if (AccountHelper.getInstance().hasAccount())
        {
            historyButton.setVisibility(View.VISIBLE);
            historyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Swaps the history screen into the purchase container and adds the change to
                    // the back stack, so Back returns to the plan list.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container_purchase, PurchaseHistoryFragment.newInstance(), "purchase");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }
        else
            historyButton.setVisibility(View.GONE);

        // The footer is a plain TextView 80 pixels tall. As a footer view it counts in
        // parent.getCount(), which is why the click listener below treats the last position as the
        // footer.
        footerView = new TextView(getActivity());
        footerView.setGravity(Gravity.CENTER);
        footerView.setText(R.string.purchase_a_plan_instead);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 80));
        footerView.setTextColor(getResources().getColor(R.color.white));
        packageList.addFooterView(footerView);

        // the last row is the footer, which opens the products page
        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Example: with three plans the footer sits at position 3 and getCount() returns
                // 4, so 4 - 1 = 3 matches only the footer. Taps on plan rows do nothing in this
                // listener.
                if (position == parent.getCount() - 1)
                {
                    openProductsPage();
                }
            }
        });
        swipeRefresh = root.findViewById(R.id.purchase_swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadPlans();
            }
        });
        // The view is recreated when this fragment comes back from the back stack, so plans are
        // fetched again each time. Pull-to-refresh reruns the same load.
        loadPlans();
        return root;
    }

    /**
     * Reached from both emptyView's other_option button and the footer row. It swaps in a
     * WebViewFragment and keeps this screen on the back stack.
     */
    private void openProductsPage()
    {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_purchase, WebViewFragment.newInstance("http://www.photostock.example/products/"), "purchase");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Posts to the UI thread because it is called from the request callback. Each load builds a
     * new adapter instead of updating the old one. emptyView is set again so an empty result still
     * shows it.
     */
    private void showPackages(final List<Package> packages)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                packageList.setEmptyView(emptyView);
                packageAdapter = new PackageAdapter(getActivity(), packages, PurchaseFragment.this);
                packageList.setAdapter(packageAdapter);
            }
        });

    }

    /**
     * The amount charged is price + vatRate * price, so vatRate works as a fraction, not a
     * percent. Example: a price string "10.00" with rate 0.21 gives 10 + 2.1 = 12.1 USD, and a
     * rate of 0 charges the bare price. A CardRequestException is only logged, and no activity is
     * started.
     */
    private void launchAdyenCheckout(float vatRate)
    {
        adyen.com.adyenuisdk.CardRequest adyenPayment = new adyen.com.adyenuisdk.CardRequest();
        try
        {
            float price = Float.valueOf(selectedPackage.getPrice());
            adyenPayment.setColor(R.color.generalGrey);
            adyenPayment.setLogo(R.mipmap.ic_launcher);
            adyenPayment.setAmount(price + (vatRate * price));
            adyenPayment.setCurrency(adyen.com.adyenuisdk.CardCurrency.USD);
            adyenPayment.setToken("YOUR_ADYEN_TOKEN");
            adyenPayment.setMerchantName(getString(R.string.app_name));
            adyenPayment.setDescription(selectedPackage.getDescription());
            // The test backend is chosen when Defaults.getDefaultId() returns 0.
            adyenPayment.setTestBackend(com.dalrebex.android.stockphoto.utils.Defaults.getDefaultId() == 0);
            PaymentActivity.Builder adyenBuilder = new PaymentActivity.Builder(adyenPayment);
            // The Builder gets this fragment as its listener, so onCardSubmitted and
            // onCheckoutFailed receive the form's outcome.
            startActivity(adyenBuilder.build(this, getActivity()));
        }
        catch (adyen.com.adyenuisdk.CardRequestException e)
        {
            Log.e("tag", e.getMessage(), e);

        }
    }

    /**
     * Without an account, only a toast is shown and selectedPackage stays unchanged. With one, the
     * chosen country decides the path: a country with a VatRates entry goes through startPayment,
     * and any other goes straight to checkout with zero VAT.
     */
    @Override
    public void onPackageSelected(Package item)
    {
        if (AccountHelper.getInstance().hasAccount())
        {
            selectedPackage = item;
            final CountryPickerDialog cpd = new CountryPickerDialog((Activity) getContext());
            cpd.setOnCountrySelectedListener(new CountryPickerDialog.OnCountrySelectedListener()
            {
                @Override
                public void onCountrySelected(CountryPickerDialog picker, Locale country)
                {
                    userLocale = country;

                    if (VatRates.hasVatRate(country.getCountry()))
                    {
                        float vatRate = VatRates.getVatRate(country.getCountry());
                        startPayment(vatRate);
                    }
                    else
                        launchAdyenCheckout(0);
                    // The picker is dismissed only after the next dialog or activity has been
                    // started.
                    picker.dismiss();
                }
            });
            cpd.show();
        }
        else
        {
            Toast.makeText(getActivity(), R.string.please_login_to_continue, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens VatInputDialog with the current couponCode. Cancel clears the code and shows the bill
     * at the country's rate. Confirming with an empty field also shows the bill but keeps
     * couponCode as it was. Text that is not empty is checked by VatApi before a path is chosen.
     */
    private void startPayment(final float vatRate)
    {
        VatInputDialog vatInputDialog = new VatInputDialog(getActivity(), couponCode);
        vatInputDialog.setListener(new VatInputDialog.VatInputListener()
        {
            @Override
            public void onCancel(VatInputDialog dialog, EditText editText)
            {
                dialog.dismiss();
                couponCode = "";
                showBillDialog(selectedPackage, vatRate);
            }

            @Override
            public void onConfirm(VatInputDialog dialog, EditText editText)
            {
                dialog.dismiss();
                String inputCode = editText.getText().toString();
                if (inputCode.length() == 0)
                {
                    showBillDialog(selectedPackage, vatRate);
                }
                else
                {
                    // Stored before validation, so BillDialog or submitPayment sees the entered
                    // text whichever branch follows.
                    couponCode = inputCode;
                    VatApi.Companion.validate(inputCode, new VatApi.Callbacks.Listener()
                    {
                        @Override
                        public void onResult(boolean initSuccess, VatCheckError vatCheckError)
                        {
                            // a valid number waives VAT, except for the Netherlands
                            if (initSuccess && !userLocale.getCountry().equalsIgnoreCase("nl"))
                            {
                                // Example: a valid number with country DE starts checkout at rate
                                // 0. For NL, or when validation does not succeed, the bill is
                                // shown with the country rate.
                                launchAdyenCheckout(0);
                            }
                            else
                            {
                                showBillDialog(selectedPackage, vatRate);
                            }
                        }

                        @Override
                        public void onError(int code, String message)
                        {
                            // A validation error only shows a toast with the message. No bill or
                            // checkout follows, and couponCode keeps the entered text.
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            }
        });
        vatInputDialog.show();
    }

    /**
     * Posts to the UI thread because it is reached from dialog and network callbacks. Confirming
     * starts checkout with the same vatRate. The negative button only closes the dialog, which
     * ends the flow.
     */
    private void showBillDialog(final Package item, final float vatRate)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BillDialog dialog = new BillDialog(getActivity(), item, vatRate, couponCode);
                dialog.listener = new BillDialog.Callback()
                {
                    @Override
                    public void onPositive(BillDialog d)
                    {
                        d.dismiss();
                        launchAdyenCheckout(vatRate);
                    }

                    @Override
                    public void onNegative(BillDialog d)
                    {
                        d.dismiss();
                    }
                };
                dialog.show();
            }
        });
    }

    /**
     * Maps the card type to a brand code: VISA, AMEX, or MAST for Mastercard. Any other type gives
     * null and an invalid-card dialog. Otherwise it submits the JSON from buildPaymentJson with
     * the username, the id of selectedPackage, the brand, the card form's country, the system
     * language code and couponCode.
     */
    @Override
    public void onCardSubmitted(adyen.com.adyenuisdk.CardResult adyenAction)
    {
        Logs.info("Adyencheckout", adyenAction.getCardData());
        String country = adyenAction.getCountry();
        adyen.com.adyenuisdk.CardType adyenCard = adyenAction.getCardType();

        switch (adyenCard)
        {
            case VISA:
                cardBrand = "VISA";
                break;

            case AMEX:
                cardBrand = "AMEX";
                break;

            case MASTERCARD:
                cardBrand = "MAST";
                break;

            default:
                cardBrand = null;
                break;
        }
        AccountDB accountInfo = AccountHelper.getInstance().getAccount();
        // The account check runs before the brand check. A missing account therefore returns with
        // no dialog, even for an unsupported card.
        if (accountInfo == null) return;
        if (cardBrand == null)
        {
            showErrorDialog(R.string.invalid_credit_card);
            return;
        }
        String jsonString = buildPaymentJson(adyenAction).toString();
        String userName = accountInfo.getUsername();
        String productId = selectedPackage.getId();
        String lang = GlobalData.getGlobalInstance().getSysLanguageCode();
        PaymentApi.PaymentApiCompanion.submitPayment(jsonString, userName, productId, cardBrand, country, lang, couponCode, new PaymentApi.PaymentListener()
        {
            @Override
            public void onSuccess(String transactionId)
            {
                // Runs on the UI thread. It clears the coupon, switches MainActivity to tab 4, and
                // sends a local broadcast with action 5 and the returned transaction id.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        couponCode = "";
                        ((MainActivity) getActivity()).selectTab(4);
                        Intent intent = new Intent("likebox-event-notification");
                        intent.putExtra("action", 5);
                        intent.putExtra("transid", transactionId);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                });
            }
            @Override
            public void onError(ApiError error)
            {
                // A failure also clears the coupon, so the next attempt starts with an empty code.
                couponCode = "";
                showErrorDialog(R.string.transaction_failed);
            }
        });
    }

    /**
     * Builds the request body: the amount in whole cents, the encrypted card data under
     * additionalData, the picked billing country, and the package description as reference.
     * Example: 12.1 becomes Math.round(12.1 * 100) = 1210, and the rounding absorbs float error in
     * the product. On a JSONException it returns null.
     */
    private org.json.JSONObject buildPaymentJson(adyen.com.adyenuisdk.CardResult adyenAction)
    {
        try
        {
            org.json.JSONObject jsonCard = new org.json.JSONObject();
            org.json.JSONObject json = new org.json.JSONObject();
            org.json.JSONObject total = new org.json.JSONObject();
            total.put("currency", "USD");
            total.put("value", Math.round(adyenAction.getAmount() * 100));

            jsonCard.put("card.encrypted.json", adyenAction.getCardData());
            json.put("additionalData", jsonCard);
            json.put("amount", total);
            json.put("billing_country", userLocale.getCountry());
            Log.d("yy", "Adyen country short " + adyenAction.getCountry());
            // The merchant account follows the card form's country: US first, then EU members
            // according to LocaleUtils, then every other country. billing_country comes from the
            // picker instead, so the two countries can differ.
            if (adyenAction.getCountry().contentEquals("US"))
                json.put("merchantAccount", "YOUR_MERCHANT_ACCOUNT_US");
            else if (LocaleUtils.LocaleUtilsCompanion.isEuCountry(adyenAction.getCountry()))
                json.put("merchantAccount", "YOUR_MERCHANT_ACCOUNT_EU");
            else
                json.put("merchantAccount", "YOUR_MERCHANT_ACCOUNT_HK");
            json.put("reference", selectedPackage.getDescription());
            Logs.info("jsonstring", json.toString());
            return json;
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes a string resource id, and the OK button only closes the dialog. Posted to the UI
     * thread because network callbacks call it.
     */
    private void showErrorDialog(final int errorMsg)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final AlertDialog.Builder errorDialog = new AlertDialog.Builder(getContext());
                errorDialog.setTitle(R.string.error)
                        .setMessage(errorMsg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        }).show();
            }
        });
    }

    /**
     * A failed checkout is only logged, and nothing is shown to the user here.
     */
    @Override
    public void onCheckoutFailed(String msg)
    {
        Logs.info("Adyencheckout", msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
