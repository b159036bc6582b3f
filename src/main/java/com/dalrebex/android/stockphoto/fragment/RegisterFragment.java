/*
 * Registration screen that validates the form, asks for terms consent, signs the user up and then
 * logs them in. Saripaar checks the annotated fields in their @Order sequence. A click on register
 * only starts validation once a real country is picked. Passing validation opens
 * TermsAndConditionActivity for a result, and onActivityResult then runs submitForm, signUp and
 * login in that order. LoginCallback and PostLoginTask finish the login and call back into
 * updateNewsletter, updateTracking and updateAge. Every request replaces restClient, so the field
 * only ever refers to the most recent call.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import adyen.com.adyenuisdk.CountryItem;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.RFApplication;
import com.dalrebex.android.stockphoto.TermsAndConditionActivity;
import com.dalrebex.android.stockphoto.utils.ImageResources;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.DialogUtils;
import com.dalrebex.android.stockphoto.webservice.RestClient;
import com.mobsandgeeks.saripaar.ValidationError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import jp.wasabeef.blurry.Blurry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RegisterFragment extends Fragment implements Validator.ValidationListener {

    /**
     * Reassigned by signUp, login and each update method; each assignment also shows a loading
     * dialog with the signing-up text.
     */
    private RestClient restClient;

    //required views for validation

    @NotEmpty(messageResId = R.string.please_use_letters__numbers_only)
    @Order(1)
    @Pattern(regex = "[A-Za-z0-9]+")
    private EditText usernameField;

    @NotEmpty(messageResId = R.string.enter_2__25_characters)
    @Length(min = 2, max = 25)
    @Order(2)
    private EditText firstNameField;

    @NotEmpty(messageResId = R.string.enter_2__25_characters)
    @Length(min = 2, max = 25)
    @Order(3)
    private EditText lastNameField;

    @NotEmpty
    @Email(messageResId = R.string.oops_this_email_is_invalid)
    @Order(4)
    private EditText emailField;

    /**
     * Must be 8 to 26 characters and meet Saripaar's mixed-case-with-digits-and-symbols scheme;
     * for example "Abcd12#x" fits both rules.
     */
    @Password(scheme = Password.Scheme.ALPHA_NUMERIC_MIXED_CASE_SYMBOLS, messageResId = R.string.enter_6__26_characters)
    @Length(min = 8, max = 26)
    @Order(5)
    private EditText passwordField;

    @ConfirmPassword(messageResId = R.string.incorrect_password_please_retry)
    @Order(6)
    private EditText confirmPasswordField;

    /**
     * Built in onCreateView with this fragment as the holder of the annotated fields and as the
     * listener for the outcome.
     */
    private Validator validator;
    private Spinner countrySpinner;
    private ArrayList<CountryItem> countries;
    /**
     * onActivityResult acts only on results that carry this request code.
     */
    public int termsRequestCode = 400;

    public RegisterFragment() {
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getId();
                Logs.info("url", null);
            }
        };
    }

    /**
     * Returns "0" when no real country is selected; submitForm treats "0" as a missing field.
     */
    private String getSelectedCountryCode(){
        if(isCountrySelected()) return ((CountryItem)countrySpinner.getSelectedItem()).getCode();
        else return "0";
    }

    /**
     * ArrayAdapter reports an item's position as its id, so position 0, the first entry of the
     * country arrays, counts as no selection.
     */
    private boolean isCountrySelected(){
        if(countrySpinner.getSelectedItemId() == 0) return false;
        else return true;
    }

    /**
     * Pairs names and codes by index, so the codes array needs at least as many entries as the
     * names array. For example, name 3 pairs with code 3 and gets id 3. The getView override only
     * blacks out the text of the closed spinner, not the dropdown rows.
     */
    private void populateCountries() {
       countries =  new ArrayList<>();
        String[] countryNames = getResources().getStringArray(R.array.country_name);
        String[] countryCodes = getResources().getStringArray(R.array.country_code);
        for(int i=0; i < countryNames.length; i++){
            CountryItem c = new CountryItem();
            c.setId(i);
            c.setCode(countryCodes[i]);
            c.setName(countryNames[i]);
            countries.add(c);
        }
       ArrayAdapter dataAdapter = new ArrayAdapter<CountryItem>(getContext(), R.layout.spinner_item_dark, countries) {
           @Override
           public View getView(int position, View convertView, ViewGroup parent) {
               View view = super.getView(position, convertView, parent);
               TextView tv = (TextView) view;
               tv.setTextColor(Color.BLACK);
               return view;
           }
       };
        countrySpinner.setAdapter(dataAdapter);
    }

    private void preselectCountry(){
        TelephonyManager tm = (TelephonyManager) RFApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        // SIM ISO codes have two letters. Upper-casing with Locale.US gives the same form as the
        // country codes, e.g. "de" becomes "DE", whatever the device locale's case rules.
        if(countryCode != null && countryCode.length() == 2) {
            String country = countryCode.toUpperCase(Locale.US);
            for(int i = 0; i < countrySpinner.getAdapter().getCount(); i++) {
                if( ((CountryItem)countrySpinner.getAdapter().getItem(i)).getCode().equals(country)){
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }
        else {
            // Without a usable SIM code, a non-CDMA phone gets the entry coded "MY" selected. On a
            // CDMA phone the spinner stays at position 0, which isCountrySelected treats as no
            // selection.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // Get the network country ISO
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    networkCountry = networkCountry.toLowerCase(Locale.US);
                } else {
                    // Falls back to the country of the app's current configuration locale.
                    networkCountry = RFApplication.appContext.getResources().getConfiguration().locale
                            .getCountry();
                }

                for(int i = 0; i < countrySpinner.getAdapter().getCount(); i++) {
                    if( ((CountryItem)countrySpinner.getAdapter().getItem(i)).getCode().equals("MY")){
                        countrySpinner.setSelection(i);
                        break;
                    }
                }

            }
        }

    }


    /**
     * Reached only from onValidationSucceeded, which the register click triggers after
     * isCountrySelected passed, so a real entry is selected. The result goes to the terms screen
     * as "isEu".
     */
    private boolean isEuCountry(){
        CountryItem selCountry = (CountryItem)countrySpinner.getSelectedItem();
        List<String> euCountries = Arrays.asList("UK", "GB", "DE", "PL", "FR", "ES", "IT", "SE", "RO", "GR", "NL", "BG", "HR", "FI", "AT", "CZ", "HU", "IE", "DK", "BE", "PT", "CY", "MT", "LT", "SK", "SI", "EE", "LV");
        if(euCountries.contains(selCountry.getCode())) return true;
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * getCollatedErrorMessage joins the messages of every failed rule on that view. EditTexts show
     * them inline, and any other view falls back to a long toast.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());

            Logs.info("Validator", message);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {

        // Sign-up waits for the terms screen; its answer arrives in onActivityResult under
        // termsRequestCode.
        Intent i = new Intent(getContext(), TermsAndConditionActivity.class);
        i.putExtra("isEu", isEuCountry());
        i.putExtra("isSignup", true);
        i.putExtra("countryCode", getSelectedCountryCode());
        startActivityForResult(i, termsRequestCode);

    }

    /**
     * Reads the account that LoginCallback saved and returns quietly if none exists. It then sends
     * the over-16 update for that username with "en" and 1.
     */
    public void updateAge()
    {
        final AccountDB accountDB = AccountHelper.getInstance().getAccount();

        //signout
        if (accountDB == null) return;
        final int rsTimeout = 3000;
        restClient = new RestClient().showLoadingDialog(getContext(),  R.string.signing_up);
        restClient.updateAbove16(accountDB.getUsername(),"en",1);
        restClient.setCallBackListener(new ResultHandler() {

            @Override
            public void onError(Err result) {
            }


            @Override
            public void onSuccess(Object result) {
                Log.d("succesfullyage","updated");
                // CountDownTimer creates a Handler, which needs a Looper on the current thread.
                // The check avoids the exception Looper.prepare throws when the thread already has
                // one.
                if (Looper.myLooper() == null) Looper.prepare();
                // Three seconds in total, with a tick each second.
                new CountDownTimer(rsTimeout,1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }
        });
    }

    /**
     * Same account lookup and early return as updateAge; PostLoginTask calls it only when the
     * newsletter flag from the terms screen is true.
     */
    public void updateNewsletter() {

        final AccountDB accountDB = AccountHelper.getInstance().getAccount();

        //signout
        if (accountDB == null) return;
        restClient = new RestClient().showLoadingDialog(getContext(), R.string.signing_up);
        restClient.updateNewsLetter(accountDB.getUsername(),"en",1);
        restClient.setCallBackListener(new ResultHandler() {

            @Override
            public void onError(Err result) {
            }


            @Override
            public void onSuccess(Object result) {
                Log.d("succesfullynews","updated");
            }

        });
    }

    /**
     * Sends the tracking update for the saved username; PostLoginTask calls it only when the
     * analytics flag is true.
     */
    public void updateTracking() {
        Log.d("updatetrack","updatee");
        final AccountDB accountDB = AccountHelper.getInstance().getAccount();

        //signout
        if (accountDB == null) return;
        restClient = new RestClient().showLoadingDialog(getContext(), R.string.signing_up);
        restClient.updateTracking(accountDB.getUsername(),"en",1);
        restClient.setCallBackListener(new ResultHandler() {

            @Override
            public void onError(Err result) {
            }


            @Override
            public void onSuccess(Object result) {
                Log.d("succesfullyage","updated");
            }

        });
    }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            // The fields must be bound before validator.validate runs, since Saripaar reads the
            // annotated EditText fields.
            final View rootView = inflater.inflate(R.layout.main_user_register,
                    container, false);
            usernameField = rootView.findViewById(R.id.reg_et_username);
            emailField = rootView.findViewById(R.id.reg_et_email);
            passwordField = rootView.findViewById(R.id.reg_et_password);
            firstNameField = rootView.findViewById(R.id.reg_et_firstname);
            lastNameField = rootView.findViewById(R.id.reg_et_lastname);
            confirmPasswordField = rootView.findViewById(R.id.reg_et_cfmpassword);
            final Button registerBtn = rootView.findViewById(R.id.reg_btn_register);
            final Button cancelBtn = rootView.findViewById(R.id.btn_cancel);
            final ImageView wallpaper = rootView.findViewById(R.id.register_wallpaper);
            validator = new Validator(this);
            validator.setValidationListener(this);
            countrySpinner = rootView.findViewById(R.id.spinner1);
            // Must run before preselectCountry, which walks the adapter set here.
            populateCountries();
            preselectCountry();
            // The wallpaper URI comes from the index MainActivity holds. loadImageSync loads it on
            // the calling thread before Blurry blurs it with radius 45 into the ImageView.
            String url = ImageResources.drawableUris[MainActivity.randomIndex];

            Blurry.Composer builder = Blurry.with(getContext());
            builder.radius(45);
            builder.from(ImageLoader.getInstance().loadImageSync(url)).into(wallpaper);
            registerBtn.setOnClickListener(clickListener);
            cancelBtn.setOnClickListener(clickListener);
            return rootView;
        }

    private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.reg_btn_register:
                        // With no country picked, a click on register does nothing and shows no
                        // message.
                        if(isCountrySelected()) validator.validate();
                        break;
                    case R.id.btn_cancel:
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                }

            }
        };


    /**
     * Trims the text fields but not the passwords, so spaces typed in a password are kept. It
     * rechecks that nothing is empty and that the country is not "0". The toast goes through
     * runOnUiThread, so it shows on the main thread.
     */
    private void submitForm(boolean sendAnalytics, boolean sendNewsletter) {
            // Submit your form here. your form is valid
        String username = usernameField.getText().toString().trim();
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String cfmPassword = confirmPasswordField.getText().toString();
            String country = getSelectedCountryCode();
            Log.d("COUNTRRRR",country);
        if(!username.isEmpty() && !firstName.isEmpty() && !lastName.isEmpty() && !email.isEmpty() && !password.isEmpty() && !cfmPassword.isEmpty() && !country.equals("0"))
        {
            signUp(username, firstName, lastName, email, password, country, sendAnalytics, sendNewsletter);
        }else
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "Please fill in all the fields",Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    private void signUp(final String username, final String firstName, final String lastName, String email, final String password, String country, final boolean sendAnalytics, final boolean sendNewsletter) {
        Logs.info("Signup", "do sign up now");
        restClient = new RestClient().showLoadingDialog(getContext(), R.string.signing_up);
        restClient.userSignUp(username, firstName, lastName, email, password, country);
        restClient.setCallBackListener(new ResultHandler() {

            @Override
            public void onError(Err result) {
                // Shows the error code, or "Error" when the code is null.
                DialogUtils.showDialog(getActivity(), getString(R.string.sign_up_failed),
                        result.getErrcode() == null?"Error":result.getErrcode());
            }


            @Override
            public void onSuccess(Object result) {
                Logs.info("Signup", "success");
                // Looper.prepare throws if the delivering thread already has a Looper, so this
                // path relies on the callback arriving on a thread without one.
                Looper.prepare();
                // The same username and untrimmed password go straight to login, so the new
                // account is signed in without asking again.
                login(username, password, sendAnalytics, sendNewsletter);

            }
        });
    }


    private void login(String username, String password, boolean sendAnalytics, boolean sendNewsletter) {
        restClient = new RestClient().showLoadingDialog(getContext(), R.string.signing_up);
        restClient.userLogin(username, password,"yes");

        // LoginCallback keeps the password and both flags for saving the account and for the
        // post-login updates.
        restClient.setCallBackListener(new LoginCallback(this, password, sendNewsletter, sendAnalytics));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i){

        if(requestCode == termsRequestCode){
            // A null intent, as when the terms screen returns no data, ends here without signing
            // up.
            if(i == null) return;
            boolean sendAnalytics = false, sendNewsletter=false;
            sendAnalytics = i.getBooleanExtra("sendAnalytics", false);
            // Missing extras default to false. For example, sendAnalytics=true with no newsletter
            // extra calls submitForm(true, false), so after login only tracking and age are
            // updated.
            sendNewsletter = i.getBooleanExtra("sendNewsLetter", false);
            submitForm(sendAnalytics, sendNewsletter);

        }
    }

}
