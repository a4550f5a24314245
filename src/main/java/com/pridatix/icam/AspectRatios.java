/*
 * Builds, once at class load, a shared list of seven AspectRatio entries, all with scaler 1, in
 * the order (1,1), (2,1), (1,2), (2,2), (3,2), (2,3), (3,3).
 */
package com.pridatix.icam;

import java.util.ArrayList;
import java.util.List;

public class AspectRatios {

    static List<AspectRatio> ratios = new ArrayList<AspectRatio>();

    static {
        {
            float scaler = 1;
            ratios.add(new AspectRatio(scaler, 1, 1));
            ratios.add(new AspectRatio(scaler, 2, 1));
            ratios.add(new AspectRatio(scaler, 1, 2));
            ratios.add(new AspectRatio(scaler, 2, 2));
            ratios.add(new AspectRatio(scaler, 3, 2));
            ratios.add(new AspectRatio(scaler, 2, 3));
            ratios.add(new AspectRatio(scaler, 3, 3));
        }
    }

}
