/*
 * Shows an error message chosen from a numeric code: -2, -3 and -10 have their own strings, and
 * any other code, 0 included, gets the unknown-error text. The dialog cannot be cancelled, and
 * dismissing it finishes the hosting CamActivity only for -10.
 */
package com.pridatix.icam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.r22software.mirrors.R;

public class ErrorDialog extends DialogFragment {

    int errorCode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the saved code replaces whatever setArguments set.
        if (savedInstanceState != null) {
            errorCode = savedInstanceState.getInt("error");
        }
        final CamActivity activity = (CamActivity)getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();

        builder.setMessage(res.getString(
            errorCode == -2 ? R.string.msg_err_sdcard_full :
            errorCode == -3 ? R.string.msg_err_sdcard_not_available :
            errorCode == -10 ? R.string.msg_err_camera_not_available :
            R.string.msg_err_unknown))
            .setCancelable(false)
            .setPositiveButton(res.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    // without a camera the activity cannot continue
                    if (errorCode == -10) {
                        activity.finish();
                    }
                }
            });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("error", errorCode);
    }

    /**
     * Reads the code into the field without calling super, so the code lives only in that field
     * and onSaveInstanceState has to save it.
     */
    @Override
    public void setArguments(Bundle args) {
        errorCode = args.getInt("error");
    }
}
