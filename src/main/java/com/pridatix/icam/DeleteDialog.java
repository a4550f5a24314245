/*
 * Asks the user to confirm deleting the image; Yes calls deleteImage on the hosting ViewActivity,
 * which removes the image and finishes, and No only closes the dialog.
 */
package com.pridatix.icam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.r22software.mirrors.R;

public class DeleteDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a ViewActivity or this cast throws.
        final ViewActivity activity = (ViewActivity)getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();

        builder.setMessage(res.getString(R.string.msg_really_delete))
            .setCancelable(true)
            .setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    activity.deleteImage();
                }
            })
            .setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
                // Left empty because AlertDialog buttons dismiss the dialog by themselves.
                public void onClick(final DialogInterface dialog, final int id) {
                }
            });
        return builder.create();
    }
}
