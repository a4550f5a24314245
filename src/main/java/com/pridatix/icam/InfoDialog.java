/*
 * Shows the app's about box: show asks the activity to display the dialog under the key "info",
 * and onCreateDialog builds an alert with the app name as title, the about message and a dismiss
 * button.
 */
package com.pridatix.icam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;

import com.r22software.mirrors.R;

public class InfoDialog extends DialogFragment {

    static void show(CamActivity activity) {
        activity.showDialog("info");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getActivity().getResources();
        return new AlertDialog.Builder(getActivity())
            .setTitle(res.getString(R.string.app_name))
            .setMessage(res.getString(R.string.msg_about))
            .setPositiveButton(res.getString(R.string.dismiss), null)
            .create();
    }
}
