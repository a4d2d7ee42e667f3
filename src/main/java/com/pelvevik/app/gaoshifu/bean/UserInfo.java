/*
 * Holder of a user's profile: status id, identity type, avatar URL, names, phone, sex, birthday,
 * introduction, city and country ids with the city name, work type text and id, work years,
 * amount, registration time, two counts and a star level. Only the avatar, names, phone,
 * introduction, city, country and work type fields have setters. Identity type, sex, birthday,
 * work years, amount, registration time, both counts and the star level can only be read.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A user's profile; id is 1 when the call succeeded.
 */
public class UserInfo {
    /**
     * This is a status code, 1 on success. The class has no separate user id field.
     */
    private int id;
    private int identity_type;
    private String user_log;
    private String nick_name;
    private String real_name;
    private String telephone;
    private int sex;
    private String birthday;
    private String introduction;
    /**
     * cityid, countryid and cityname each have their own setter, and nothing here keeps them in
     * step. Changing one leaves the other two as they were.
     */
    private int cityid;
    private int countryid;
    private String cityname;
    /**
     * wordtype and wordtypeid are likewise two separate strings with two separate setters, and
     * nothing links them.
     */
    private String wordtype;
    private String wordtypeid;
    private String workyears;
    /**
     * amount is a double and reads 0.0 when never set.
     */
    private double amount;
    private String reg_time;
    private int pingcount;
    private int zancount;
    /**
     * starleve is a float, and like the int fields it reads 0 when never set.
     */
    private float starleve;

    public int getId() {
        return id;
    }

    public int getIdentity_type() {
        return identity_type;
    }

    public String getUser_log() {
        return user_log;
    }

    public void setUser_log(String user_log) {
        this.user_log = user_log;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getCityid() {
        return cityid;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public int getCountryid() {
        return countryid;
    }

    public void setCountryid(int countryid) {
        this.countryid = countryid;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getWordtype() {
        return wordtype;
    }

    public void setWordtype(String wordtype) {
        this.wordtype = wordtype;
    }

    public String getWordtypeid() {
        return wordtypeid;
    }

    public void setWordtypeid(String wordtypeid) {
        this.wordtypeid = wordtypeid;
    }

    public String getWorkyears() {
        return workyears;
    }

    public double getAmount() {
        return amount;
    }

    public String getReg_time() {
        return reg_time;
    }

    public int getPingcount() {
        return pingcount;
    }

    public int getZancount() {
        return zancount;
    }

    public float getStarleve() {
        return starleve;
    }
}
