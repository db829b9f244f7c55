package com.selterex.utils;

import java.math.BigDecimal;

/**
 * Exact decimal sums and products of prices: each double goes through its decimal text, so
 * 0.1 + 0.2 gives 0.3.
 */
public class ArithUtil {

    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
}
