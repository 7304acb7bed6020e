/*
 * Maps the user-info "data" object onto the user fields. Each call sets every field, with "" or
 * false for a missing key. isVip is read as a boolean or as a number.
 */
package model;

import org.json.JSONObject;

/**
 * The signed-in user as the user-info endpoint returns it in "data". The JSON keys follow the
 * names UserInfoActivity sends back when it edits the user ("userName", "userIcon").
 */
public class UserInfo {
    public String userId = "";
    public String nickname = "";
    public String avatarUrl = "";
    /**
     * False unless "isVip" is true or a non-zero number.
     */
    public boolean isMember = false;
    /** Plan name of a member, for example "Ultra"; empty for non-members. */
    public String memberLevel = "";
    public String desc = "";
    /** Optional label/value row on the user-info page; an empty label hides the row. */
    public String extraLabel = "";
    public String extraValue = "";

    /**
     * The caller must pass a non-null object, since every field is read from it directly.
     */
    public void parse(JSONObject data) {
        userId = data.optString("userId", "");
        nickname = data.optString("userName", "");
        avatarUrl = data.optString("userIcon", "");
        // The flag may come as a boolean or as 0/1.
        Object vip = data.opt("isVip");
        if (vip instanceof Boolean) {
            isMember = (Boolean) vip;
        } else {
            // A missing or non-boolean value goes through optInt with fallback 0, so 1 gives true
            // and a missing key gives false.
            isMember = data.optInt("isVip", 0) != 0;
        }
        // Read from "plan".
        memberLevel = data.optString("plan", "");
        desc = data.optString("desc", "");
        extraLabel = data.optString("extraLabel", "");
        extraValue = data.optString("extraValue", "");
    }
}
