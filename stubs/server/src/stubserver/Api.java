/*
 * Part of the stand-in for the app's PHP backend (see StubServer): the index.php?r=api/... endpoints
 * and the in-memory state they work on (users, sessions, SMS codes, follows, submitted clients),
 * seeded from seed.json. Replies are {"code":0,"msg":...,"data":...}; -2 means not logged in, any
 * other non-zero code is a failure with a Chinese msg.
 */
package stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds all of the backend's changing state in one instance. Registration, password changes,
 * follows, submitted clients and client counts edit the Seed's lists and objects in place, while
 * sessions, CSRF tokens and SMS codes live only in this object's maps. handle() is the single
 * entry point: it checks write rules, dispatches public routes, then resolves the session for user
 * routes. No method here writes anything back to seed.json.
 */
class Api {
    /**
     * Page sizes used by page(): companies come 10 per page, submitted records and messages 5 per
     * page, and the home screen shows up to 3 rows in each list.
     */
    static final int COMPANY_PAGE = 10;
    static final int RECORD_PAGE = 5;
    static final int MESSAGE_PAGE = 5;
    static final int HOME_ROWS = 3;

    /** One request: its route (the r parameter), all query and form parameters, the session cookie. */
    static class Req {
        boolean post;
        final Map<String, String> params = new HashMap<>();
        String sessionId;
        /** Set-Cookie value to send back, if any. */
        String setCookie;

        /**
         * A missing parameter reads as "" and values are trimmed, so callers test isEmpty() and
         * never null. For example, " 5 " is read as "5".
         */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    // ---- seed shapes (seed.json) ----
    public static class Seed {
        public String about;
        /**
         * Used by position() as the fallback location when a request sends no usable coordinates,
         * so it must match some City.id.
         */
        public String defaultCityId;
        public List<City> cities;
        public List<Industry> industries;
        public List<User> users;
        public List<Company> companies;
        public List<Ad> ads;
        public List<Article> articles;
        public List<Message> systemMessages;
        public List<Message> companyMessages;
        public List<String> hotKeywords;
        /**
         * Keyed by page name and looked up first by page(String), before the generated company_,
         * article_ and ad_ pages.
         */
        public Map<String, Page> pages;
    }

    public static class City {
        public String id, city, pinyin;
        public double lat, lng;
        public boolean hot;
    }

    public static class Industry {
        public String iId, iName;
    }

    public static class User {
        /**
         * An empty or null portrait makes portrait() return "" instead of an image URL.
         */
        public String userId, mobile, password, userName, portrait = "";
        /**
         * validate() sets 2 on success and 3 on a rejected ID number. applyTrade() accepts only 2,
         * and validate() refuses to run again once it is 2.
         */
        public int status;
        public String realName = "", realId = "", address = "";
        public List<String> follows = new ArrayList<>();
        /** Submitted clients, oldest first. */
        public List<Map<String, Object>> records = new ArrayList<>();
    }

    public static class Company {
        public String id, cityId, industryId, name, address, contact, phone, business, info, commission, userId;
        public double lat, lng;
        /**
         * images is how many of the six company_img_k slots get a URL in companyDetail(). clients
         * is the sort key for hot lists and search sorts 3 and 4, and applyTrade() increments it.
         */
        public int images, clients;
        /**
         * recommend selects a company for type "1" lists and hot selects it for type "2" lists in
         * listed().
         */
        public boolean recommend, hot;
    }

    public static class Ad {
        /**
         * A linkType of "1" makes the ad link to its company's page. Any other value links to the
         * ad's own page.
         */
        public String aId, position, aName, linkType, companyId, text;
    }

    public static class Article {
        /**
         * Only types "5" and "1" have buckets in articles(). Both articles() and messages() order
         * by time or date as plain strings, so the seed must use a format that sorts correctly as
         * text.
         */
        public String id, type, title, time, description, content;
    }

    public static class Message {
        /**
         * A null companyId, or one that names no company, is shown as a system message with the
         * system logo.
         */
        public String companyId, content, date;
    }

    public static class Page {
        public String title, text;
    }

    private final Seed seed;
    /**
     * Maps session cookie value to userId. login() adds an entry and logout removes it, and one
     * user may hold several sessions at once.
     */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Every token issued by api/global/csrf stays valid for this object's lifetime. Tokens are
     * never removed, so one token serves any number of writes.
     */
    private final Set<String> csrfTokens = new HashSet<>();
    /** mobile + "|" + sendtype -> code; and mobile -> last code of any purpose. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String base = "http://127.0.0.1/";

    Api(Seed seed) {
        this.seed = seed;
    }

    void setBaseUrl(String base) {
        this.base = base;
    }

    String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    private String img(String name) {
        return base + "img/" + name + ".png";
    }

    private String pageUrl(String name) {
        return base + "page/" + name + ".html";
    }

    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", msg);
        // A null data becomes an empty JSON object, so a successful reply always has a data
        // member.
        m.put("data", data == null ? new LinkedHashMap<>() : data);
        return m;
    }

    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", new LinkedHashMap<>());
        return m;
    }

    /** Builds a JSON object from name, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            // Arguments alternate key, value, so an even count is expected. The LinkedHashMap
            // keeps the keys in the order given, which fixes the JSON field order.
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Routes that change state: POST only, and they must carry an issued _csrf token. Reads are not
     * checked, even when POSTed: the home screen posts api/user/profile before the token has come.
     */
    private static final Set<String> WRITES = Set.of("api/public/sendwebmobcode", "api/public/register",
            "api/public/login", "api/public/passwordsetting", "api/user/logout", "api/user/edit",
            "api/user/changepassword", "api/user/bindmobile", "api/user/validate", "api/user/applytrade",
            "api/collect/company", "api/collect/cancel");

    /** Routes that need a logged-in user (-2 otherwise), logout aside. */
    private static final Set<String> USER_ROUTES = Set.of("api/user/logout", "api/user/profile", "api/user/edit",
            "api/user/changepassword", "api/user/bindmobile", "api/user/validate", "api/user/validatestatus",
            "api/user/applytrade", "api/user/record", "api/user/companycollection", "api/collect/company",
            "api/collect/cancel");

    /** The reply for a request, or null when the route is unknown. */
    Map<String, Object> handle(Req r) {
        String route = r.p("r");
        // Write checks come before routing. For example, a GET to api/public/login fails with code
        // 1 before login() runs, and so does a POST whose _csrf was never issued.
        if (WRITES.contains(route)) {
            if (!r.post) {
                return fail(1, "请求方式错误");
            }
            if (!csrfTokens.contains(r.p("_csrf"))) {
                return fail(1, "请求校验失败，请重新打开应用后再试");
            }
        }
        switch (route) {
            case "api/global/csrf": {
                // 16 random bytes give a 32-character hex token. The token is placed at the top
                // level of the reply, next to code, rather than inside data.
                String token = token(16);
                csrfTokens.add(token);
                Map<String, Object> m = ok("", null);
                m.put("_csrf", token);
                return m;
            }
            case "api/public/sendwebmobcode": return sendCode(r);
            case "api/public/register": return register(r);
            case "api/public/login": return login(r);
            case "api/public/passwordsetting": return resetPassword(r);
            case "api/global/index-content": return indexContent(r);
            case "api/global/industrylist": return industries();
            case "api/global/companylist": return companyList(r);
            case "api/global/company-detail": return companyDetail(r);
            case "api/global/citylist": return cityList(r);
            case "api/global/advertlist": return advertList(r);
            case "api/global/system-message": return messages(seed.systemMessages, r);
            case "api/global/company-message": return messages(seed.companyMessages, r);
            case "api/search/searchcity": return searchCity(r);
            case "api/search/get-hotkeyword": return ok("", obj("hot_keyword", seed.hotKeywords));
            case "api/search/search-company": return searchCompany(r);
            case "api/article/get-article": return articles();
            case "api/article/agreement": return ok("", obj("article_url", pageUrl("agreement")));
            case "api/article/validate": return ok("", obj("article_url", pageUrl("realname_agreement")));
            default: break;
        }
        // A route reaching this point matched no public case. Only a listed user route continues,
        // and anything else returns null so the caller can treat it as unknown.
        if (!USER_ROUTES.contains(route)) {
            return null;
        }
        User u = sessionUser(r);
        // Logout is handled before the login check, so it succeeds even without a valid session.
        // It drops the session if one was sent and always tells the client to expire the cookie.
        if (route.equals("api/user/logout")) {
            if (r.sessionId != null) {
                sessions.remove(r.sessionId);
            }
            r.setCookie = StubServer.SESSION_COOKIE + "=deleted; Path=/; Max-Age=0";
            return ok("退出成功", null);
        }
        if (u == null) {
            return fail(-2, "请先登录");
        }
        switch (route) {
            case "api/user/profile": return ok("", profile(u));
            case "api/user/edit": return editName(u, r);
            case "api/user/changepassword": return changePassword(u, r);
            case "api/user/bindmobile": return bindMobile(u, r);
            case "api/user/validate": return validate(u, r);
            case "api/user/validatestatus":
                return ok("", obj("status", u.status, "real_name", u.realName, "real_id", u.realId));
            case "api/user/applytrade": return applyTrade(u, r);
            case "api/user/record": return records(u, r);
            case "api/user/companycollection": return collection(u, r);
            case "api/collect/company": return follow(u, r, true);
            case "api/collect/cancel": return follow(u, r, false);
            // Every USER_ROUTES entry has a case above, so this branch is reached only if the set
            // gains a route without a case.
            default: throw new IllegalStateException(route);
        }
    }

    // ---- account ----

    private Map<String, Object> sendCode(Req r) {
        String mobile = r.p("mobile");
        String type = r.p("sendtype");
        if (!isMobile(mobile)) {
            return fail(1, "请输入正确的手机号");
        }
        User known = userByMobile(mobile);
        // sendtype "2" (password reset) needs a registered phone. Every other value, including an
        // empty one, needs an unregistered phone.
        if (type.equals("2")) {
            if (known == null) {
                return fail(1, "该手机号未注册");
            }
        } else if (known != null) {
            return fail(1, "手机号已被注册");
        }
        // Zero-padded to six digits; for example, 42 becomes "000042". A later request with the
        // same phone and sendtype overwrites the earlier code.
        String code = String.format("%06d", random.nextInt(1000000));
        // Codes are keyed by purpose, so a code sent for sendtype 1 cannot be used for a reset
        // with sendtype 2. register() takes type "1", resetPassword() takes "2", and bindMobile()
        // takes "".
        codes.put(mobile + "|" + type, code);
        lastCodes.put(mobile, code);
        System.out.println("[stubserver] SMS code " + code + " for " + mobile
                + (type.isEmpty() ? "" : " (sendtype " + type + ")"));
        return ok("验证码已发送", null);
    }

    /** Checks and uses up the code sent to this phone for this purpose. */
    private boolean takeCode(String mobile, String type, String code) {
        String key = mobile + "|" + type;
        // An empty submitted code never matches, even when no code is stored. A code that matches
        // is removed, so each code works once.
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private Map<String, Object> register(Req r) {
        String mobile = r.p("userMobile");
        String password = r.p("userPassword");
        if (!isMobile(mobile)) {
            return fail(1, "请输入正确的手机号");
        }
        if (userByMobile(mobile) != null) {
            return fail(1, "手机号已被注册");
        }
        String bad = checkPassword(password);
        if (bad != null) {
            return fail(1, bad);
        }
        // The code is checked last, so a request that fails an earlier check leaves the code
        // usable for a retry.
        if (!takeCode(mobile, "1", r.p("validCode"))) {
            return fail(1, "验证码错误");
        }
        User u = new User();
        int max = 0;
        // The new id is one more than the highest numeric id so far; for example, ids 1, 2 and 7
        // give 8. Every userId must therefore parse as an int.
        for (User other : seed.users) {
            max = Math.max(max, Integer.parseInt(other.userId));
        }
        u.userId = String.valueOf(max + 1);
        u.mobile = mobile;
        u.password = password;
        // Without a chosen name, the default uses the last four digits of the 11-digit phone
        // (substring(7)). For example, 13800001234 gives a name ending in 1234.
        u.userName = r.p("userName").isEmpty() ? "用户" + mobile.substring(7) : r.p("userName");
        seed.users.add(u);
        return ok("注册成功", obj("userId", u.userId, "userName", u.userName));
    }

    private Map<String, Object> login(Req r) {
        User u = userByMobile(r.p("userMobile"));
        if (u == null || !u.password.equals(r.p("userPassword"))) {
            return fail(1, "手机号或密码错误");
        }
        // The session id is a fresh 32-character hex token, and the matching HttpOnly cookie is
        // sent back through r.setCookie.
        String sid = token(16);
        sessions.put(sid, u.userId);
        r.setCookie = StubServer.SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly";
        return ok("登录成功", obj("userId", u.userId, "userName", u.userName, "userPortrait", portrait(u)));
    }

    private Map<String, Object> resetPassword(Req r) {
        String mobile = r.p("mobile");
        String password = r.p("password");
        User u = userByMobile(mobile);
        if (u == null) {
            return fail(1, "该手机号未注册");
        }
        String bad = checkPassword(password);
        if (bad != null) {
            return fail(1, bad);
        }
        if (!takeCode(mobile, "2", r.p("validCode"))) {
            return fail(1, "验证码错误");
        }
        u.password = password;
        return ok("密码重置成功，请重新登录", null);
    }

    private Map<String, Object> profile(User u) {
        return obj("userId", u.userId, "userName", u.userName, "userPortrait", portrait(u), "userMobile", u.mobile,
                "status", u.status, "real_name", u.realName, "real_id", u.realId);
    }

    private Map<String, Object> editName(User u, Req r) {
        String name = r.p("userName");
        if (name.isEmpty()) {
            return fail(1, "昵称不能为空");
        }
        if (name.length() > 20) {
            return fail(1, "昵称不能超过20个字");
        }
        u.userName = name;
        return ok("修改成功", obj("userName", name));
    }

    private Map<String, Object> changePassword(User u, Req r) {
        if (!u.password.equals(r.p("userOldPassword"))) {
            return fail(1, "原密码错误");
        }
        String password = r.p("userNewPassword");
        String bad = checkPassword(password);
        if (bad != null) {
            return fail(1, bad);
        }
        u.password = password;
        return ok("密码修改成功", null);
    }

    private Map<String, Object> bindMobile(User u, Req r) {
        String mobile = r.p("mobile");
        if (!isMobile(mobile)) {
            return fail(1, "请输入正确的手机号");
        }
        if (userByMobile(mobile) != null) {
            return fail(1, "手机号已被注册");
        }
        if (!takeCode(mobile, "", r.p("validCode"))) {
            return fail(1, "验证码错误");
        }
        u.mobile = mobile;
        return ok("手机号绑定成功", obj("userMobile", mobile));
    }

    private Map<String, Object> validate(User u, Req r) {
        String name = r.p("real_name");
        // Upper-casing lets a lowercase x check character pass the X in validIdNumber().
        String id = r.p("real_id").toUpperCase();
        String address = r.p("address");
        if (u.status == 2) {
            return fail(1, "您已通过实名认证");
        }
        if (name.isEmpty() || id.isEmpty() || address.isEmpty()) {
            return fail(1, "请填写完整的认证信息");
        }
        // The details are stored before the number is checked, so a rejected attempt still leaves
        // them on the user, with status 3.
        u.realName = name;
        u.realId = id;
        u.address = address;
        if (!validIdNumber(id, LocalDate.now())) {
            u.status = 3;
            return fail(1, "身份证号码不正确，实名认证未通过");
        }
        u.status = 2;
        return ok("实名认证已通过", obj("status", 2, "real_name", name, "real_id", id));
    }

    /** An 18-character resident ID: 17 digits and an ISO 7064 MOD 11-2 check character, a real birth date. */
    static boolean validIdNumber(String id, LocalDate today) {
        // The pattern requires 18 characters: a first digit of 1-9, then 16 digits, then a digit
        // or X.
        if (id == null || !id.matches("[1-9]\\d{16}[0-9X]")) {
            return false;
        }
        try {
            // Characters 6 to 13 are read as yyyyMMdd. A date that does not exist, such as
            // 20230230, throws and gives false.
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.getYear() < 1900 || birth.isAfter(today)) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The weighted sum of the first 17 digits mod 11 indexes the check string. A remainder of
        // 0 requires "1", and a remainder of 2 requires "X".
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private Map<String, Object> applyTrade(User u, Req r) {
        if (u.status != 2) {
            return fail(1, "请先通过实名认证");
        }
        Company c = company(r.p("company_id"));
        if (c == null) {
            return fail(1, "公司不存在");
        }
        if (r.p("userName").isEmpty()) {
            return fail(1, "请填写客户名称");
        }
        if (!r.p("telephone").matches("\\d{4}")) {
            return fail(1, "请填写客户手机后四位");
        }
        if (r.p("requirement").isEmpty()) {
            return fail(1, "请填写客户需求");
        }
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Records are appended, so they stay oldest first, and records() reverses them. Only five
        // of these fields are returned later.
        u.records.add(obj("create_time", time, "company_name", c.name, "company_link", c.phone,
                "telephone", r.p("telephone"), "requirement", r.p("requirement"), "company_id", c.id,
                "userName", r.p("userName"), "sex_id", r.p("sex_id"), "userType", r.p("userType")));
        c.clients++;
        return ok("提交成功", null);
    }

    private Map<String, Object> records(User u, Req r) {
        // The copy is reversed so that page 1 shows the newest submissions without changing
        // u.records.
        List<Map<String, Object>> newest = new ArrayList<>(u.records);
        Collections.reverse(newest);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> rec : page(newest, r, RECORD_PAGE)) {
            rows.add(obj("create_time", rec.get("create_time"), "company_name", rec.get("company_name"),
                    "company_link", rec.get("company_link"), "telephone", rec.get("telephone"),
                    "requirement", rec.get("requirement")));
        }
        return ok("", rows);
    }

    private Map<String, Object> follow(User u, Req r, boolean follow) {
        Company c = company(r.p("sId"));
        if (c == null) {
            return fail(1, "公司不存在");
        }
        // Following twice or unfollowing a company that is not followed fails with code 1, so
        // follows holds no duplicates.
        boolean following = u.follows.contains(c.id);
        if (follow) {
            if (following) {
                return fail(1, "您已关注该公司");
            }
            u.follows.add(c.id);
            return ok("关注成功", null);
        }
        if (!following) {
            return fail(1, "您未关注该公司");
        }
        u.follows.remove(c.id);
        return ok("已取消关注", null);
    }

    private Map<String, Object> collection(User u, Req r) {
        double[] at = position(r);
        List<Object> followed = new ArrayList<>();
        List<Company> mine = new ArrayList<>();
        // The followed list is returned whole and unpaged, nearest first, with rows keyed "sId".
        // The other companies, from the nearest city only, are paged and keyed "shop_id".
        for (String id : u.follows) {
            mine.add(company(id));
        }
        mine.sort(byDistance(at));
        for (Company c : mine) {
            followed.add(row(c, at, "sId"));
        }
        City city = nearestCity(at);
        List<Company> others = new ArrayList<>();
        for (Company c : seed.companies) {
            if (c.cityId.equals(city.id) && !u.follows.contains(c.id)) {
                others.add(c);
            }
        }
        others.sort(byDistance(at));
        List<Object> rest = new ArrayList<>();
        for (Company c : page(others, r, COMPANY_PAGE)) {
            rest.add(row(c, at, "shop_id"));
        }
        return ok("", obj("collectionList", followed, "company", rest));
    }

    // ---- home, companies, cities ----

    private Map<String, Object> indexContent(Req r) {
        double[] at = position(r);
        City city = nearestCity(at);
        List<Object> recommend = new ArrayList<>();
        // The home screen takes at most three of each list: recommended companies nearest first
        // and hot companies with the most clients first, both from the city nearest the request's
        // position.
        for (Company c : first(listed(city, "1", at), HOME_ROWS)) {
            recommend.add(row(c, at, "company_id"));
        }
        List<Object> hot = new ArrayList<>();
        for (Company c : first(listed(city, "2", at), HOME_ROWS)) {
            hot.add(row(c, at, "company_id"));
        }
        Map<String, Object> adver = new LinkedHashMap<>();
        for (String pos : new String[] {"app_home_page_advert_big", "app_home_page_adevert_bottom",
                "app_home_page_advert_small"}) {
            adver.put(pos, ads(pos));
        }
        return ok("", obj("position", obj("city", city.city, "city_id", city.id),
                "recommend_companys", recommend, "hot_companys", hot, "adver", adver));
    }

    /** Recommended companies of the city nearest first (type 1), or hot ones by clients (type 2). */
    private List<Company> listed(City city, String type, double[] at) {
        List<Company> list = new ArrayList<>();
        for (Company c : seed.companies) {
            if (c.cityId.equals(city.id) && (type.equals("1") ? c.recommend : c.hot)) {
                list.add(c);
            }
        }
        // Any type other than "1" is treated as hot. companyList() limits callers to "1" and "2".
        list.sort(type.equals("1") ? byDistance(at) : byClients().reversed());
        return list;
    }

    private Map<String, Object> industries() {
        List<Object> list = new ArrayList<>();
        for (Industry i : seed.industries) {
            list.add(obj("iId", i.iId, "iName", i.iName, "iLogo", img("industry_" + i.iId)));
        }
        return ok("", list);
    }

    private Map<String, Object> companyList(Req r) {
        String type = r.p("type_id");
        if (!type.equals("1") && !type.equals("2")) {
            return fail(1, "参数错误");
        }
        double[] at = position(r);
        List<Object> rows = new ArrayList<>();
        // The city comes from the position, not from any city parameter, so the same coordinates
        // always list the same city's companies.
        for (Company c : page(listed(nearestCity(at), type, at), r, COMPANY_PAGE)) {
            rows.add(row(c, at, "shop_id"));
        }
        return ok("", rows);
    }

    private Map<String, Object> searchCompany(Req r) {
        String cityId = r.p("city_id");
        String keyword = r.p("keyword");
        String industryId = r.p("industry_id");
        if (keyword.isEmpty() && industryId.isEmpty()) {
            return fail(1, "请输入关键字再搜索");
        }
        double[] at = position(r);
        List<Company> found = new ArrayList<>();
        for (Company c : seed.companies) {
            // an empty city or "-1" (the "其他" entry of the hot grid) searches every city
            if (!cityId.isEmpty() && !cityId.equals("-1") && !c.cityId.equals(cityId)) {
                continue;
            }
            if (!industryId.isEmpty() && !c.industryId.equals(industryId)) {
                continue;
            }
            // The keyword matches as a case-sensitive substring of either the company name or its
            // industry name.
            if (!keyword.isEmpty() && !c.name.contains(keyword) && !industryName(c).contains(keyword)) {
                continue;
            }
            found.add(c);
        }
        // Sort 1 puts the nearest first, 2 the farthest first, 3 the most clients first and 4 the
        // fewest. Any other value keeps seed order.
        switch (r.p("sort")) {
            case "1": found.sort(byDistance(at)); break;
            case "2": found.sort(byDistance(at).reversed()); break;
            case "3": found.sort(byClients().reversed()); break;
            case "4": found.sort(byClients()); break;
            default: break;
        }
        List<Object> rows = new ArrayList<>();
        for (Company c : page(found, r, COMPANY_PAGE)) {
            rows.add(row(c, at, "shop_id"));
        }
        return ok("", obj("companies", rows));
    }

    private Map<String, Object> companyDetail(Req r) {
        Company c = company(r.p("company_id"));
        if (c == null) {
            return fail(1, "公司不存在");
        }
        User u = sessionUser(r);
        // Not being logged in is not an error here: a request without a valid session simply gets
        // status 1 (not following).
        int status = u != null && u.follows.contains(c.id) ? 2 : 1;
        Map<String, Object> d = obj("shop_id", c.id, "user_id", c.userId, "s_company", c.name, "s_logo", img("logo_" + c.id),
                "address", c.address, "industry", industryName(c), "industry_id", c.industryId,
                "business_info", c.business, "company_info", c.info, "contact", c.contact, "link_number", c.phone,
                "company_url", pageUrl("company_" + c.id), "commission_info", c.commission, "collect_status", status);
        for (int k = 1; k <= 6; k++) {
            // For example, with images = 2, slots 1 and 2 get URLs and slots 3 to 6 are "", so all
            // six keys are always present.
            d.put("company_img_" + k, k <= c.images ? img("company_" + c.id + "_" + k) : "");
        }
        return ok("", obj("company_detail", d, "collect_status", status));
    }

    private Map<String, Object> cityList(Req r) {
        boolean hotOnly = r.p("isHot").equals("1");
        // The TreeMap orders the group letters alphabetically. Cities were sorted by pinyin first,
        // so entries inside each letter stay in pinyin order.
        Map<String, List<Object>> groups = new TreeMap<>();
        List<City> cities = new ArrayList<>(seed.cities);
        cities.sort(Comparator.comparing(c -> c.pinyin));
        for (City c : cities) {
            if (!hotOnly || c.hot) {
                groups.computeIfAbsent(c.pinyin.substring(0, 1).toUpperCase(), k -> new ArrayList<>())
                        .add(obj("city", c.city, "id", c.id));
            }
        }
        return ok("", groups);
    }

    private Map<String, Object> searchCity(Req r) {
        String keyword = r.p("keyword");
        if (keyword.isEmpty()) {
            return fail(1, "请输入城市名字或首字母再搜索");
        }
        List<Object> list = new ArrayList<>();
        for (City c : seed.cities) {
            // Chinese input matches anywhere in the city name, while Latin input matches the start
            // of the pinyin in any case. For example, "BJ" is lowered to "bj".
            if (c.city.contains(keyword) || c.pinyin.startsWith(keyword.toLowerCase())) {
                list.add(obj("city", c.city, "id", c.id));
            }
        }
        return ok("", list);
    }

    // ---- ads, articles, messages, pages ----

    private List<Object> ads(String position) {
        List<Object> list = new ArrayList<>();
        for (Ad a : seed.ads) {
            if (a.position.equals(position)) {
                boolean company = a.linkType.equals("1");
                list.add(obj("aId", a.aId, "aMediaType", "1", "aName", a.aName,
                        "aLink", pageUrl(company ? "company_" + a.companyId : "ad_" + a.aId),
                        "aCode", img("ad_" + a.aId), "link_type", a.linkType, "company_id", a.companyId));
            }
        }
        return list;
    }

    private Map<String, Object> advertList(Req r) {
        List<Object> list = ads(r.p("positionName"));
        // An unknown position name, or one with no ads, is reported as a failure rather than as an
        // empty list.
        if (list.isEmpty()) {
            return fail(1, "广告位不存在");
        }
        return ok("", list);
    }

    private Map<String, Object> articles() {
        Map<String, Object> byType = obj("5", new ArrayList<>(), "1", new ArrayList<>());
        List<Article> sorted = new ArrayList<>(seed.articles);
        sorted.sort(Comparator.comparing((Article a) -> a.time).reversed());
        for (Article a : sorted) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) byType.get(a.type);
            list.add(obj("logo", img("article_" + a.id), "title", a.title, "update_time", a.time,
                    "description", a.description, "article_url", pageUrl("article_" + a.id)));
        }
        return ok("", byType);
    }

    private Map<String, Object> messages(List<Message> all, Req r) {
        List<Message> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparing((Message m) -> m.date).reversed());
        List<Object> rows = new ArrayList<>();
        for (Message m : page(sorted, r, MESSAGE_PAGE)) {
            Company c = m.companyId == null ? null : company(m.companyId);
            // Messages without a known company get the "system" logo and a fixed sender name
            // instead of a company's.
            rows.add(obj("content", m.content, "shop_logo", img(c == null ? "system" : "logo_" + c.id),
                    "company_name", c == null ? "千单网" : c.name, "date", m.date));
        }
        return ok("", rows);
    }

    /** Title and text of page NAME, or null. */
    String[] page(String name) {
        Page p = seed.pages.get(name);
        if (p != null) {
            return new String[] {p.title, p.text};
        }
        // "company_" is 8 characters long, so substring(8) is the company id. Generated pages are
        // tried in order: company, then article, then ad, and an ad page counts only when it has
        // text.
        if (name.startsWith("company_")) {
            Company c = company(name.substring(8));
            if (c != null) {
                return new String[] {c.name, c.info + "主营业务：" + c.business + "。地址：" + c.address
                        + "。联系人：" + c.contact + "，电话：" + c.phone + "。"};
            }
        }
        for (Article a : seed.articles) {
            if (name.equals("article_" + a.id)) {
                return new String[] {a.title, a.content};
            }
        }
        for (Ad a : seed.ads) {
            if (name.equals("ad_" + a.aId) && !a.text.isEmpty()) {
                return new String[] {a.aName, a.text};
            }
        }
        return null;
    }

    // ---- helpers ----

    private User sessionUser(Req r) {
        // Returns null when no cookie was sent, when the session is unknown, or when its userId no
        // longer matches a user.
        String id = r.sessionId == null ? null : sessions.get(r.sessionId);
        if (id != null) {
            for (User u : seed.users) {
                if (u.userId.equals(id)) {
                    return u;
                }
            }
        }
        return null;
    }

    private User userByMobile(String mobile) {
        for (User u : seed.users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private String portrait(User u) {
        return u.portrait == null || u.portrait.isEmpty() ? "" : img(u.portrait);
    }

    private Company company(String id) {
        for (Company c : seed.companies) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private String industryName(Company c) {
        for (Industry i : seed.industries) {
            if (i.iId.equals(c.industryId)) {
                return i.iName;
            }
        }
        return "";
    }

    private Map<String, Object> row(Company c, double[] at, String idKey) {
        return obj(idKey, c.id, "s_logo", img("logo_" + c.id), "s_company", c.name, "address", c.address,
                "distance", Math.round(km(at[0], at[1], c.lat, c.lng) * 100) / 100.0);
    }

    /** {latitude, longitude} sent with the request, or the default city's centre when none is sent. */
    private double[] position(Req r) {
        try {
            // An empty or missing parameter makes parseDouble throw, and out-of-range values fail
            // the check below. Both cases fall back to the default city's centre.
            double lat = Double.parseDouble(r.p("latitude"));
            double lng = Double.parseDouble(r.p("longitude"));
            if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                return new double[] {lat, lng};
            }
        } catch (NumberFormatException e) {
            // no usable position sent
        }
        for (City c : seed.cities) {
            if (c.id.equals(seed.defaultCityId)) {
                return new double[] {c.lat, c.lng};
            }
        }
        throw new IllegalStateException("defaultCityId names no city");
    }

    private City nearestCity(double[] at) {
        City best = null;
        for (City c : seed.cities) {
            // The comparison is strictly less-than, so for equal distances the earlier city in
            // seed order wins. With no cities, the result is null.
            if (best == null || km(at[0], at[1], c.lat, c.lng) < km(at[0], at[1], best.lat, best.lng)) {
                best = c;
            }
        }
        return best;
    }

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // 6371 km is the mean Earth radius, and the formula's central angle is scaled by it.
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    private static Comparator<Company> byDistance(double[] at) {
        return Comparator.comparingDouble(c -> km(at[0], at[1], c.lat, c.lng));
    }

    private static Comparator<Company> byClients() {
        return Comparator.comparingInt(c -> c.clients);
    }

    /** Page "page" (from 1) of the list, size rows each; an empty list past the end. */
    private static <T> List<T> page(List<T> all, Req r, int size) {
        int page;
        try {
            // Pages below 1 are clamped to 1, and text that is not a number also gives page 1. For
            // example, page 3 of size 5 starts at index 10, so a 12-item list returns items 10 and
            // 11.
            page = Math.max(1, Integer.parseInt(r.p("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = (page - 1) * size;
        // subList returns a view of the list, not a copy. Callers only iterate over it while
        // building the reply.
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static <T> List<T> first(List<T> list, int n) {
        return list.subList(0, Math.min(n, list.size()));
    }

    private static boolean isMobile(String s) {
        // Accepts 11 digits starting with 1 and a second digit of 3 to 9, such as 13800001234.
        return s.matches("1[3-9]\\d{9}");
    }

    private static String checkPassword(String password) {
        // Only the length is checked, 6 to 20 characters inclusive. The return value is the
        // failure message, or null when the password is acceptable.
        if (password.length() < 6 || password.length() > 20) {
            return "密码长度应为6-20位";
        }
        return null;
    }

    private String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            // Each random byte becomes two lowercase hex digits, so the token is twice as many
            // characters as the bytes requested.
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }
}
