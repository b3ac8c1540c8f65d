/*
 * Builds a dialog that cannot be dismissed by the user, sized to the activity's window over a
 * mostly opaque black background; the caller shows and dismisses it.
 */
package app.sybenor.remapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class WaitDialog {

    static Dialog getWaitDialog(Activity activity) {
        final Dialog waitDialog = new Dialog(activity);
        waitDialog.setCancelable(false);
        waitDialog.setContentView(R.layout.dialog_wait);
        // The decor view reports 0 width and height until it has been laid out.
        waitDialog.getWindow().setLayout(activity.getWindow().getDecorView().getWidth(), activity.getWindow().getDecorView().getHeight());
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DD000000")));

        return waitDialog;
    }
}
