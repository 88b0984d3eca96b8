/*
 * Carries a home account response: the home id, name and status, plus a list of UserListItem
 * users. Each user has display style ids, a super-user flag, names and an IconUrl. The icon
 * address comes out rewritten through IconUrl.getIcon_140, and setNick_name and setUser_id let
 * code change a user after parsing.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class UserListObject extends BaseResponse {

    @Expose private int                  home_id;
    @Expose private String                 home_name;
    @Expose private int                  home_status;
    @Expose private List<UserListItem> user_list;

    public int getHome_id() {
        return home_id;
    }

    public List<UserListItem> getUser_list() {
        return user_list;
    }

    public static class UserListItem implements Serializable {
        @Expose private int     color_id;
        @Expose private int     font_id;
        @Expose private int     format_id;
        @Expose private int     is_super_user;
        @Expose private IconUrl icon_url;
        @Expose private String    nick_name;
        @Expose private int     show_name;
        @Expose private int     style_id;
        @Expose private String    user_id;
        @Expose private String    user_name;

        /**
         * Returns the IconUrl object itself, which is null when the JSON has no icon_url. Read the
         * address through getIcon_140 so the rewrite rule applies.
         */
        public IconUrl getIcon_url() {
            return icon_url;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }
    }
}
