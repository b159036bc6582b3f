/*
 * The test shows a VatInputDialog prefilled with a number and checks that the field displays it.
 * It then edits the field and presses both buttons, expecting each button to reach its own
 * listener method once, in click order.
 */
package app.vat.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dalrebex.android.stockphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VatInputDialogTest {

    @Test
    public void prefilledOkHandsTheNumberCancelItsOwnCallback() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        VatInputDialog d = new VatInputDialog(host, "DE123456789");
        d.setListener(new VatInputDialog.VatInputListener() {
            public void onConfirm(VatInputDialog dialog, EditText field) { calls.add("ok " + field.getText()); }
            public void onCancel(VatInputDialog dialog, EditText field) { calls.add("cancel"); }
        });
        d.show();
        // Idling the main looper lets show() finish, so the dialog's views exist for findViewById.
        ShadowLooper.idleMainLooper();

        EditText field = d.findViewById(R.id.input_field);
        assertEquals("DE123456789", field.getText().toString());
        field.setText("FR987");
        // onConfirm receives the field itself, so the recorded text is the edited FR987, not the
        // prefilled value.
        d.findViewById(R.id.positive_btn).performClick();
        // Per the expected list, a cancel click after confirm still reaches onCancel.
        d.findViewById(R.id.negative_btn).performClick();
        assertEquals(List.of("ok FR987", "cancel"), calls);
    }
}
