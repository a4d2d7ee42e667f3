/*
 * Values are fixed at construction; Platform.getDb here passes empty icon and gender.
 */
package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's record of a signed-in platform user.
 */
public class PlatformDb {

    private String userId;
    private String userName;
    private String userIcon;
    private String token;
    private String userGender;

    PlatformDb(String userId, String userName, String userIcon, String token, String userGender) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.token = token;
        this.userGender = userGender;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getToken() {
        return token;
    }

    public String getUserGender() {
        return userGender;
    }
}
