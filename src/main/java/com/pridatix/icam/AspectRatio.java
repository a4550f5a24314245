package com.pridatix.icam;

/**
 * A grid of cols x rows cells, each cell width times as wide as it is high.
 */
public class AspectRatio {

    float width;
    int cols;
    int rows;

    AspectRatio(float width, int cols, int rows) {
        this.width = width;
        this.cols = cols;
        this.rows = rows;
    }
}
