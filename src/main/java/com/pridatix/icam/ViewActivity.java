/*
 * Shows the preview of a saved image and offers sharing and deleting it. The launching Intent must
 * carry the image Uri as a string under uri and a preview file path under previewPath. Share opens
 * a chooser for an image/jpeg send of the Uri; delete goes through DeleteDialog, which calls
 * deleteImage on confirmation. Each button press is logged by name, and every resume re-allows
 * resume interstitials.
 */
package com.pridatix.icam;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.r22software.mirrors.R;

public class ViewActivity extends BaseActivity implements View.OnClickListener {

    Uri imageUri;
    String previewPath;
    BitmapDrawable previewDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view);

        Bundle extras = getIntent().getExtras();
        imageUri = Uri.parse(extras.getString("uri"));
        previewPath = extras.getString("previewPath");

        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);

        // decodeFile returns null when the file cannot be decoded, which leaves the drawable
        // without a bitmap.
        Bitmap preview = BitmapFactory.decodeFile(previewPath,null);
        previewDrawable = new BitmapDrawable(getResources(), preview);
        ((ImageView)findViewById(R.id.image)).setImageDrawable(previewDrawable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables resume ads, which showInterstitial disables after each show.
        allowInterstitials(true);
    }

    void requestDelete() {
        showFragmentDialog("delete");
    }

    void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        String chooserTitle = getResources().getString(R.string.prompt_share);
        startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    void showFragmentDialog(String fragmentTag) {
        DialogFragment dialog = null;
        // == compares references; it matches because requestDelete passes the same string literal,
        // so other callers need that literal too.
        if (fragmentTag == "delete") {
            dialog = new DeleteDialog();
        }
        if (dialog != null) {
            dialog.show(getFragmentManager(), fragmentTag);
        }
    }

    void deleteImage() {
        MediaStoreHelper.deleteUri(this, imageUri);
        // Closes the screen right after the delete.
        finish();
    }

    @Override
    public void onClick(View view) {
        String event = null;
        switch (view.getId()) {
            case R.id.share:
                shareImage();
                event = "share";
                break;
            case R.id.delete:
                requestDelete();
                event = "delete";
                break;
        }
        if (event != null) {
            logButton(event);
        }

    }
}
