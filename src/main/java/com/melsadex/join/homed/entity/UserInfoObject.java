/*
 * Holds a deserialized user profile response: account and contact details, display settings,
 * portal and rank data, the user's homes, and room application data. Gson fills it from JSON keys
 * named like the fields. Most fields are read through getters, while role, signature, room_info
 * and ca_deviceid are public and read directly. Home and RoomInfo are nested value holders for the
 * home_list entries and the room_info object.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserInfoObject extends BaseResponse {
    @Expose
    private String user_name;
    @Expose
    private int gender;
    @Expose
    private int show_name;

    @Expose
    private String nick_name;
    @Expose
    private int qq_bind_flag;
    @Expose
    private String email;
    @Expose
    private String id_number;
    @Expose
    private String passport_num;
    @Expose
    private IconUrl icon_url;
    @Expose
    private String telephone;
    @Expose
    private String birthday;
    @Expose
    private int style_id;
    public int role;

    /**
     * 家庭号
     */
    @Expose
    private List<Home> home_list;

    @Expose
    private int portal_id;

    @Expose
    private int source;
    @Expose
    private int format_id;
    @Expose
    private int font_id;
    @Expose
    private int color_id;
    @Expose
    private String rank_name;
    @Expose
    private int rank_id;
    @Expose
    public String signature;
    @Expose
    private String address;

    @Expose
    private String portal_name;
    @Expose
    private String style_name;
    @Expose
    private String last_login_time;
    @Expose
    private String create_time;
    @Expose
    private String last_device_no;
    @Expose
    private String last_device_type;
    private String name;
    private String idnumber;
    private String[] idphoto;
    private long room_id;
    private String room_name;
    private String sub_type;
    private int limit_num;
    private int apply_status;
    private Integer content_type;
    public RoomInfo room_info;
    public String ca_deviceid;
    private String cacard;
    private String ca_isonline;

	@SerializedName(value = "partyduty")
	private String partyDuty;

	/**
	 * One entry of home_list; the getters return the raw id, the name and the super-user flag as
	 * an int.
	 */
	public class Home implements Serializable {
        @Expose
        private int home_id;
        @Expose
        private String home_name;
        @Expose
        private int is_super_user;

        public int getHome_id() {
            return home_id;
        }

        public String getHome_name() {
            return home_name;
        }

        public int getIs_super_user() {
            return is_super_user;
        }
    }

    public class RoomInfo implements Serializable {
        public int apply_status;
        public String rejection;
        public long room_id;
        public String room_name;
        public Integer content_type;
        public String sub_type;
        public String idnumber;
        public String[] idphoto;
        public int limit_num;
        public String name;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getColor_id() {
        return color_id;
    }

    public int getFormat_id() {
        return format_id;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Returns the parsed list itself, or null when the response had no home_list key.
     */
    public List<Home> getHome_list() {
        return home_list;
    }

    public IconUrl getIcon_url() {
        return icon_url;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getPortal_id() {
        return portal_id;
    }

    public int getQq_bind_flag() {
        return qq_bind_flag;
    }

    public int getRank_id() {
        return rank_id;
    }

    public String getRank_name() {
        return rank_name;
    }

    public int getShow_name() {
        return show_name;
    }

    public int getSource() {
        return source;
    }

    public int getStyle_id() {
        return style_id;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUser_name() {
        return user_name;
    }
}
