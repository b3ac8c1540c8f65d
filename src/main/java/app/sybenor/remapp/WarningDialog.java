/*
 * A title-less activity with a transparent window that acts as a yes/no dialog for
 * startActivityForResult callers. Yes returns RESULT_OK and no returns RESULT_CANCELED, each with
 * an empty Uri as data, and both finish the activity. Leaving by Back gives the default
 * RESULT_CANCELED.
 */
package app.sybenor.remapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class WarningDialog extends Activity {
    boolean result = false;

    Button yes, no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.warning_dialog);

        yes = (Button)findViewById(R.id.bt_yes);
        // The button treated as no is the one with id bt_ok.
        no = (Button)findViewById(R.id.bt_ok);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doYes();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNo();
            }
        });
    }

    public void doYes()
    {
        Intent data = new Intent();
        // The result code alone carries the answer; the data holds only an empty Uri.
        data.setData(Uri.EMPTY);
        setResult(RESULT_OK, data);
        finish();
    }

    public void doNo()
    {
        Intent data = new Intent();
        data.setData(Uri.EMPTY);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
