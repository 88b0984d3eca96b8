package com.melsadex.join.homed.mobile.yixing;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.UserListObject;

import java.util.List;

final class ShareFragment$3
  implements JSONApiHelper.StringResponseListener
{
  final ShareFragment outer;

  ShareFragment$3(ShareFragment fragment)
  {
    this.outer = fragment;
  }

  @Override
  public final void onResponse(String response)
  {
    if (this.outer.getActivity() == null)
    {
      return;
    }
    // A null response shows the no-data view.
    if (response != null)
    {
      List<UserListObject.UserListItem> userList = new Gson().fromJson(response, UserListObject.class).getUser_list();
      if (userList != null)
      {
        // Both lists are rebuilt from scratch. The filtered list starts out equal to the full
        // list.
        this.outer.members.clear();
        this.outer.filteredMembers.clear();
        for (int i = 0; i < userList.size(); i++)
        {
          // Nick names are used as display names and are converted to pinyin on construction.
          this.outer.members.add(this.outer.new Member(userList.get(i).getNick_name(), userList.get(i).getUser_id()));
          this.outer.filteredMembers.add(this.outer.members.get(i));
        }
        if ((this.outer.members != null) && (this.outer.members.size() > 0))
        {
          this.outer.adapter = this.outer.new MemberAdapter(this.outer.getActivity(), this.outer.filteredMembers);
          this.outer.memberList.setAdapter(this.outer.adapter);
          // The raw values are View constants: 0 is VISIBLE and 8 is GONE.
          this.outer.memberList.setVisibility(0);
          this.outer.loadingView.setVisibility(8);
          this.outer.noDataView.setVisibility(8);
          return;
        }
        this.outer.noDataView.setVisibility(0);
        this.outer.loadingView.setVisibility(8);
        this.outer.memberList.setVisibility(8);
        // A non-null response with a null user_list also shows the no-data view.
        return;
      }
      this.outer.noDataView.setVisibility(0);
      this.outer.loadingView.setVisibility(8);
      this.outer.memberList.setVisibility(8);
    }
    else
    {
      this.outer.noDataView.setVisibility(0);
      this.outer.loadingView.setVisibility(8);
      this.outer.memberList.setVisibility(8);
    }
  }
}
