/*
 * Holds one account's data as strings: a plain bean that other code fills through setters and
 * reads through getters. Every field starts as an empty string. The getters up to getBindtitle
 * turn a null field back into an empty string, while the later getters return whatever was last
 * set, null included. getJsonStr serialises a fixed subset of the fields to a JSON string, and
 * getShowAcount picks the one identifier to display, preferring phone, then account, then digital.
 */
package com.ff.gamesdk.model;

import com.ff.gamesdk.util.StringUtils;

import org.json.JSONObject;

/**
 * Only the default constructor exists, so a fresh instance reports an empty string from every
 * getter until setters run.
 */
public class FFAccountModel {

    /**
     * Starting each field at an empty string rather than null is what lets every getter, including
     * the unguarded ones further down, return a non-null value on a new instance.
     */
    String userid = "";
    String digital = "";
    String autokey = "";
    String account = "";
    String phone = "";
    String passwd = "";
    String username = "";
    String userface = "";
    String user_game_info = "";
    String user_game_id = "";
    String bindphone = "";
    String bindurl = "";
    String bindinfo = "";
    String bindtitle = "";
    String set_passwd = "";
    String bindidcard = "";
    String judge = "";
    String title = "";
    String url = "";
    String enableAuthentication = "";
    String birthday = "";
    String age = "";
    String idcard = "";
    String realname = "";
    String isAuthenticated = "";

    /**
     * Only their own getters and setters touch the remind_ fields, and getJsonStr leaves them out.
     */
    String remind_time = "";
    String remind_memo = "";
    String remind_close = "";
    String remind_bind_card = "";
    String remind_action_bindcard = "";

    public String getUserid() {
        // Null guard: setUserid(null) followed by getUserid() yields "", so getJsonStr and
        // getShowAcount never see null here. The same pattern repeats in each getter through
        // getBindtitle.
        return userid == null ? "" : userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDigital() {
        return digital == null ? "" : digital;
    }

    public void setDigital(String digital) {
        this.digital = digital;
    }

    public String getAutokey() {
        return autokey == null ? "" : autokey;
    }

    public void setAutokey(String autokey) {
        this.autokey = autokey;
    }

    public String getAccount() {
        return account == null ? "" : account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPasswd() {
        return passwd == null ? "" : passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getUsername() {
        return username == null ? "" : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserface() {
        return userface == null ? "" : userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public String getUser_game_info() {
        return user_game_info == null ? "" : user_game_info;
    }

    public void setUser_game_info(String user_game_info) {
        this.user_game_info = user_game_info;
    }

    public String getUser_game_id() {
        return user_game_id == null ? "" : user_game_id;
    }

    public void setUser_game_id(String user_game_id) {
        this.user_game_id = user_game_id;
    }

    public String getBindphone() {
        return bindphone == null ? "" : bindphone;
    }

    public void setBindphone(String bindphone) {
        this.bindphone = bindphone;
    }

    public String getBindurl() {
        return bindurl == null ? "" : bindurl;
    }

    public void setBindurl(String bindurl) {
        this.bindurl = bindurl;
    }

    public String getBindinfo() {
        return bindinfo == null ? "" : bindinfo;
    }

    public void setBindinfo(String bindinfo) {
        this.bindinfo = bindinfo;
    }

    public String getBindtitle() {
        return bindtitle == null ? "" : bindtitle;
    }

    public void setBindtitle(String bindtitle) {
        this.bindtitle = bindtitle;
    }

    public String getSet_passwd() {
        // From here on the getters have no null guard: after setSet_passwd(null) this returns
        // null, unlike the getters above.
        return set_passwd;
    }

    public void setSet_passwd(String set_passwd) {
        this.set_passwd = set_passwd;
    }

    /******************************************* bindidcard ******************************************/
    public String getBindidcard() {
        return bindidcard;
    }

    public void setBindidcard(String bindidcard) {
        this.bindidcard = bindidcard;
    }

    public String getJudge() {
        return judge;
    }

    public void setJudge(String judge) {
        this.judge = judge;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /******************************remindBindCard******************************************/
    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public String getRemind_memo() {
        return remind_memo;
    }

    public void setRemind_memo(String remind_memo) {
        this.remind_memo = remind_memo;
    }

    public String getRemind_close() {
        return remind_close;
    }

    public void setRemind_close(String remind_close) {
        this.remind_close = remind_close;
    }

    public String getRemind_bind_card() {
        return remind_bind_card;
    }

    public void setRemind_bind_card(String remind_bind_card) {
        this.remind_bind_card = remind_bind_card;
    }

    public String getRemind_action_bindcard() {
        return remind_action_bindcard;
    }

    public void setRemind_action_bindcard(String remind_action_bindcard) {
        this.remind_action_bindcard = remind_action_bindcard;
    }

    public String getJsonStr() {
        // Starts as "", so an exception while building the object returns an empty string instead
        // of partial JSON.
        String back = "";
        try {
            JSONObject obj = new JSONObject();
            // Only these twelve keys are written; phone, passwd, realname, the remind fields and
            // the authentication fields are left out. Each value comes from a null-guarded getter,
            // so no key is ever JSON null. For example, userid "42" with everything else empty
            // gives an object with all twelve keys, where userid is "42" and the other eleven are
            // "".
            obj.put("userid", "" + getUserid());
            obj.put("digital", "" + getDigital());
            obj.put("autokey", "" + getAutokey());
            obj.put("account", "" + getAccount());
            obj.put("username", "" + getUsername());
            obj.put("userface", "" + getUserface());
            obj.put("user_game_info", "" + getUser_game_info());
            obj.put("user_game_id", "" + getUser_game_id());
            // These four are put without the "" + prefix, but the getters already return non-null
            // strings, so the stored values are strings like the first eight.
            obj.put("bindphone", getBindphone());
            obj.put("bindurl", getBindurl());
            obj.put("bindinfo", getBindinfo());
            obj.put("bindtitle", getBindtitle());
            back = obj.toString();
        } catch (Exception e) {
            // The failure is only printed, so callers must treat an empty result as a failed
            // serialisation.
            e.printStackTrace();
        }
        return back;
    }

    public String getEnableAuthentication() {
        return enableAuthentication;
    }

    public void setEnableAuthentication(String enableAuthentication) {
        this.enableAuthentication = enableAuthentication;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIsAuthenticated() {
        return isAuthenticated;
    }

    public void setIsAuthenticated(String isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    public String getShowAcount(){
        // The preference order is phone, then account, then digital; StringUtils.isNull decides
        // what counts as absent.
        if(!StringUtils.isNull(getPhone())){
            return getPhone();
        }
        if(!StringUtils.isNull(getAccount())){
            return getAccount();
        }
       // This fallback has no check of its own, so when phone and account are both absent the
       // result is whatever getDigital returns, which is never null because of its guard.
       return getDigital();
    }
}
