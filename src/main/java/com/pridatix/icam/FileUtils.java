/*
 * Static helpers for app storage paths and for copying files and streams. The copy methods log
 * failures and return false instead of throwing, and they close only the streams they open
 * themselves.
 */
package com.pridatix.icam;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.r22software.mirrors.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

  static String getFilesDirPath(Context context) {
    File filesDir = context.getFilesDir();
    // Makes sure the directory exists; the result of mkdirs is ignored.
    filesDir.mkdirs();
    return filesDir.getAbsolutePath();
  }

  static String getPicturesDirPath(Context context, boolean createIfNeeded) {
    Resources res = context.getResources();
    // The public Pictures directory plus a subfolder named by the app_name string.
    String dirName = String.format("%s/%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), res.getString(R.string.app_name));
    if (createIfNeeded) {
      File dir = new File(dirName);
      dir.mkdirs();
    }
    return dirName;
  }

  static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception e) {
        Log.e("Util", "close", e);
      }
    }
  }

  static boolean copyFileToStream(final Context context, final File file, final OutputStream out) {
    InputStream inputStream = null;
    boolean success = false;
    try {
      inputStream = new FileInputStream(file);
      // The output stream stays open; the caller owns and closes it.
      success = copyStream(inputStream, out);
    } catch (Exception e) {
      Log.e("Util", "streamFromFile", e);
    }
    closeQuietly(inputStream);
    return success;
  }

  static boolean copyStream(final InputStream in, OutputStream out) {
    // A 1 MiB read buffer, allocated on each call.
    final int bufferLen = 1048576;
    try {
      byte[] buffer = new byte[bufferLen];
      int bytesRead;
      while ((bytesRead = in.read(buffer)) != -1) {
        out.write(buffer, 0, bytesRead);
      }
    } catch (Exception e) {
      Log.e("Util", "copyStream", e);
      return false;
    }
    return true;
  }

  public static boolean copyFile(final String inFile, final String outFile) {
    final int bufferLen = 1048576;
    final File src = new File(inFile);
    final File dst = new File(outFile);
    boolean success = false;
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(src);
      // The nested try separates failures opening the source from failures opening or writing the
      // destination; either one leaves success false.
      try {
        out = new FileOutputStream(dst);
        byte[] buffer = new byte[bufferLen];
        int len;
        // Stops at the first read that yields no bytes; end of stream returns -1.
        while ((len = in.read(buffer)) > 0) {
          out.write(buffer, 0, len);
        }
        success = true;
      } catch (Exception outError) {
        Log.e("Util", "copyFile", outError);
      }
    } catch (Exception inError) {
      Log.e("Util", "copyFile", inError);
    }
    // Both streams are closed whatever happened; closeQuietly skips any that was never opened.
    closeQuietly(in);
    closeQuietly(out);
    return success;
  }

  // File paths

  static String getSavedPreviewPath(Context context) {
    return String.format("%s/%s", getWorkDirPath(context), "saved_preview.jpg");
  }

  static String getWorkDirPath(Context context) {
    // getDir creates the private work directory if it is missing.
    return context.getDir("work", Context.MODE_PRIVATE).getAbsolutePath();
  }
}
