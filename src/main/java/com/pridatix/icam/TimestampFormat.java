/*
 * Shares one formatter for yyyyMMdd_HHmmss timestamps on a 24-hour clock.
 */
package com.pridatix.icam;

import java.text.SimpleDateFormat;

public class TimestampFormat {
    static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
}
