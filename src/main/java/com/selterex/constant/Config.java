/*
 * Process-wide settings: a fixed server base and request-method codes, plus public static fields
 * that any code can read or overwrite at run time, each starting from a default.
 */
package com.selterex.constant;

import com.selterex.bean.ClassifyBean;
import com.selterex.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/******************************************************************
 * 功能描述：配置文件
 *******************************************************************/
public class Config {

    public static final String SERVER_URL = "http://app.server.example/";

    /**
     * Method codes are plain ints 0, 1 and 2; compare against these constants rather than the bare
     * numbers.
     */
    public static final int Method_POST = 0;
    public static final int Method_PUT = 1;
    public static final int Method_GET = 2;

    /**
     * chatId has no initializer, so it is null until assigned.
     */
    public static String chatId;

    // 当前版本号
    public static String VERSION = "1.0.0";
    // 手机IMEI
    public static String IMEI = "";

    public static String uId = "01";

    public static String token = "";

    /**
     * mealClassifyList and user start as empty objects rather than null, and every caller shares
     * these same instances.
     */
    public static List<ClassifyBean> mealClassifyList = new ArrayList<ClassifyBean>();

    public static long serverTime = 0;
    public static String dateTime = "";

    public static String sysPathName = "syl";

    public static UserBean user = new UserBean();

}
