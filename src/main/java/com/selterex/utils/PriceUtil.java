/*
 * Converts price strings by scaling them by a hundred in either direction; a null or non-numeric
 * string yields 0.
 */
package com.selterex.utils;

import java.math.BigDecimal;

public class PriceUtil {
    public static int YtoF(String price){
        int fenPrice=0;
        try {
            BigDecimal bigYuanPrice = new BigDecimal(price);
            BigDecimal bigFenPrice = bigYuanPrice.multiply(new BigDecimal(100));
            // intValue drops any fraction, so "12.345" becomes 1234.5 and then 1234.
            fenPrice = bigFenPrice.intValue();
        }catch (Exception e){

        }
        return fenPrice;
    }
    public static double FtoY(String price){
        double yuanPrice=0;
        try {
            BigDecimal bigFenPrice = new BigDecimal(price);
            // Example: "1250" times 0.01 gives 12.5.
            BigDecimal bigYuanPrice = bigFenPrice.multiply(new BigDecimal(0.01));
            yuanPrice = bigYuanPrice.doubleValue();
        }catch (Exception e){

        }
        return yuanPrice;
    }
}
