package stubs.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the billing module's subscription page (route /blllib/rtr, opened by
 * StoreSdk.openLibraryPage with the extras "frm" and "sbs_tg"). There is no billing service
 * here: the page says so and answers unpaid, RESULT_CANCELED, when it closes.
 */
public class SubscribeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("Subscriptions are not available.");
        setContentView(message);
        setResult(RESULT_CANCELED);
    }
}
