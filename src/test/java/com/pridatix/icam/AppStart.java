package com.pridatix.icam;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (the README's start command, not part of the test run): the
 * host registers a back and a front camera, grants the camera permission, launches the manifest's
 * launcher, hands the preview its surface and feeds a few frames, then prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CamActivity activity = Host.running().get();
        for (int i = 0; i < 3; i++) {
            Host.frame(activity, 128);
            Host.idle();
        }
        System.out.println("Screen: " + activity.getClass().getName()
            + (activity.isFinishing() ? " (finishing)" : "")
            + ", camera " + activity.camId + " preview " + activity.previewSize.width + "x" + activity.previewSize.height
            + (org.robolectric.Shadows.shadowOf(activity.camera).isPreviewing() ? " running" : " stopped"));
        print(activity, activity.getWindow().getDecorView(), "  ");
        System.out.println("Shot count: " + activity.shotCountView.getText());
    }

    static void print(Activity activity, View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + activity.getResources().getResourceEntryName(view.getId())
                + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(activity, group.getChildAt(i), indent);
            }
        }
    }
}
