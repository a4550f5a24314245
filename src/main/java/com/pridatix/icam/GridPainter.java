/*
 * Paints a preview of the capture grid into a bitmap. It lays out the cells of the ratio's
 * cols-by-rows grid inside a square the width of the bitmap and draws each cell as an inset
 * rectangle. The first count cells are red and the rest white. When flipped, mapIndex changes the
 * order in which cells count as filled.
 */
package com.pridatix.icam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class GridPainter {

  Paint paint;
  Rect rect;

  GridPainter() {
    rect = new Rect();
    paint = new Paint();
    // SRC writes colours directly instead of blending with existing pixels.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
  }

  // Map index to either same or mirrored position
  private static int mapIndex(final int i, final AspectRatio ratio, final boolean flipped) {
    if (!flipped) {
      return i;
    }
    // For a 2x2 grid this fills columns right to left, top to bottom, so indices 0,1,2,3 map to
    // 2,0,3,1, and count 2 highlights the right column.
    final int[] offsets = new int[ratio.cols * ratio.rows];
    int offset = 0;
    for (int col = ratio.cols-1; col >= 0; col--) {
      for (int row = 0; row < ratio.rows; row++) {
        offsets[row * ratio.cols + col] = offset++;
      }
    }
    return offsets[i];
  }

  // Draw the grid cells, highlighting the first count of them
  void drawGrid(Bitmap bitmap, AspectRatio ratio, int count, boolean flipped) {
    final Canvas canvas = new Canvas(bitmap);
    // Clears the whole bitmap to transparent, replacing the old pixels rather than drawing over
    // them.
    canvas.drawColor(0x00000000, PorterDuff.Mode.SRC);
    final int width = bitmap.getWidth();
    // 3% of the width, at least 1 px; 100 px gives 3.
    final int border = Math.max(1, Math.round(width * 0.03f));

    // Only the width is used, so the area is treated as square. For example, ratio.width 1 with 2
    // cols and 1 row gives 2, so at 100 px spaceH is 25 and the cells are 50 by 50.
    final float fracW = ratio.width * ratio.cols / ratio.rows;
    float spaceW = 0;
    float spaceH = 0;
    if (fracW < 1) {
      spaceW = (width - width * fracW) / 2;
    } else if (fracW > 1) {
      spaceH = (width - width / fracW) / 2;
    }

    final float cellWidth = (width - 2 * spaceW) / ratio.cols;
    final float cellHeight = (width - 2 * spaceH) / ratio.rows;
    final int cellWInt = Math.round(cellWidth);
    final int cellHInt = Math.round(cellHeight);

    int i = 0;
    for (int y = 0; y < ratio.rows; y++) {
      for (int x = 0; x < ratio.cols; x++) {
        rect.left = Math.round(cellWidth * x + spaceW);
        rect.top = Math.round(cellHeight * y + spaceH);
        rect.right = rect.left + cellWInt;
        rect.bottom = rect.top + cellHInt;
        rect.inset(border, border);
        // A cell is red when its mapped position is below count, so count 0 leaves every cell
        // white.
        paint.setColor((mapIndex(i, ratio, flipped) <= count - 1) ? 0xffff5555 : 0xffffffff);
        canvas.drawRect(rect, paint);
        i++;
      }
    }
  }
}
