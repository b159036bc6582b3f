// Stand-in for the cloud services' OAuth sign-in (Google Drive, Dropbox, Box), which cannot be had
// on this machine. Started by the cloud managers in place of the services' sign-in pages, it signs
// the user in at once: it makes a new access token for the service, grants the scopes asked for,
// and hands the token back both as the activity result and to the next takeToken(service) call.
package standin.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInActivity extends Activity {

    public static final String EXTRA_SERVICE = "signin_service";
    public static final String EXTRA_SCOPES = "signin_scopes";
    public static final String EXTRA_TOKEN = "signin_token";

    /** Tokens handed back and not yet taken, by service. */
    private static final Map<String, String> handedBack = new HashMap<>();

    public static Intent intent(Context context, String service, String... scopes) {
        return new Intent(context, SignInActivity.class)
                .putExtra(EXTRA_SERVICE, service)
                .putExtra(EXTRA_SCOPES, scopes);
    }

    /** The token the last sign-in for this service handed back, once; null when there is none. */
    public static synchronized String takeToken(String service) {
        return handedBack.remove(service);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String service = getIntent().getStringExtra(EXTRA_SERVICE);
        String[] scopes = getIntent().getStringArrayExtra(EXTRA_SCOPES);
        if (service == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String token = service + "-" + UUID.randomUUID();
        synchronized (SignInActivity.class) {
            handedBack.put(service, token);
        }
        // Every asked scope is granted at once, while the services' own pages let the user refuse
        // or cancel.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_SCOPES, scopes));
        finish();
    }
}
