/*
 * Exercises the purchase tab and the download history tab of the running app against the test
 * server, mostly logged in as demo. purchaseTab builds the activity into the activity field, which
 * buy, checkoutAmount and payWithCard then read. buy opens the country picker from a plan's Buy
 * button, and each later step is reached through the latest dialog or the next activity the app
 * starts. Results are checked as the amount in the checkout intent, shown messages, profile
 * credits and the payment JSON. withRepliesHeld covers screens that are left before their reply
 * arrives.
 */
package com.dalrebex.android.stockphoto.fragment;

import static com.dalrebex.android.stockphoto.fragment.UserTabSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.stockphoto.utility.VatRates;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.billing.BillDialog;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.EndlessScrollListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Locale;

import adyen.com.adyenuisdk.CardResult;
import adyen.com.adyenuisdk.CardType;
import adyen.com.adyenuisdk.PaymentActivity;
import app.vat.ui.VatInputDialog;
import com.rf.library.picker.CountryPickerDialog;
import standin.server.StandInServer;

/** The Purchase and Download history tabs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest extends ScreenTestSupport {

    /**
     * Set by purchaseTab, or directly in the download test, and read by the helpers that inspect
     * started activities.
     */
    private MainActivity activity;

    /** Starts the app on the Purchase tab and waits for the six plans (and the footer row). */
    private PurchaseFragment purchaseTab() throws Exception {
        // Builds the activity directly instead of through startApp, so nothing waits for the home
        // tab. Tab 2 is the purchase tab, tagged "purchase".
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(2);
        final PurchaseFragment purchase = (PurchaseFragment) activity.getSupportFragmentManager().findFragmentByTag("purchase");
        final ListView plans = purchase.getView().findViewById(R.id.lv_purchase);
        waitUntil(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 7);
        return purchase;
    }

    /** Taps Buy on a plan row and picks the billing country in the picker. */
    private void buy(PurchaseFragment purchase, int row, String country) {
        ListView plans = purchase.getView().findViewById(R.id.lv_purchase);
        // getView builds a fresh row view from the adapter, and its Buy button is clicked without
        // the row being laid out in the list.
        plans.getAdapter().getView(row, null, plans).findViewById(R.id.btn_buy).performClick();
        CountryPickerDialog picker = (CountryPickerDialog) ShadowDialog.getLatestDialog();
        // Calls the picker's listener as a selection would, with a locale that carries only the
        // country code.
        picker.getListener().onCountrySelected(picker, new Locale("", country));
    }

    private float checkoutAmount() throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // started activity. A result of 0 means the extra was missing.
        return shadowOf(activity).getNextStartedActivity().getFloatExtra("checkout_amount", 0f);
    }

    /** Fills the card form of the checkout stand-in and pays. */
    private void payWithCard() throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent form = shadowOf(activity).getNextStartedActivity();
        // The checkout must open PaymentActivity, which is then built from that same intent.
        assertEquals(PaymentActivity.class.getName(), form.getComponent().getClassName());
        PaymentActivity card = Robolectric.buildActivity(PaymentActivity.class, form).setup().get();
        ((EditText) card.findViewById(adyen.com.adyenuisdk.R.id.credit_card_no)).setText("4111 1111 1111 1111");
        ((EditText) card.findViewById(adyen.com.adyenuisdk.R.id.credit_card_exp_date)).setText("12/30");
        ((EditText) card.findViewById(adyen.com.adyenuisdk.R.id.credit_card_cvc)).setText("737");
        card.findViewById(adyen.com.adyenuisdk.R.id.pay_button).performClick();
    }

    @Test
    public void plansAndPagedPurchaseHistory() throws Exception {
        login("demo", "demo1234");
        PurchaseFragment purchase = purchaseTab();
        // Logged in, the history button is visible. Opening it puts PurchaseHistoryFragment into
        // the purchase container, which must list at least four rows.
        View history = purchase.getView().findViewById(R.id.toolbar_btn_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        history.performClick();
        ShadowLooper.idleMainLooper();
        PurchaseHistoryFragment list = (PurchaseHistoryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_purchase);
        final ListView rows = list.getView().findViewById(R.id.purchase_history_list);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 4);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Opening the history again and leaving at once while the server holds its reply means the
        // reply reaches a closed screen. The test passes only if that causes no crash.
        withRepliesHeld(() -> {
            purchase.getView().findViewById(R.id.toolbar_btn_history).performClick();
            ShadowLooper.idleMainLooper();
            activity.onBackPressed(); // left before the history comes
            ShadowLooper.idleMainLooper();
        });
    }

    @Test
    public void buyingLoggedOutAsksToLogIn() throws Exception {
        PurchaseFragment purchase = purchaseTab();
        // Without a login the history button is gone, and Buy shows a toast instead of the country
        // picker.
        assertEquals(View.GONE, purchase.getView().findViewById(R.id.toolbar_btn_history).getVisibility());
        ListView plans = purchase.getView().findViewById(R.id.lv_purchase);
        plans.getAdapter().getView(0, null, plans).findViewById(R.id.btn_buy).performClick();
        assertEquals("Please log in to continue", ShadowToast.getTextOfLatestToast());
        // The other option opens a WebViewFragment in the purchase container.
        purchase.getView().findViewById(R.id.other_option).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_purchase) instanceof WebViewFragment);
    }

    @Test
    public void paymentIsRefusedUnlessAcceptedThenInvoiceAndCreditsGrow() throws Exception {
        final AccountDB account = login("demo", "demo1234");
        // Credits are read from the server before buying, for the comparison at the end.
        final int credits = Integer.parseInt(profileOf(account).getCredit());
        PurchaseFragment purchase = purchaseTab();
        // Row 2 is bought with a US billing country; the server refuses payments until told
        // otherwise.
        buy(purchase, 2, "US");
        payWithCard();
        waitUntil(() -> "The transaction failed".equals(latestMessage()));

        // The acceptance flag is turned off in finally because it is set through a static method
        // and could otherwise outlive this test.
        StandInServer.setPaymentsAccepted(true);
        try {
            buy(purchase, 2, "US");
            payWithCard();
            waitUntil(() -> latestMessage() != null && latestMessage().startsWith("Thank you"));
            // After a successful payment the app brings the profile tab, index 4, to the front.
            assertEquals("the profile tab is in front", 4, ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).getCurrentItem());
        } finally {
            StandInServer.setPaymentsAccepted(false);
        }
        // The plan in row 2 adds 20 credits to the account.
        assertEquals(credits + 20, Integer.parseInt(profileOf(account).getCredit()));
    }

    @Test
    public void vatNumberRuleAndBill() throws Exception {
        login("demo", "demo1234");
        PurchaseFragment purchase = purchaseTab();
        // Row 0 costs 29.00. A valid-looking German VAT number removes VAT, and the checkout
        // starts without a bill dialog to confirm.
        buy(purchase, 0, "DE");
        confirmVatNumber("DE123456789");
        assertEquals("valid number outside NL: no VAT", 29.00f, checkoutAmount(), 0.001f);

        // A Dutch number keeps the 21% VAT: after the bill dialog is confirmed, 29.00 × 1.21 =
        // 35.09.
        buy(purchase, 0, "NL");
        confirmVatNumber("NL123456789B01");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BillDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals("NL keeps its VAT", 29.00f * 1.21f, checkoutAmount(), 0.01f);

        // A number too short to be valid adds German VAT: 29.00 × 1.19 = 34.51.
        buy(purchase, 0, "DE");
        confirmVatNumber("DE12");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BillDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals(29.00f * 1.19f, checkoutAmount(), 0.01f);

        // Countries without a rate report none, and lookups accept a lower-case code.
        assertFalse(VatRates.hasVatRate("US"));
        assertEquals(0.19f, VatRates.getVatRate("de"), 0.0001f);
    }

    /**
     * Checks that the latest dialog asks for a VAT number, then enters the number and confirms.
     */
    private void confirmVatNumber(String number) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VatInputDialog);
        ((TextView) dialog.findViewById(R.id.input_field)).setText(number);
        dialog.findViewById(R.id.positive_btn).performClick();
    }

    @Test
    public void paymentTokenCarriesWholeCentsAndMerchantByCardCountry() throws Exception {
        login("demo", "demo1234");
        PurchaseFragment purchase = purchaseTab();
        // buy first sets the billing country; the private buildPaymentJson is then called through
        // reflection with a DE card result.
        buy(purchase, 0, "DE");
        Method build = PurchaseFragment.class.getDeclaredMethod("buildPaymentJson", CardResult.class);
        build.setAccessible(true);
        JSONObject token = (JSONObject) build.invoke(purchase, new CardResult(29.00f * 1.19f, CardType.VISA, "DE", "{}"));
        // 29.00 × 1.19 = 34.51 is sent as 3451 whole cents, and a DE card is expected to select
        // the EU merchant account.
        assertEquals(3451, token.getJSONObject("amount").get("value"));
        assertEquals("YOUR_MERCHANT_ACCOUNT_EU", token.getString("merchantAccount"));
        assertEquals("DE", token.getString("billing_country"));
    }

    @Test
    public void downloadHistoryAsksToLogInOrShowsTheDownloads() throws Exception {
        // Logged out, the download tab, tagged "download", shows a login prompt in its empty view.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView empty = activity.getSupportFragmentManager().findFragmentByTag("download").getView().findViewById(android.R.id.empty);
        assertEquals("Please log in to view your download history", empty.getText().toString());

        // The singletons are reset so the second activity starts with fresh helpers, as a new test
        // would, before logging in.
        resetSingletons();
        login("demo", "demo1234");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 3 is the download history, and the demo account has two downloads.
        activity.selectTab(3);
        final GridView grid = activity.getSupportFragmentManager().findFragmentByTag("download").getView()
                .findViewById(R.id.similar_image_gridview);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        awaitRepliesWithoutCrash();
        // The next page, as scrolling asks for it, fails: the downloads shown stay.
        server.stop();
        // scrollListener is taken from the download fragment and asked for more directly, while
        // the server is stopped.
        EndlessScrollListener scrolling = HomeFragmentTest.field(activity.getSupportFragmentManager().findFragmentByTag("download"), "scrollListener");
        scrolling.onLoadMore(2, 2);
        awaitRepliesWithoutCrash();
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping a download still opens its detail screen.
        grid.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("details") instanceof ImageDetailFragment);
    }
}
