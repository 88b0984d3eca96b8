/*
 * Lists user groups with a total. Each item gives group id, group type, level, name, description
 * and member type as public fields.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class UserGroupListResponse extends BaseResponse {

    public long total;
    public List<UserGroupListItem> list;

    public class UserGroupListItem implements Serializable{
        public long group_id;
        public long group_type;
        public int level;
        public String name;
        public String desc;
        public int member_type;
    }

}
