package com.pridatix.icam;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.r22software.mirrors.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class MediaStoreHelper {

  // Save file from fromPath to the Pictures folder, return MediaStore URI or null
  public static Uri saveToPictures(final Context context, final String displayName, final String fromPath) {
    final ContentResolver resolver = context.getContentResolver();
    final Uri collectionUri = MediaStore.Images.Media.getContentUri(getVolumeName());

    // Create new content (empty file) in MediaStore
    final ContentValues values = new ContentValues();
    // IS_PENDING 1 keeps the new entry hidden from other apps until the copy has finished.
    int pending = 1;
    // The image lands in Pictures/<app name>.
    values.put(MediaStore.MediaColumns.RELATIVE_PATH,
             String.format("%s/%s", Environment.DIRECTORY_PICTURES, context.getResources().getString(R.string.app_name)));
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
    values.put(MediaStore.MediaColumns.IS_PENDING, pending);
    Uri uri = resolver.insert(collectionUri, values);
    if (uri == null) {
      Log.e("MediaUtils", "ContentResolver.insert failed");
      return null;
    }

    // Copy the data from input stream
    boolean success = copyFileToUri(context, fromPath, uri);
    if (!success) {
      Log.e("MediaUtils", "copyFromFileToMediaStore failed");
      // Removes the empty placeholder entry so no broken image is left behind.
      deleteUri(context, uri);
      return null;
    }

    // Cleared so the update touches only IS_PENDING.
    values.clear();
    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
    resolver.update(uri, values, null, null);

    return success ? uri : null;
  }

  // Get MediaStore volume name
  static String getVolumeName() {
    // VOLUME_EXTERNAL_PRIMARY exists from API 29; older releases use the "external" volume name.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? MediaStore.VOLUME_EXTERNAL_PRIMARY : "external";
  }

  // Delete file with the given MediaStore uri, return true if deleted
  static boolean deleteUri(final Context context, final Uri uri) {
    try {
      ContentResolver contentResolver = context.getContentResolver();
      // Returns true only if a row was removed; any exception also yields false.
      int count = contentResolver.delete(uri, null, null);
      return count > 0;
    } catch (Exception e) {
      Log.e("MediaUtils", "deleteByUri failed", e);
    }
    return false;
  }

  // Copy given file to the given MediaStore uri, return true if succeeds
  static boolean copyFileToUri(final Context context, final String filePath, final Uri targetUri) {
    boolean success = false;
    OutputStream os = null;
    try {
      os = context.getContentResolver().openOutputStream(targetUri);
      success = FileUtils.copyFileToStream(context, new File(filePath), os);
    } catch (FileNotFoundException e) {
      Log.e("MediaUtils", "copyFileToMediaStore", e);
    }
    // Runs on both paths; os is null when openOutputStream threw.
    FileUtils.closeQuietly(os);
    return success;
  }
}
