/*
 * Holds app-wide string constants: the server base address, the relative API routes used with it,
 * and the names of SharedPreferences files and the keys stored in them. Each route is a
 * query-string path with no leading slash, while the base ends in a slash. QianDanApplication
 * hands the base to AsyncHttpUtils at startup, and MainActivity passes routes such as the login
 * and CSRF ones to AsyncHttpUtils. The preference names tie together code that writes a value in
 * one place and reads it in another, such as the CSRF token or the logged-in user's id.
 */
package com.prinotro.qiandan;

public class Constants {
    /**
     * The private constructor stops instances from being created, so these values are only reached
     * statically.
     */
    private Constants() {
    }

    /**
     * Given to AsyncHttpUtils in QianDanApplication.onCreate as the base for every route below;
     * its trailing slash pairs with routes that start without one.
     */
    public static final String BASE_URL = "https://203.0.113.10:8001/";

    /**
     * MainActivity posts three fields to this route: _csrf, userMobile and userPassword. A JSON
     * "code" of 0 in the reply means success.
     */
    public static final String LOGIN_URL = "index.php?r=api/public/login";
    public static final String HOME_URL = "index.php?r=api/global/index-content";
    public static final String HOTSEARCH_URL = "index.php?r=api/search/get-hotkeyword";
    public static final String RECOMMED_URL = "index.php?r=api/global/recommend-company";
    public static final String AD_URL = "index.php?r=api/global/advertlist";
    public static final String REGISTER_URL = "index.php?r=api/public/register";
    public static final String SENDCODE_URL = "index.php?r=api/public/sendwebmobcode";//发送验证码
    public static final String CDETAIL_URL = "index.php?r=api/global/company-detail";
    public static final String REFIONADDRESS_URL = "index.php?r=api/global/get-regionlist";
    public static final String SEARCHCOMPANY_URL = "index.php?r=api/search/search-company";
    public static final String SEARCHCITY_URL = "index.php?r=api/search/searchcity";//热门城市
    public static final String INDUSTRY_URL = "index.php?r=api/global/industrylist";
    public static final String COMPANYLIST_URL = "index.php?r=api/global/companylist";
    public static final String COLLECT_URL = "index.php?r=api/collect/company";
    public static final String CACELCOLLECT_URL = "index.php?r=api/collect/cancel";
    public static final String FOUCUS_URL = "index.php?r=api/user/companycollection";
    public static final String MYRECORD_URL = "index.php?r=api/user/record";
    public static final String AGREEMENT_URL = "index.php?r=api/article/agreement"; //发布者注册协议
    public static final String ARTICAL_URL = "index.php?r=api/article/get-article";
    public static final String USERINFO_URL = "index.php?r=api/user/profile";
    public static final String LOGOUT_URL = "index.php?r=api/user/logout";
    public static final String CITY_URL = "index.php?r=api/global/citylist";//热门城市
    public static final String REFION_URL = "index.php?r=api/user/validate";//实名认证提交审核数据
    public static final String REFIONSTAGE_URL = "index.php?r=api/user/validatestatus";//查询实名认证当前状态
    public static final String USEREDIT_URL = "index.php?r=api/user/edit";//编辑个人信息
    public static final String MODIFYPHONE_URL = "index.php?r=api/user/bindmobile";//绑定手机号
    public static final String MODIFYPWD_URL = "index.php?r=api/user/changepassword";//修改密码
    public static final String APPLYTRADE_URL = "index.php?r=api/user/applytrade";//找行业提交这行申请数据
    public static final String NEWS_URL = "index.php?r=api/global/system-message";//系统消息
    public static final String COMPANYNEWS_URL = "index.php?r=api/global/company-message";//公司消息
    public static final String FIND_URL = "index.php?r=api/public/passwordsetting";//找回登录密码
    public static final String REALNAME_AGREEMENT_URL = "index.php?r=api/article/validate";//实名制协议
    /**
     * MainActivity.getCSRF fetches this route and stores the reply's "_csrf" field under CSRF_INFO
     * / CSRF_STRING.
     */
    public static final String CSRF_URL = "index.php?r=api/global/csrf";

    /**
     * These four names are keys inside the USER_INFO preferences file. MainActivity writes the
     * image, name and id keys after a successful login.
     */
    public static final String USER_IMG = "userLogo";
    public static final String USER_NAME = "userName";
    /**
     * MainActivity.initLogin treats an absent or empty value under this key as logged out and
     * opens the login screen.
     */
    public static final String USER_ID = "userId";
    public static final String USER_SECCSION = "seccion";


    public static final String SHAREDPREFERENCES_NAME = "first_pref";//application第一次启动使用的数据库名字
    public static final String ISFIRST = "isFirstIn";//第一次启动的数据库key
    public static final String LONGTITUDE = "longtitude";//记录经度
    public static final String LATITUDE = "latitude";//记录纬度
    public static final String MYLOCATION = "myLocation";//记录当前定位的位置
    public static final String MYLOCATIONID = "myLocationID";//当前定位的id

    /**
     * Both getCSRF and the login request in MainActivity open this file, so the two sides must
     * keep using the same name and key.
     */
    public static final String CSRF_INFO = "csrfInfo";//保存csrf的SharedPreferences名字
    public static final String CSRF_STRING = "csrf";//csrf的key

    public static final String RELNAME = "realName";//当前用户实名认证通过的真实姓名
    public static final String RELNAME_ID = "realNameId";//当前用户实名认证通过的id
    public static final String RELNAME_STAGE = "realNameStage";//当前用户实名认证的状态

    /**
     * An absolute path inside the app's private data directory, built from the package name; it
     * must change if the package name changes.
     */
    public static final String PHOTO_URL="/data/data/com.prinotro.qiandan/headFile";//头像保存的路径

    public static final String CITY_ID="cId";//选中的城市的ID
    public static final String POSITION_NAME="name";//选中的职位的Name
    /**
     * This is the preferences file name, not a key. USER_ID, USER_NAME and USER_IMG are stored
     * inside it.
     */
    public static final String USER_INFO = "userInfo";
}
