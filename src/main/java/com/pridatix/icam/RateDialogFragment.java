/*
 * Builds a cancellable dialog asking for a rating. Each of its buttons logs a distinct label
 * through the hosting CamActivity, which getActivity is cast to without a check. The positive
 * button also opens the market page.
 */
package com.pridatix.icam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.r22software.mirrors.R;

public class RateDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final CamActivity activity = (CamActivity) getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    Resources res = activity.getResources();
    builder.setMessage(res.getString(R.string.help_rate))
            .setCancelable(true)
            .setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                activity.logButton("rate_yes");
                activity.openMarketPage();
              }
            })
            .setNeutralButton(res.getString(R.string.never), new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                activity.logButton("rate_never");
                // "Never" also stops later prompts; "not now" only logs the choice.
                activity.stopRatePrompts();
              }
            })
            .setNegativeButton(res.getString(R.string.not_now), new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                // Cancelling with back or an outside tap calls none of these handlers, so nothing
                // is logged.
                activity.logButton("rate_no");
              }
            });
    return builder.create();
  }
}
