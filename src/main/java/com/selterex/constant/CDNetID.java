/*
 * Holds only static final String constants: relative request paths grouped by feature, one
 * absolute external endpoint, a separate absolute base PAY_URL, and plain key strings such as the
 * PRE_ values and LOGIN_FLAG. Nothing here is computed, so changing a value changes what every
 * user of that constant sends or looks up.
 */
package com.selterex.constant;

/******************************************************************
 * 功能描述：网络请求ID
 *******************************************************************/
public class CDNetID {

    // 首页
    public static final String NET_TRAIN_STATION    = "train/getTrainStation";  //获取列车车站信息
    /**
     * The train paths are written without a leading slash, while many later paths start with one;
     * code that joins them to a base must handle both forms.
     */
    public static final String NET_WHETHERAB        = "train/whetherAB";        //是否是AB车次

    // 商城
    public static final String NET_CATEGORY         = "/category/getlist";
    public static final String NET_MALL_GOODS       = "/mallGoods/getAllList";

    // 个人
    public static final String NET_MALL_ORDER_GETLIST   = "/mallOrder/getUserOrders";

    // 餐饮
    public static final String NET_GOODSLIST        = "goods/getlist";

    //订餐
    public static final String NET_CREATEORDERS     = "/order/create";
    /**
     * The paths under /order/ mirror those under /mallOrder/ with the same action names (create,
     * getUserOrders, payStatus), so choosing the wrong constant still yields a well-formed path to
     * the other order family.
     */
    public static final String NET_ORDER_GETLIST     = "/order/getUserOrders";

    // 支付
    public static final String NET_GETTN        = "/unionPay/getTn";
    public static final String NET_GETORDERINFO = "order/getOrderInfo";

    // 团购
    public static final String NET_TEAM_BUY         = "/groupActivity/getAllList";

    //限时抢购
    public static final String NET_LIMITSALE        = "/limitSale/getAllList";

    // 商城
    public static final String NET_MALLCREATEORDERS = "/mallOrder/create";

    // 用户
    public static final String NET_CHECKUSERNAME    = "users/checkUserName";
    public static final String NET_SMSCODE          = "/users/sendSmsCode";
    /**
     * NET_REGISTER and NET_PLOGIN name the same regOrLog action and differ only by the leading
     * slash.
     */
    public static final String NET_REGISTER         = "users/regOrLog";
    public static final String NET_UPDATEPWD        = "/users/updPassword";
    /**
     * Login goes through adminUserController, not the users/ prefix used by the other account
     * calls here.
     */
    public static final String NET_LOGIN            = "adminUserController/loginAction";
    public static final String NET_THIRDLOGIN       = "/users/thirdLogin";
    public static final String NET_PLOGIN           = "/users/regOrLog";

    //退款
    public static final String NET_REFUND           = "order/getServerTime";

    // 更新用户信息
    public static final String NET_USER_SAVEUPDATE  = "/users/saveOrUpdate";

    public static final String NET_ADVERTLIST       = "manAdvertise/getAdvertiseList";

    public static final String NET_PAYSTATUS        = "/order/payStatus";
    /**
     * Despite its name, PAY_SUCCESS is a payStatus path, the mallOrder counterpart of
     * NET_PAYSTATUS.
     */
    public static final String PAY_SUCCESS          = "/mallOrder/payStatus";

    // 根据userid获取用户
    public static final String NET_USER_GETUSERBYID  = "/users/getUsersById";

    // 更新头像
    public static final String NET_USER_UPFAVICON   = "/users/updFavicon";

    //新浪微博获取用户信息接口api
    public static final String WEIBO_USERINFO       = "https://wxApi.weibo.com/2/users/show.json";

    public static final String IM_APP_KEY           = "IM_APP_KEY_PLACEHOLDER";

    // 下单ip地址（非校验ip）
    public static final String SPBILL_CREATE_IP = "127.0.0.1";

    /**
     * PAY_URL is a full base address ending in a slash, kept apart from Config.SERVER_URL.
     */
    public static final String PAY_URL = "http://203.0.113.10:7778/";

    /**
     * From here on the values are plain keys, not paths; each is distinct from every other
     * constant in this class, so no two constants share a key.
     */
    public static final String PRE_TRAININFO_VERSION    = "traininfo_version";
    public static final String PRE_TRAININFO_HEADIMAGE  = "traininfo_head_image";

    public static final String PRE_USERINFO_ZH          = "userinfo_zh";
    public static final String PRE_USERINFO_CH          = "userinfo_ch";

    public static final String PRE_USERINFO_LOGINSORT   = "userinfo_loginsort";
    public static final String PRE_USERINFO_CX          = "userinfo_cx";
    public static final String PRE_USERINFO_CXCC        = "userinfo_cxcc";
    public static final String PRE_USERINFO_CXFCSJ      = "userinfo_cxfcsj";

    public static final String PRE_USERINFO_WXCODE      = "userinfo_wxcode";

    public static final String PRE_USERINFO_USERNAME    = "userinfo_username";
    public static final String PRE_USERINFO_USERID      = "userinfo_userid";
    public static final String PRE_USERINFO_PHONE       = "userinfo_phone";
    public static final String PRE_USERINFO_PWD         = "userinfo_pwd";
    public static final String PRE_USERINFO_PWD_IM      = "userinfo_pwd_im";
    /**
     * PRE_USERINFO is a prefix of every PRE_USERINFO_ value, so key matching must use the whole
     * string, not a starts-with test.
     */
    public static final String PRE_USERINFO             = "userinfo";
    public static final String PRE_REFRESH_TOKEN        = "refresh_token";

    public static final String PRE_MASK                 = "main_mask";

    public static final String PRE_GUIDE                = "login_guide";
    public static final String LOGIN_FLAG               = "login_flag";
}
