/*
 * A progress dialog with the saving message that cannot be cancelled, so a back press does not
 * dismiss it.
 */
package com.pridatix.icam;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.r22software.mirrors.R;

public class SavingDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final CamActivity activity = (CamActivity) getActivity();
    final Resources res = activity.getResources();
    ProgressDialog progress = new ProgressDialog(activity);
    progress.setMessage(res.getString(R.string.msg_saving));
    progress.setCancelable(false);
    return progress;
  }
}
