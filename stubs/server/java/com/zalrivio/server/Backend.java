// Part of the stand-in for the app's server (see StubServer): the calls themselves, on data kept
// in memory.
package com.zalrivio.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

/**
 * The server's calls. A reply is {"state":1001,"result":...} on success, where result is plain
 * text, an object or a list; {"state":1002,"result":message} on failure, and state 2002 where
 * the user has too little gold. Sex and interest are "1" man, "2" woman. Lists are 15 a page,
 * pages counted from 1. Times in seconds, except a normal dynamic's add_time (milliseconds, as
 * the dynamics list formats it).
 */
class Backend {

    static final int OK = 1001;
    static final int FAIL = 1002;
    static final int NO_GOLD = 2002;
    static final int PAGE = 15;
    /** Points given for one gold in an exchange. */
    static final int POINTS_PER_GOLD = 10;
    /** Gold that seeing another user's phone costs. */
    static final int PHONE_COST = 20;
    /** Experience needed for each level. */
    static final int LEVEL_EXPERIENCE = 100;

    private final Gson mGson = new Gson();
    private final Map<String, Function<Req, Object>> mRoutes = new HashMap<>();
    private final Random mRandom = new Random();
    private int mNextId = 10000;

    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, DateRec> mDates = new LinkedHashMap<>();
    private final List<Invite> mInvites = new ArrayList<>();
    private final List<Msg> mMessages = new ArrayList<>();
    private final List<Photo> mPhotos = new ArrayList<>();
    private final List<Dyn> mDynamics = new ArrayList<>();
    private final List<Order> mOrders = new ArrayList<>();
    /** Reports and feedback as kept: kind, user id, target id, text. */
    private final List<String[]> mReports = new ArrayList<>();
    private final Map<String, String> mPwdCodes = new HashMap<>();
    private final Map<String, String> mRegCodes = new HashMap<>();

    private final List<Present> mPresents;
    private final List<Item> mRechargeItems;
    private final List<Item> mLevels;
    private final List<Item> mContents;
    private final Map<String, List<Item>> mFilter;

    Backend(String dataDir) {
        mPresents = load(dataDir, "presents.json", new TypeToken<List<Present>>() { });
        mRechargeItems = load(dataDir, "recharge.json", new TypeToken<List<Item>>() { });
        mLevels = load(dataDir, "levels.json", new TypeToken<List<Item>>() { });
        mContents = load(dataDir, "contents.json", new TypeToken<List<Item>>() { });
        mFilter = load(dataDir, "filter.json", new TypeToken<Map<String, List<Item>>>() { });

        mRoutes.put("user/registCaptcha", this::registCaptcha);
        mRoutes.put("user/register", this::register);
        mRoutes.put("user/login", this::login);
        mRoutes.put("user/pwdCaptcha", this::pwdCaptcha);
        mRoutes.put("user/resetPwd", this::resetPwd);
        mRoutes.put("user/modifyPwd", this::modifyPwd);
        mRoutes.put("user/modify", this::modifyUser);
        mRoutes.put("user/self", r -> userView(r.user(), r.user(), r.user().lat, r.user().lng));
        mRoutes.put("user/details", r -> userView(r.user("to_user_id"), r.user(),
                r.num("lat"), r.num("lng")));
        mRoutes.put("user/avatar", r -> upload(r, true, false));
        mRoutes.put("user/avatarAndMaster", r -> upload(r, true, true));
        mRoutes.put("user/master", r -> upload(r, false, true));
        mRoutes.put("user/praise", this::praiseUser);
        mRoutes.put("user/report", r -> keep(r, "report", "举报成功，我们会尽快处理"));
        mRoutes.put("feedback", r -> keep(r, "feedback", "感谢您的反馈"));
        mRoutes.put("near/users", this::nearUsers);
        mRoutes.put("near/dates", this::nearDates);
        mRoutes.put("encounter/next", this::encounter);
        mRoutes.put("encounter/vote", this::votePhoto);
        mRoutes.put("ranking", this::ranking);
        mRoutes.put("date/publish", this::publishDate);
        mRoutes.put("date/list", this::userDates);
        mRoutes.put("date/delete", this::deleteDate);
        mRoutes.put("date/cost", r -> map("cost", cost(r.str("present_id"), r.str("present_num")),
                "friends", r.user().friends.size()));
        mRoutes.put("date/enroll", this::enroll);
        mRoutes.put("date/invite", this::invite);
        mRoutes.put("date/dynamic", this::dateDynamic);
        mRoutes.put("date/deal", this::dealDynamic);
        mRoutes.put("present/list", r -> page(mPresents, r.page()));
        mRoutes.put("dynamic/normal", this::normalDynamic);
        mRoutes.put("message/send", r -> send(r.user("fuser_id"), r.user("user_id"),
                r.need("content", "请输入内容"), "发送成功"));
        mRoutes.put("message/hello", this::hello);
        mRoutes.put("message/list", this::messageList);
        mRoutes.put("message/details", this::messageDetails);
        mRoutes.put("photo/post", this::postPhoto);
        mRoutes.put("photo/list", this::photoList);
        mRoutes.put("photo/delete", this::deletePhoto);
        mRoutes.put("photo/master", this::setMaster);
        mRoutes.put("contact/cost", r -> "" + phoneCost(r.user(), r.user("to_user_id")));
        mRoutes.put("contact/look", this::lookContact);
        mRoutes.put("score/exchange", this::exchange);
        mRoutes.put("recharge/items", r -> mRechargeItems);
        mRoutes.put("pay", this::charge);
        mRoutes.put("pay/notify", this::payNotify);
        mRoutes.put("level/items", r -> mLevels);
        mRoutes.put("level/upgrade", this::upgrade);
        mRoutes.put("record/experience", this::experience);
        mRoutes.put("record/source", r -> r.user().scoreLog);
        mRoutes.put("filter", r -> mFilter);
        mRoutes.put("push", r -> {
            User u = findByChannel(r.need("channel_id", "未绑定"));
            return map("sum", u.syMessage + u.syDate + u.dynamic, "sy_message", u.syMessage,
                    "sy_date", u.syDate, "dynamic", u.dynamic, "arrivals", u.arrivals);
        });
    }

    private <T> T load(String dir, String name, TypeToken<T> type) {
        try (Reader reader = Files.newBufferedReader(Paths.get(dir, name), StandardCharsets.UTF_8)) {
            return mGson.fromJson(reader, type.getType());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read server data " + name, e);
        }
    }

    /**
     * The JSON reply to a call, or null for an unknown path. Calls run one at a time.
     */
    synchronized String handle(String path, Map<String, String> params, Map<String, byte[]> files) {
        Function<Req, Object> route = mRoutes.get(path);
        if (route == null) {
            return null;
        }
        try {
            Object result = route.apply(new Req(params, files));
            if (result instanceof Whole) {
                Map<String, Object> body = map("state", OK);
                body.putAll(((Whole) result).fields);
                return mGson.toJson(body);
            }
            return mGson.toJson(map("state", OK, "result", result));
        } catch (Fail f) {
            return mGson.toJson(map("state", f.state, "result", f.getMessage(), "msg", f.getMessage()));
        }
    }

    /************************* 账号 *************************/

    private Object registCaptcha(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (findByPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        String code = code();
        mRegCodes.put(phone, code);
        return code;
    }

    /** A phone registers only with the code that was last sent to it. */
    private Object register(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!r.str("code").equals(mRegCodes.get(phone))) {
            throw new Fail("验证码错误");
        }
        String password = r.need("password", "请输入密码");
        if (password.length() < 6) {
            throw new Fail("密码至少6位");
        }
        if (findByPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        User u = new User();
        u.id = id();
        u.phone = phone;
        u.password = password;
        u.sex = r.str("sex");
        u.interest = r.str("interest");
        u.nickname = r.has("nickname") ? r.str("nickname") : phone;
        mUsers.put(u.id, u);
        mRegCodes.remove(phone);
        record(u, "reg", 10);
        return "注册成功";
    }

    private Object login(Req r) {
        User u = findByPhone(r.str("phone"));
        if (u == null || !u.password.equals(r.str("password"))) {
            throw new Fail("手机号或密码错误");
        }
        u.lat = r.num("lat");
        u.lng = r.num("lng");
        for (String key : new String[]{"province", "city", "district"}) {
            if (r.has(key)) {
                u.set(key, r.str(key));
            }
        }
        u.channelId = r.str("channel_id");
        u.token = r.str("token");
        String today = LocalDate.now().toString();
        if (!today.equals(u.lastLoginDay)) {
            u.lastLoginDay = today;
            record(u, "login", 1);
        }
        u.lastLogin = now();
        return map("id", u.id, "sex", u.sex, "interest", u.interest, "status", 0,
                "level", u.level, "thumb", u.thumb, "info", complete(u) ? 1 : 0,
                "paying", u.paying);
    }

    private Object pwdCaptcha(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (findByPhone(phone) == null) {
            throw new Fail("该手机号未注册");
        }
        String code = code();
        mPwdCodes.put(phone, code);
        return code;
    }

    private Object resetPwd(Req r) {
        String phone = r.str("phone");
        User u = findByPhone(phone);
        if (u == null || !r.str("code").equals(mPwdCodes.get(phone))) {
            throw new Fail("验证码错误");
        }
        mPwdCodes.remove(phone);
        u.password = r.need("password", "请输入密码");
        return "密码已重置";
    }

    private Object modifyPwd(Req r) {
        User u = r.user();
        if (!u.password.equals(r.str("old_pwd"))) {
            throw new Fail("原密码错误");
        }
        u.password = r.need("new_pwd", "请输入新密码");
        return "密码修改成功";
    }

    /**
     * Applies the fields that are given; empty, 0 and "0" leave a field as it is.
     */
    private Object modifyUser(Req r) {
        User u = r.user();
        for (String key : new String[]{"nickname", "birthday", "addr", "education"}) {
            if (r.has(key) && !r.str(key).equals("0")) {
                u.set(key, r.str(key));
            }
        }
        if (r.num("height") > 0) {
            u.height = (int) r.num("height");
        }
        if (r.num("weight") > 0) {
            u.weight = (int) r.num("weight");
        }
        if (r.has("open")) {
            u.open = (int) r.num("open");
        }
        if (r.has("invite")) {
            u.invite = (int) r.num("invite");
        }
        checkInfo(u);
        return "资料修改成功";
    }

    /**
     * Stores the uploaded image as the avatar, as a new album photo made the main photo, or both.
     */
    private Object upload(Req r, boolean avatar, boolean master) {
        User u = r.user();
        if (!r.files.containsKey("image")) {
            throw new Fail("请选择图片");
        }
        if (avatar) {
            u.thumb = "avatar" + id() + ".jpg";
        }
        if (master) {
            Photo p = addPhoto(u, "");
            u.masterImg = p.uri;
            u.masterImgId = p.id;
        }
        checkInfo(u);
        return "上传成功";
    }

    /** The profile counts as complete once the second registration step's fields and an avatar are in. */
    private boolean complete(User u) {
        return u.birthday != null && u.height > 0 && u.weight > 0 && u.education != null
                && u.addr != null && u.thumb != null;
    }

    private void checkInfo(User u) {
        if (!u.infoRewarded && complete(u)) {
            u.infoRewarded = true;
            record(u, "info", 10);
        }
    }

    /**
     * A user's profile as the viewer sees it, with the distance from the given point.
     */
    private Map<String, Object> userView(User u, User viewer, double lat, double lng) {
        List<Map<String, Object>> img = new ArrayList<>();
        for (Photo p : photosOf(u)) {
            if (img.size() < 4) {
                img.add(map("uri", p.uri));
            }
        }
        String engagement = "";
        for (DateRec d : mDates.values()) {
            if (d.userId.equals(u.id)) {
                engagement = d.content;
            }
        }
        return map("id", u.id, "nickname", u.nickname, "thumb", u.thumb, "sex", toInt(u.sex),
                "interest", toInt(u.interest), "age", age(u), "height", u.height,
                "weight", u.weight, "education", educationName(u.education), "addr", u.addr,
                "province", u.province, "city", u.city, "district", u.district,
                "phone", u.phone, "face", u.face, "gold", u.gold, "score", u.score,
                "experience", u.experience, "level_name", "LV" + level(u),
                "special", u.special, "special_name", u.specialName,
                "special_time", u.specialTime, "paying", u.paying, "pay_status", "0",
                "master_img", u.masterImg, "master_img_id", u.masterImgId, "img", img,
                "engagement", engagement, "last_login_time", format("yyyy-MM-dd HH:mm", u.lastLogin),
                "last_login_time_now", u.lastLogin, "channel_id", u.channelId,
                "push_status", 1, "open", u.open, "invite", "" + u.invite, "recommend", 0, "state", 0,
                "resource", 0, "really", 0, "do", 0,
                "distance", distance(lat, lng, u.lat, u.lng));
    }

    /** The education's name for its saved code, as the filter options (and the app's list) give it. */
    private String educationName(String code) {
        for (Item option : mFilter.get("education")) {
            if (option.id.equals(code)) {
                return option.name;
            }
        }
        return code;
    }

    /************************* 附近与排行 *************************/

    /**
     * Other users of the sex the viewer is interested in, matching the filter items, nearest
     * first. Each filter item is the id of one of the filter options, which give a range.
     */
    private Object nearUsers(Req r) {
        User viewer = r.user();
        double lat = r.num("lat");
        double lng = r.num("lng");
        List<User> found = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (u != viewer && (!r.has("interest") || r.str("interest").equals(u.sex))
                    && inCity(u.city, r.str("city")) && matches(u, r)) {
                found.add(u);
            }
        }
        found.sort(Comparator.comparingDouble(u -> km(lat, lng, u.lat, u.lng)));
        List<Object> list = new ArrayList<>();
        for (User u : page(found, r.page())) {
            list.add(userView(u, viewer, lat, lng));
        }
        return relations(viewer, list);
    }

    private boolean matches(User u, Req r) {
        for (Map.Entry<String, List<Item>> filter : mFilter.entrySet()) {
            for (Item option : filter.getValue()) {
                if (option.id.equals(r.str(filter.getKey())) && option.min != null) {
                    int value = filterValue(u, filter.getKey());
                    if (value < option.min || value > option.max) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private int filterValue(User u, String key) {
        switch (key) {
            case "age":
                return age(u);
            case "height":
                return u.height;
            case "weight":
                return u.weight;
            case "education":
                return toInt(u.education);
            case "thumb":
                return u.thumb == null ? 0 : 1;
            default:
                int published = 0;
                for (DateRec d : mDates.values()) {
                    published += d.userId.equals(u.id) ? 1 : 0;
                }
                return published;
        }
    }

    private static boolean inCity(String city, String wanted) {
        return wanted.isEmpty() || city != null && (city.contains(wanted) || wanted.contains(city));
    }

    /**
     * Open dates of others whose publishers have the given sex, in the given city, nearest first.
     */
    private Object nearDates(Req r) {
        User viewer = r.user();
        double lat = r.num("lat");
        double lng = r.num("lng");
        List<DateRec> found = new ArrayList<>();
        for (DateRec d : mDates.values()) {
            User owner = mUsers.get(d.userId);
            if (owner != viewer && (!r.has("sex") || r.str("sex").equals(owner.sex))
                    && inCity(d.city, r.str("city")) && (d.expireAt == 0 || d.expireAt > now())) {
                found.add(d);
            }
        }
        found.sort(Comparator.comparingDouble(d -> km(lat, lng, d.lat, d.lng)));
        List<Object> list = new ArrayList<>();
        for (DateRec d : page(found, r.page())) {
            list.add(dateView(d, lat, lng));
        }
        return relations(viewer, list);
    }

    /**
     * A page of a list, with the viewer's relation lists and date sign-ups beside it.
     */
    private Map<String, Object> relations(User viewer, List<Object> list) {
        return map("list", list, "relation", viewer.relation, "friends", viewer.friends,
                "parise_users", viewer.praised, "date_user", viewer.dateUsers,
                "date_id", signups(viewer));
    }

    /** The viewer's sign-ups by date id: 0 waiting, 1 accepted, 2 ignored or cancelled. */
    private Map<String, Integer> signups(User viewer) {
        Map<String, Integer> result = new HashMap<>();
        for (Invite i : mInvites) {
            if (i.dateId != null && i.fromId.equals(viewer.id)) {
                result.put(i.dateId, i.state == Invite.PENDING ? 0 : i.state == Invite.ACCEPTED ? 1 : 2);
            }
        }
        return result;
    }

    private Object praiseUser(Req r) {
        User u = r.user();
        User target = r.user("to_user_id");
        if (!u.praised.add(target.id)) {
            throw new Fail("你已经赞过TA了");
        }
        target.praise++;
        dynamic(target, u, "赞了你");
        return "点赞成功";
    }

    /**
     * The next photo, by upload order, of another user of the sex the viewer is interested in:
     * lastUserId's photos only when no one else has one, and photos the viewer has voted on last.
     */
    private Object encounter(Req r) {
        User viewer = r.user();
        Photo next = null;
        int best = 4;
        for (Photo p : mPhotos) {
            User owner = mUsers.get(p.userId);
            int rank = (p.userId.equals(r.str("last_user_id")) ? 2 : 0)
                    + (p.votes.containsKey(viewer.id) ? 1 : 0);
            if (owner != viewer && (!r.has("interest") || r.str("interest").equals(owner.sex))
                    && rank < best) {
                best = rank;
                next = p;
            }
        }
        if (next == null) {
            throw new Fail("暂时没有更多照片");
        }
        User owner = mUsers.get(next.userId);
        return map("id", next.id, "user_id", owner.id, "uri", next.uri, "sex", toInt(owner.sex),
                "interest", toInt(owner.interest));
    }

    /**
     * Vote "1" likes the photo, any other passes it. The owner's face value is the share of
     * likes among the votes on all the owner's photos.
     */
    private Object votePhoto(Req r) {
        User voter = r.user();
        Photo photo = photo(r.str("img_id"));
        boolean like = "1".equals(r.str("vote"));
        photo.votes.put(voter.id, like);
        User owner = mUsers.get(photo.userId);
        int likes = 0;
        int votes = 0;
        for (Photo p : photosOf(owner)) {
            for (boolean v : p.votes.values()) {
                likes += v ? 1 : 0;
                votes++;
            }
        }
        owner.face = likes * 100 / votes;
        if (like) {
            dynamic(owner, voter, "喜欢了你的照片");
        }
        return like ? "已喜欢" : "已跳过";
    }

    private Object ranking(Req r) {
        List<User> ranked = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (!r.has("interest") || r.str("interest").equals(u.sex)) {
                ranked.add(u);
            }
        }
        ranked.sort((a, b) -> b.praise - a.praise);
        List<Object> list = new ArrayList<>();
        int rank = (r.page() - 1) * PAGE;
        for (User u : page(ranked, r.page())) {
            list.add(map("id", u.id, "nickname", u.nickname, "thumb", u.thumb,
                    "province", u.province, "city", u.city, "district", u.district,
                    "praise", u.praise, "rank", "" + (++rank)));
        }
        return list;
    }

    /************************* 约会 *************************/

    private Object publishDate(Req r) {
        User u = r.user();
        DateRec d = new DateRec();
        d.id = id();
        d.userId = u.id;
        d.type = (int) r.num("type");
        d.presentId = present(r.str("present_id")).id;
        d.presentNum = Math.max(1, (int) r.num("present_num"));
        d.content = contentName(r.str("content"));
        d.desc = r.str("desc");
        d.expire = r.str("expire_type");
        d.expireAt = expireAt(d.expire);
        double[] point = point(r.str("location"), u);
        d.lng = point[0];
        d.lat = point[1];
        d.city = u.city;
        d.addr = u.addr != null ? u.addr : u.city;
        d.addTime = now();
        mDates.put(d.id, d);
        return "发布成功";
    }

    private Object userDates(Req r) {
        User u = r.user();
        List<DateRec> own = new ArrayList<>();
        for (DateRec d : mDates.values()) {
            if (d.userId.equals(u.id)) {
                own.add(0, d);
            }
        }
        List<Object> list = new ArrayList<>();
        for (DateRec d : page(own, r.page())) {
            list.add(dateView(d, r.num("lat"), r.num("lng")));
        }
        return list;
    }

    private Map<String, Object> dateView(DateRec d, double lat, double lng) {
        User u = mUsers.get(d.userId);
        Present present = present(d.presentId);
        return map("id", d.id, "user_id", u.id, "nickname", u.nickname, "sex", toInt(u.sex),
                "age", "" + age(u), "thumb", u.thumb, "phone", u.phone, "content", d.content,
                "type", d.type, "desc", d.desc, "addr", d.addr, "time", expireName(d.expire),
                "expire", expireName(d.expire), "add_time", "" + d.addTime,
                "present_id", present.id, "present_name", present.surname,
                "present", present.surname, "present_num", d.presentNum,
                "distance", distance(lat, lng, d.lat, d.lng), "pay_status", "0",
                "master_img", u.masterImg, "master_img_id", u.masterImgId);
    }

    private Object deleteDate(Req r) {
        DateRec d = mDates.get(r.str("date_id"));
        if (d == null || !d.userId.equals(r.str("user_id"))) {
            throw new Fail("无权删除该约会");
        }
        mDates.remove(d.id);
        return "删除成功";
    }

    /** The gold that num of the present cost. */
    private int cost(String presentId, String num) {
        return present(presentId).price * Math.max(1, toInt(num));
    }

    /**
     * Signs the user up for a date, for the gold the date's present costs.
     */
    private Object enroll(Req r) {
        User u = r.user();
        DateRec d = mDates.get(r.str("date_id"));
        if (d == null) {
            throw new Fail("约会不存在");
        }
        if (d.userId.equals(u.id)) {
            throw new Fail("不能报名自己的约会");
        }
        Integer signup = signups(u).get(d.id);
        if (signup != null && signup < 2) {
            throw new Fail("你已经报名了");
        }
        int cost = cost(d.presentId, "" + d.presentNum);
        pay(u, cost);
        Invite i = new Invite();
        i.dateId = d.id;
        i.fromId = u.id;
        i.toId = d.userId;
        i.type = d.type;
        i.presentId = d.presentId;
        i.presentNum = d.presentNum;
        i.content = d.content;
        i.expire = d.expire;
        i.addr = d.addr;
        i.lat = d.lat;
        i.lng = d.lng;
        i.cost = cost;
        addInvite(i, "报名了你的约会");
        return "报名成功，等待对方同意";
    }

    /**
     * A one-to-one invitation with a present, paid by the inviter; the two become friends.
     */
    private Object invite(Req r) {
        User u = r.user();
        User to = r.user("fuser_id");
        if (to == u) {
            throw new Fail("不能邀约自己");
        }
        Invite i = new Invite();
        i.fromId = u.id;
        i.toId = to.id;
        i.type = (int) r.num("type");
        i.presentId = present(r.str("present_id")).id;
        i.presentNum = Math.max(1, (int) r.num("present_num"));
        i.content = contentName(r.str("content"));
        i.expire = r.str("expire");
        i.addr = u.addr != null ? u.addr : u.city;
        double[] point = point(r.str("location"), u);
        i.lng = point[0];
        i.lat = point[1];
        i.cost = cost(i.presentId, "" + i.presentNum);
        pay(u, i.cost);
        addInvite(i, "邀请你约会");
        u.friends.add(to.id);
        to.friends.add(u.id);
        return "邀约已发出";
    }

    private void addInvite(Invite i, String note) {
        i.id = id();
        i.addTime = now();
        mInvites.add(i);
        User to = mUsers.get(i.toId);
        to.syDate++;
        to.arrivals++;
        dynamic(to, mUsers.get(i.fromId), note);
    }

    /**
     * The user's invitations and sign-ups, received and sent, newest first, each with the sign
     * the user sees. Reading them clears the user's date count.
     */
    private Object dateDynamic(Req r) {
        User viewer = r.user();
        viewer.syDate = 0;
        List<Invite> mine = new ArrayList<>();
        for (Invite i : mInvites) {
            if (i.fromId.equals(viewer.id) || i.toId.equals(viewer.id)) {
                mine.add(0, i);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Invite i : page(mine, r.page())) {
            boolean sent = i.fromId.equals(viewer.id);
            User other = mUsers.get(sent ? i.toId : i.fromId);
            Present present = present(i.presentId);
            list.add(map("id", i.id, "user_id", other.id, "fuser_id", i.fromId,
                    "nickname", other.nickname, "sex", toInt(other.sex), "age", "" + age(other),
                    "thumb", other.thumb, "phone", other.phone, "pay_status", "0",
                    "master_img", other.masterImg, "master_img_id", other.masterImgId,
                    "status", other.special > 0 ? "1" : "0", "sign", sign(i, sent),
                    "content", i.content, "time", expireName(i.expire), "addr", i.addr,
                    "type", i.type, "present_id", present.id, "present", present.surname,
                    "present_num", "" + i.presentNum, "price", "" + present.price,
                    "cost", i.cost, "z", (int) now(), "zt", expireName(i.expire),
                    "distance", distance(viewer.lat, viewer.lng, i.lat, i.lng)));
        }
        return new Whole(map("friends", viewer.friends, "relation", viewer.relation,
                "result", list));
    }

    /**
     * The receiver sees 10 waiting, 11 accepted, 12 ignored (or cancelled by the sender); the
     * sender sees 20, 21, 22, and 25 once cancelled or sent again.
     */
    private static int sign(Invite i, boolean sent) {
        switch (i.state) {
            case Invite.PENDING:
                return sent ? 20 : 10;
            case Invite.ACCEPTED:
                return sent ? 21 : 11;
            case Invite.IGNORED:
                return sent ? 22 : 12;
            default:
                return sent ? 25 : 12;
        }
    }

    /**
     * The receiver accepts (11) or ignores (12) a waiting invitation; the sender cancels a
     * waiting one or sends an ignored one again (25), which costs what the first one cost.
     */
    private Object dealDynamic(Req r) {
        User u = r.user();
        Invite i = null;
        for (Invite each : mInvites) {
            if (each.id.equals(r.str("dynamic_id"))) {
                i = each;
            }
        }
        int sign = (int) r.num("sign");
        if (i == null) {
            throw new Fail("邀约不存在");
        }
        User from = mUsers.get(i.fromId);
        User to = mUsers.get(i.toId);
        if (u == to && i.state == Invite.PENDING && (sign == 11 || sign == 12)) {
            if (sign == 12) {
                i.state = Invite.IGNORED;
                return "已忽略";
            }
            i.state = Invite.ACCEPTED;
            from.dateUsers.add(to.id);
            to.dateUsers.add(from.id);
            record(from, "done", 10);
            record(to, "done", 10);
            dynamic(from, to, "接受了你的邀约");
            return "已接受邀约";
        }
        if (u == from && sign == 25 && i.state == Invite.PENDING) {
            i.state = Invite.CANCELLED;
            return "已取消邀约";
        }
        if (u == from && sign == 25 && i.state == Invite.IGNORED) {
            pay(u, i.cost);
            i.state = Invite.RESENT;
            Invite again = i.copy();
            addInvite(again, "再次邀请你约会");
            return "已再次邀约";
        }
        throw new Fail("该邀约不能这样处理");
    }

    /** Takes the gold, or answers 2002 when the user has too little. */
    private static void pay(User u, int gold) {
        if (u.gold < gold) {
            throw new Fail(NO_GOLD, "智豆不足，请先充值");
        }
        u.gold -= gold;
    }

    /************************* 消息与动态 *************************/

    private Object send(User from, User to, String content, String reply) {
        Msg m = new Msg();
        m.id = id();
        m.fromId = from.id;
        m.toId = to.id;
        m.content = content;
        m.addTime = now();
        mMessages.add(m);
        to.syMessage++;
        to.arrivals++;
        return reply;
    }

    private Object hello(Req r) {
        User from = r.user("fuser_id");
        User to = r.user("user_id");
        dynamic(to, from, "向你打招呼");
        return send(from, to, "你好，我是" + from.nickname + "，很高兴认识你！", "打招呼成功");
    }

    /**
     * One row per conversation partner with the last message, newest first.
     */
    private Object messageList(Req r) {
        User u = r.user();
        u.syMessage = 0;
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (int n = mMessages.size() - 1; n >= 0; n--) {
            Msg m = mMessages.get(n);
            if (m.fromId.equals(u.id) || m.toId.equals(u.id)) {
                User other = mUsers.get(m.fromId.equals(u.id) ? m.toId : m.fromId);
                Map<String, Object> row = rows.get(other.id);
                if (row == null) {
                    row = map("user_id", other.id, "nickname", other.nickname,
                            "thumb", other.thumb, "content", m.content, "add_time", m.addTime,
                            "message_noread_cnt", 0);
                    rows.put(other.id, row);
                }
                if (m.toId.equals(u.id) && !m.read) {
                    row.put("message_noread_cnt", (Integer) row.get("message_noread_cnt") + 1);
                }
            }
        }
        return page(new ArrayList<>(rows.values()), r.page());
    }

    /**
     * The conversation of two users: page 1 the newest 15, each page oldest first. The partner's
     * messages become read.
     */
    private Object messageDetails(Req r) {
        User u = r.user();
        User other = r.user("to_user_id");
        u.syMessage = 0;
        List<Msg> talk = new ArrayList<>();
        for (Msg m : mMessages) {
            if (m.fromId.equals(u.id) && m.toId.equals(other.id)
                    || m.fromId.equals(other.id) && m.toId.equals(u.id)) {
                talk.add(m);
            }
        }
        int end = talk.size() - (r.page() - 1) * PAGE;
        List<Object> list = new ArrayList<>();
        for (Msg m : talk.subList(Math.max(0, end - PAGE), Math.max(0, end))) {
            User from = mUsers.get(m.fromId);
            User to = mUsers.get(m.toId);
            list.add(map("id", m.id, "fuser_id", from.id, "fuser_name", from.nickname,
                    "fuser_thumb", from.thumb, "user_id", to.id, "user_name", to.nickname,
                    "user_thumb", to.thumb, "content", m.content, "add_time", m.addTime,
                    "last", m.read ? 1 : 0, "status", 0));
            if (m.toId.equals(u.id)) {
                m.read = true;
            }
        }
        return list;
    }

    /** Something that happened to the user, told in the user's dynamics. */
    private void dynamic(User to, User from, String what) {
        Dyn d = new Dyn();
        d.id = id();
        d.userId = to.id;
        d.fromId = from.id;
        d.content = from.nickname + what;
        d.addTime = System.currentTimeMillis();
        mDynamics.add(0, d);
        to.dynamic++;
        to.arrivals++;
    }

    private Object normalDynamic(Req r) {
        User u = r.user();
        u.dynamic = 0;
        List<Dyn> mine = new ArrayList<>();
        for (Dyn d : mDynamics) {
            if (d.userId.equals(u.id)) {
                mine.add(d);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Dyn d : page(mine, r.page())) {
            User from = mUsers.get(d.fromId);
            list.add(map("id", d.id, "user_id", d.userId, "fuser_id", from.id,
                    "fuser_nickname", from.nickname, "fuser_thumb", from.thumb,
                    "content", d.content, "add_time", d.addTime, "status", 0));
        }
        return list;
    }

    private Object keep(Req r, String kind, String reply) {
        mReports.add(new String[]{kind, r.user().id, r.str("to_user_id"),
                r.need("content", "请输入内容")});
        return reply;
    }

    /************************* 相册 *************************/

    private Photo addPhoto(User u, String desc) {
        if (photosOf(u).isEmpty()) {
            record(u, "img", 10);
        }
        Photo p = new Photo();
        p.id = id();
        p.userId = u.id;
        p.uri = "img" + p.id + ".jpg";
        p.desc = desc;
        p.day = LocalDate.now().toString();
        mPhotos.add(p);
        return p;
    }

    /** The user's photos, newest first. */
    private List<Photo> photosOf(User u) {
        List<Photo> result = new ArrayList<>();
        for (Photo p : mPhotos) {
            if (p.userId.equals(u.id)) {
                result.add(0, p);
            }
        }
        return result;
    }

    private Photo photo(String id) {
        for (Photo p : mPhotos) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw new Fail("照片不存在");
    }

    private Object postPhoto(Req r) {
        User u = r.user();
        if (!r.files.containsKey("image")) {
            throw new Fail("请选择照片");
        }
        addPhoto(u, r.str("desc"));
        return "发布成功";
    }

    /**
     * A page of the album, grouped by day: [{"yyyy-MM-dd":[photo, ...]}, ...].
     */
    private Object photoList(Req r) {
        List<Map<String, Object>> groups = new ArrayList<>();
        List<Object> group = null;
        String day = null;
        for (Photo p : page(photosOf(r.user()), r.page())) {
            if (!p.day.equals(day)) {
                day = p.day;
                group = new ArrayList<>();
                groups.add(map(day, group));
            }
            group.add(map("id", p.id, "uri", p.uri, "desc", p.desc, "day", p.day));
        }
        return groups;
    }

    private Photo ownPhoto(Req r) {
        Photo p = photo(r.str("photo_id"));
        if (!p.userId.equals(r.user().id)) {
            throw new Fail("这不是你的照片");
        }
        return p;
    }

    private Object deletePhoto(Req r) {
        Photo p = ownPhoto(r);
        mPhotos.remove(p);
        User u = r.user();
        if (p.id.equals(u.masterImgId)) {
            u.masterImg = null;
            u.masterImgId = null;
        }
        return "删除成功";
    }

    private Object setMaster(Req r) {
        Photo p = ownPhoto(r);
        r.user().masterImg = p.uri;
        r.user().masterImgId = p.id;
        return "设置成功";
    }

    /************************* 智豆、积分与等级 *************************/

    private int phoneCost(User u, User to) {
        return u == to || u.relation.contains(to.id) ? 0 : PHONE_COST;
    }

    private Object lookContact(Req r) {
        User u = r.user();
        User to = r.user("to_user_id");
        pay(u, phoneCost(u, to));
        u.relation.add(to.id);
        return "已获得TA的联系方式";
    }

    private Object exchange(Req r) {
        User u = r.user();
        int points = (int) r.num("score");
        if (points <= 0 || points % POINTS_PER_GOLD != 0) {
            throw new Fail("兑换的积分须是" + POINTS_PER_GOLD + "的倍数");
        }
        if (points > u.score) {
            throw new Fail("积分不足");
        }
        u.score -= points;
        u.gold += points / POINTS_PER_GOLD;
        u.scoreLog.add(0, map("do", "exchange", "score", "-" + points));
        return "兑换成功，获得" + points / POINTS_PER_GOLD + "智豆";
    }

    /**
     * The Ping++ charge for a payment: an order kept for the user, amount in fen.
     */
    private Object charge(Req r) {
        User u = r.user();
        int amount = (int) r.num("money");
        if (amount <= 0) {
            throw new Fail("金额无效");
        }
        Order o = new Order();
        o.id = "ch_" + id();
        o.orderNo = "" + System.currentTimeMillis() + mOrders.size();
        o.userId = u.id;
        o.amount = amount;
        o.channel = r.str("channel");
        mOrders.add(o);
        return map("id", o.id, "order_no", o.orderNo, "amount", o.amount, "channel", o.channel,
                "user_id", o.userId);
    }

    /**
     * Credits the recharge item's gold against the user's order of its price, once.
     */
    private Object payNotify(Req r) {
        // Ping++ tells a merchant of a paid charge with a charge.succeeded event. Here this call
        // alone credits the user's first uncredited order whose amount equals the item's price in
        // fen, paid or not: a price such as "30元" matches an order of 3000.
        User u = r.user();
        Item item = item(mRechargeItems, r.str("item_id"));
        int amount = toInt(digits(item.price)) * 100;
        for (Order o : mOrders) {
            if (o.userId.equals(u.id) && o.amount == amount && !o.credited) {
                o.credited = true;
                u.gold += toInt(digits(item.name));
                return "充值成功";
            }
        }
        throw new Fail("没有找到该充值订单");
    }

    private Object upgrade(Req r) {
        User u = r.user();
        Item item = item(mLevels, r.str("level_id"));
        pay(u, toInt(item.gold));
        u.level = toInt(item.id);
        u.special = u.level;
        u.specialName = item.name;
        u.specialTime = LocalDate.now().plusMonths(1).toString();
        u.paying = 1;
        return "升级成功";
    }

    private Object experience(Req r) {
        User u = r.user();
        int level = level(u);
        return map("sum_level", "LV" + level, "sum_experience", "" + u.experience,
                "next_levl", "LV" + (level + 1),
                "next_experience", "" + (level * LEVEL_EXPERIENCE - u.experience),
                "data", u.experienceLog);
    }

    /** Experience and points for something the user did, logged under its action code. */
    private static void record(User u, String action, int points) {
        u.experience += points;
        u.score += points;
        u.experienceLog.add(0, map("do", action, "score", "+" + points));
        u.scoreLog.add(0, map("do", action, "score", "+" + points));
    }

    private static int level(User u) {
        return u.experience / LEVEL_EXPERIENCE + 1;
    }

    /************************* 小工具 *************************/

    private User findByChannel(String channelId) {
        for (User u : mUsers.values()) {
            if (channelId.equals(u.channelId)) {
                return u;
            }
        }
        throw new Fail("未绑定");
    }

    private User findByPhone(String phone) {
        for (User u : mUsers.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private Present present(String id) {
        for (Present p : mPresents) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw new Fail("请选择礼物");
    }

    private static Item item(List<Item> items, String id) {
        for (Item i : items) {
            if (i.id.equals(id)) {
                return i;
            }
        }
        throw new Fail("没有这一项");
    }

    private String contentName(String id) {
        for (Item c : mContents) {
            if (c.id.equals(id) || c.name.equals(id)) {
                return c.name;
            }
        }
        throw new Fail("请选择约会内容");
    }

    private static String expireName(String expire) {
        switch (expire == null ? "" : expire) {
            case "2":
                return "今天";
            case "3":
                return "一周内";
            case "4":
                return "一个月内";
            default:
                return "不限";
        }
    }

    /** The end of the chosen period in seconds, 0 for none. */
    private static long expireAt(String expire) {
        LocalDate today = LocalDate.now();
        LocalDate end = "2".equals(expire) ? today.plusDays(1) : "3".equals(expire)
                ? today.plusWeeks(1) : "4".equals(expire) ? today.plusMonths(1) : null;
        return end == null ? 0 : end.atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    /** "lng,lat" as given, or the user's last position. */
    private static double[] point(String location, User u) {
        String[] parts = location.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return new double[]{u.lng, u.lat};
        }
    }

    private static int age(User u) {
        try {
            return Period.between(LocalDate.parse(u.birthday.substring(0, 10)), LocalDate.now())
                    .getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static String distance(double lat1, double lng1, double lat2, double lng2) {
        return String.format(Locale.US, "%.1fkm", km(lat1, lng1, lat2, lng2));
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= all.size() ? Collections.emptyList()
                : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private String id() {
        return "" + (++mNextId);
    }

    private String code() {
        return "" + (100000 + mRandom.nextInt(900000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String format(String pattern, long seconds) {
        return seconds == 0 ? "" : new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }

    private static String digits(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /************************* 数据 *************************/

    /** A call's parameters and uploaded files. */
    class Req {
        final Map<String, String> params;
        final Map<String, byte[]> files;

        Req(Map<String, String> params, Map<String, byte[]> files) {
            this.params = params;
            this.files = files;
        }

        boolean has(String key) {
            return !str(key).isEmpty();
        }

        String str(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }

        String need(String key, String message) {
            if (!has(key)) {
                throw new Fail(message);
            }
            return str(key);
        }

        double num(String key) {
            try {
                return Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int page() {
            return Math.max(1, (int) num("page"));
        }

        User user() {
            return user("user_id");
        }

        User user(String key) {
            User u = mUsers.get(str(key));
            if (u == null) {
                throw new Fail("用户不存在");
            }
            return u;
        }
    }

    /** A failed call: the state and the message shown to the user. */
    static class Fail extends RuntimeException {
        final int state;

        Fail(String message) {
            this(FAIL, message);
        }

        Fail(int state, String message) {
            super(message);
            this.state = state;
        }
    }

    /** A reply whose fields stand beside "state" instead of inside "result". */
    static class Whole {
        final Map<String, Object> fields;

        Whole(Map<String, Object> fields) {
            this.fields = fields;
        }
    }

    static class User {
        String id, phone, password, nickname, sex, interest, thumb, birthday, education, addr;
        String province, city, district, channelId, token, masterImg, masterImgId;
        String specialName = "", specialTime, lastLoginDay;
        int height, weight, gold, score, experience, level, special, paying, face, praise;
        int syMessage, syDate, dynamic;
        /** Each message, invitation or dynamic that arrived, so that every one is pushed. */
        int arrivals;
        /** Settings toggles: 0 on, 1 off. */
        int open, invite;
        double lat, lng;
        long lastLogin;
        boolean infoRewarded;
        final Set<String> friends = new LinkedHashSet<>();
        /** Users whose phone this user may see. */
        final Set<String> relation = new LinkedHashSet<>();
        final Set<String> praised = new LinkedHashSet<>();
        /** Users met through an accepted date sign-up or invitation. */
        final Set<String> dateUsers = new LinkedHashSet<>();
        final List<Map<String, Object>> experienceLog = new ArrayList<>();
        final List<Map<String, Object>> scoreLog = new ArrayList<>();

        void set(String key, String value) {
            switch (key) {
                case "province": province = value; break;
                case "city": city = value; break;
                case "district": district = value; break;
                case "nickname": nickname = value; break;
                case "birthday": birthday = value; break;
                case "addr": addr = value; break;
                default: education = value; break;
            }
        }
    }

    static class DateRec {
        String id, userId, presentId, content, desc, expire, city, addr;
        int type, presentNum;
        double lat, lng;
        long addTime, expireAt;
    }

    /** A date sign-up (dateId set) or a one-to-one invitation, from fromId to toId. */
    static class Invite {
        static final int PENDING = 0, ACCEPTED = 1, IGNORED = 2, CANCELLED = 3, RESENT = 4;
        String id, dateId, fromId, toId, presentId, content, expire, addr;
        int type, presentNum, cost, state;
        double lat, lng;
        long addTime;

        Invite copy() {
            Invite i = new Invite();
            i.dateId = dateId;
            i.fromId = fromId;
            i.toId = toId;
            i.presentId = presentId;
            i.content = content;
            i.expire = expire;
            i.addr = addr;
            i.type = type;
            i.presentNum = presentNum;
            i.cost = cost;
            i.lat = lat;
            i.lng = lng;
            return i;
        }
    }

    static class Msg {
        String id, fromId, toId, content;
        long addTime;
        boolean read;
    }

    static class Photo {
        String id, userId, uri, desc, day;
        /** Each voter's vote: true likes. */
        final Map<String, Boolean> votes = new HashMap<>();
    }

    static class Dyn {
        String id, userId, fromId, content;
        long addTime;
    }

    static class Order {
        String id, orderNo, userId, channel;
        int amount;
        boolean credited;
    }

    /** A present of the catalogue (presents.json). */
    static class Present {
        String id, imgurl, surname;
        int price, num;
    }

    /**
     * A catalogue entry: a recharge item (name with its gold, price in yuan), a level (gold a
     * month), a date content, or a filter option (the range min..max it admits; none for "any").
     */
    static class Item {
        String id, name, price, gold;
        Integer min, max;
    }
}
