/*
 * Lets the user pick family members to share a video with, then passes the chosen user ids to
 * ShareMemberFragment. UserListListener loads the member list once, filling members and
 * filteredMembers with the same Member objects, so a selection flag set through either list shows
 * in both. Tapping a row toggles its flag and rewrites nameInput as a run of "  name;" entries.
 * NameInputWatcher filters the list by the text after the last ';', and DeleteKeyListener raises
 * the deleting flag so a backspace trims partial entries and rebuilds the selection from what is
 * left. The confirm button reads the flags from members, not from the visible list.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.widget.GifView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ShareFragment extends BaseFragment implements View.OnClickListener{
	ListView memberList;
	GifView loadingView;
	EditText nameInput;
	MemberAdapter adapter;
	ImageView noDataView;
	
	
	TextView backButton;
	TextView titleView;
	TextView rightButton;
	String selectedIcon;
	String unselectedIcon;
	String selectedColor;
	String unselectedColor;
	String videoId;
	String TAG = "MemberShareFragment";
	/**
	 * Full list in server order, cleared and rebuilt on each user-list response.
	 */
	List<Member> members = new ArrayList<Member>();
	/**
	 * Subset shown while a keyword is typed; it holds the same Member objects as members, not
	 * copies.
	 */
	List<Member> filteredMembers = new ArrayList<Member>();
	/**
	 * Names in the order they were picked; updateInputText renders them, and the delete path
	 * rebuilds them from the text.
	 */
	List<String> selectedNames = new ArrayList<String>();
	/**
	 * Set by DeleteKeyListener on each key event and cleared at the end of every afterTextChanged,
	 * so it covers only the text change that follows the key.
	 */
	boolean deleting = false;
	boolean textChangeLocked = false;
	private String videoName = "";
	private String posterDir = "";
	private String url = "";
	private String desc = "";
	int videoType = 2;

	public static ShareFragment newInstance(Bundle bundle) {
		ShareFragment fragment = new ShareFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * The pinyin is computed once in the constructor, so each filter pass compares stored strings.
	 */
	final class Member {
		boolean selected = false;
		String name;
		String pinyin;
		String userId;
		
		public Member(String name,String id){
			this.name = name;
			this.pinyin = toPinyin(this.name);
			this.userId = id;
		} 
		@Override
		public final String toString(){
			return "is_select:" + selected + "  name:" + name;
		}
	}
	
	
	/**
	 * Binds whichever list it is given, members or filteredMembers; a new adapter is created
	 * whenever the visible list changes, rather than notifying the old one.
	 */
	public final class MemberAdapter extends ArrayAdapter<Member>{
		List<Member> items = new ArrayList<Member>();
		
		int itemLayout = R.layout.list_item_share_member;
		public MemberAdapter(Context context, List<Member> items) {
			super(context, R.layout.list_item_share_member, items);
			this.items = items;
		}
		@Override
		public final View getView(final int position,View convertView,ViewGroup parent){
			final Member member = items.get(position);
			ItemViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(itemLayout,null);
				viewHolder = new ItemViewHolder();
				viewHolder.selectIcon = (TextView)convertView.findViewById(R.id.select);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ItemViewHolder)convertView.getTag();
			}
			// Reads the flag through members; indexOf compares by identity because Member does not
			// override equals, and it finds the row because filteredMembers holds the same
			// objects.
			if(members.get(members.indexOf(member)).selected){
				viewHolder.selectIcon.setText(selectedIcon);
				viewHolder.selectIcon.setTextColor(Color.parseColor(selectedColor));
				IconFont.applyToView(viewHolder.selectIcon);
			}else {
				viewHolder.selectIcon.setTextColor(Color.parseColor(unselectedColor));
				viewHolder.selectIcon.setText(unselectedIcon);
				IconFont.applyToView(viewHolder.selectIcon);
			}
			viewHolder.nameView.setText(member.name);
			// A new listener is attached on every bind so it captures this row's member and
			// position; the holder comes from the clicked view's tag.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public final void onClick(View v) {
					final ItemViewHolder viewHolder = (ItemViewHolder)v.getTag();
					if(member.selected){
						viewHolder.selectIcon.setText(unselectedIcon);
						viewHolder.selectIcon.setTextColor(Color.parseColor(unselectedColor));
						IconFont.applyToView(viewHolder.selectIcon);
						// updateInputText rewrites nameInput, which runs NameInputWatcher; with
						// deleting false the keyword after the last ';' is empty, so the list
						// stays as it is.
						items.get(position).selected = false;
						selectedNames.remove(items.get(position).name);
						updateInputText();
					}else {
						viewHolder.selectIcon.setText(selectedIcon);
						viewHolder.selectIcon.setTextColor(Color.parseColor(selectedColor));
						IconFont.applyToView(viewHolder.selectIcon);
						items.get(position).selected = true;
						selectedNames.add(items.get(position).name);
						updateInputText();
					}

				}
				
			});
			return convertView;
		}
	}
	final class ItemViewHolder {
		TextView selectIcon;
		TextView nameView;
	}
	
	// Collects every complete "  name;" entry of the input
	public static String extractSelectedNames(String input){
		String name = "";
		// An entry is two whitespace characters, then one or more letters, digits, underscores or
		// common CJK ideographs, then ';'. For "  Tom;  An" only "  Tom;" is returned, so an entry
		// still being typed is dropped.
		String patternStr = "((\\s\\s)[a-zA-Z0-9_\u4e00-\u9fa5]+;)";
		
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(input);
		while(matcher.find()){
			name += matcher.group();
		}
		return name;
	}
	
	
	private static String capitalize(String str) {
		StringBuffer sb = new StringBuffer();
		sb.append(str.substring(0, 1).toUpperCase()).append(
				str.substring(1, str.length()));
		return sb.toString();
	}
	/**
	 * Renders selectedNames in pick order in the same form extractSelectedNames matches: for [Tom,
	 * Ann] the text becomes "  Tom;  Ann;" and the cursor moves to its end.
	 */
	public final void updateInputText(){
		if(selectedNames != null){
			String temp = "";
			Iterator<String> it = selectedNames.iterator();
			while(it.hasNext()){
				temp += "  " + it.next() + ";";
			}
			nameInput.setText(temp);
			nameInput.setSelection(temp.length());
		}
	}
	/**
	 * Converts one character at a time using a lower-case, toneless format that writes ü as v,
	 * then joins the pieces. The capitalize calls have no effect on the result, because the whole
	 * string is lower-cased at the end. A bad format combination yields an empty pinyin, so that
	 * member then matches only by name.
	 */
	public final String toPinyin(String name){
        String pinyinName;
        try {
            char[] nameChar = name.toCharArray();
            String result = "";
            for (int i = 0; i < nameChar.length; i++) {
                String ch = "" + nameChar[i];
                net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat defaultFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
                defaultFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
                defaultFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
                defaultFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
                result += capitalize(capitalize(net.sourceforge.pinyin4j.PinyinHelper.toHanYuPinyinString(ch, defaultFormat, "", true)));
            }
            pinyinName = result.toLowerCase();
        } catch (BadHanyuPinyinOutputFormatCombination e) {
        	e.printStackTrace();
        	Log.d(TAG,"抱歉，转换拼音失败， name=" + name);
        	pinyinName = "";
        }
   
        return pinyinName;
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_back:
			getActivity().onBackPressed();
			break;
		case R.id.title_right:
			  String user_ids = "";
		      // Joins the ids of every selected member with '|' and drops the trailing one: ids 11
		      // and 12 give "11|12|", then "11|12". With nothing selected, "0" is sent.
		      for (int i = 0; i < members.size(); i++) {
		        if (members.get(i).selected) {
		        	user_ids += members.get(i).userId + "|";
		        }
		      }
		      if (!user_ids.equals("")) {
		        user_ids = user_ids.substring(0, user_ids.lastIndexOf("|"));
		      } else {
		        user_ids = "0";
		      }
		      ShareMemberFragment memberShareFragment = ShareMemberFragment.newInstance(videoName, videoId, url, posterDir, desc,videoType, user_ids);
		      memberShareFragment.show(getFragmentManager(), "share");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_member_share, container, false);
		backButton = (TextView)rootView.findViewById(R.id.title_back);
		titleView = (TextView)rootView.findViewById(R.id.title_text);
		rightButton = (TextView)rootView.findViewById(R.id.title_right);
		backButton.setText("取消");
		titleView.setText("家庭成员");
		rightButton.setText("确定");
	    backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);
		titleView.setTextSize(22);
		rightButton.setTextSize(18);
		loadingView = (GifView)rootView.findViewById(R.id.loadingview);
		// Only the loading view shows until UserListListener chooses between the list and the
		// no-data image.
		loadingView.setVisibility(View.VISIBLE);
		noDataView = (ImageView)rootView.findViewById(R.id.nodata);
		noDataView.setVisibility(View.GONE);
		memberList = (ListView)rootView.findViewById(R.id.member_list);
		memberList.setVisibility(View.GONE);
		nameInput = (EditText)rootView.findViewById(R.id.name_input);
		memberList.setDivider(getResources().getDrawable(R.drawable.list_share_divider));
		memberList.setDividerHeight(1);
		
		// The watcher and the key listener communicate only through the deleting field.
		nameInput.addTextChangedListener(new NameInputWatcher(this));
		nameInput.setOnKeyListener(new DeleteKeyListener(this));
		
		ApiManager.getInstance().getUserList(new UserListListener(this));	
		

		selectedIcon = getResources().getString(R.string.icon_selected);
		unselectedIcon = getResources().getString(R.string.icon_unselected);
		selectedColor = "#44C11A";
		unselectedColor = "#C7C7C7";
		videoId = getArguments().getString("videoid");
		// getInt returns 0 when video_type is absent, which replaces the field's default of 2.
		videoType = getArguments().getInt("video_type");
		// Each text argument falls back to an empty string when it is absent or empty.
		videoName = TextUtils.isEmpty(getArguments().getString("videoname"))?"":getArguments().getString("videoname");
		posterDir = TextUtils.isEmpty(getArguments().getString("posterdir"))?"":getArguments().getString("posterdir");
		url = TextUtils.isEmpty(getArguments().getString("url"))?"":getArguments().getString("url");
		desc = TextUtils.isEmpty(getArguments().getString("desc"))?"":getArguments().getString("desc");
		System.err.println("---------share:" + videoId + " " + videoName + " " +posterDir + " " + url +" " + desc +" "+ videoType);
	    return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Confirm is disabled and greyed out while loginState is zero or below.
		if (AppConfig.loginState <= 0){
			rightButton.setClickable(false);
			rightButton.setTextColor(getResources().getColor(R.color.gray_textcolor));
		}
		else {
			rightButton.setClickable(true);
			rightButton.setTextColor(getResources().getColor(R.color.black));
		}
	}

	static final class NameInputWatcher implements TextWatcher {

		@Override
		public final void afterTextChanged(Editable s) {
			String input = outer.nameInput.getText().toString();
			if(outer.deleting){
				// after a delete keep only the complete entries and resync the selection
				String newInput = ShareFragment.extractSelectedNames(input);
				// A rewrite is needed only when something was trimmed; otherwise the text already
				// holds whole entries.
				if(!input.equals(newInput)){
					// setText runs this watcher again synchronously. That nested call sees
					// deleting still true, finds nothing to trim, shows the full list and clears
					// deleting.
					outer.nameInput.setText(newInput);
					outer.nameInput.setSelection(newInput.length());
					if(newInput.length() ==0){
						outer.selectedNames.clear();
						for(int i = 0; i < outer.members.size(); i++){
							outer.members.get(i).selected = false;
						}
					}else {
						// Spaces are stripped before splitting, so "  Tom;  Ann;" gives [Tom,
						// Ann]; every member whose name equals one of these is marked again.
						newInput = newInput.replaceAll(" ", "");
						String[] names = newInput.split(";");
						outer.selectedNames.clear();
						for(int i = 0; i < outer.members.size(); i++){
							outer.members.get(i).selected = false;
						}
						for(String name : names){
							outer.selectedNames.add(name);
							for(ShareFragment.Member member:outer.members){
								if(member.name.equals(name)){
									member.selected = true;
								}
							}
						}
					}					
					// Raised again because the nested call cleared it, so this call also takes the
					// full-list branch below.
					outer.deleting = true;
				}
			}
		
			// An empty box or a delete shows every member, bound to members.
			if(input.length() ==0|| outer.deleting){
				if(outer.members != null && outer.members.size() >0){
					outer.adapter = outer.new MemberAdapter(outer.getActivity(), outer.members);
					outer.memberList.setAdapter(outer.adapter);
					outer.memberList.setVisibility(View.VISIBLE);
				}
			}else {
				// filter by the text typed after the last ';'
				String keyword = input;
				if(input.contains(";")){
					// For "  Tom;  li" the substring is ";  li", and removing spaces and ';'
					// leaves "li".
					keyword = input.substring(input.lastIndexOf(";"), input.length());
				}
				keyword = keyword.replaceAll(" ", "").replace(";", "");


				// An empty keyword, as right after a tap appends "  name;", leaves the list
				// unchanged.
				if(!keyword.equals("")){
					outer.filteredMembers.clear();
					for(ShareFragment.Member m: outer.members){
						// A member matches when the keyword appears inside its lower-case pinyin
						// or its name, compared case-sensitively.
						if(m.pinyin.contains(keyword) || m.name.contains(keyword)){
							outer.filteredMembers.add(m);
						}
					}
					if(outer.filteredMembers != null && outer.filteredMembers.size() >0 ){
						outer.adapter = outer.new MemberAdapter(outer.getActivity(), outer.filteredMembers);
						outer.memberList.setAdapter(outer.adapter);
						outer.memberList.setVisibility(View.VISIBLE);
					}else {
						// With no match the list is hidden, but the typed text is kept.
						outer.memberList.setVisibility(View.GONE);
					}
					outer.nameInput.requestFocus(input.length());
				}
			}
			// Cleared on every path so the next ordinary keystroke filters again.
			outer.deleting = false;
		
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		NameInputWatcher(ShareFragment shareFragment) {
			super();
			outer = shareFragment;
		}

		final ShareFragment outer;
	}

	/**
	 * The key listener runs before the EditText handles the key, so deleting is set before the
	 * text change the key causes. Returning false lets the deletion still happen, and any other
	 * key clears the flag.
	 */
	static final class DeleteKeyListener implements View.OnKeyListener {

		@Override
		public final boolean onKey(View v, int keyCode, KeyEvent event) {
			outer.nameInput.getText().toString();
			if(event.getKeyCode()== KeyEvent.KEYCODE_DEL){
				outer.deleting = true;
			}else {
				outer.deleting = false;
			}
			return false;
		}

		DeleteKeyListener(ShareFragment shareFragment) {
			super();
			outer = shareFragment;
		}

		final ShareFragment outer;
	}

	static final class UserListListener
	  implements JSONApiHelper.StringResponseListener
	{
	  final ShareFragment outer;

	  UserListListener(ShareFragment fragment)
	  {
	    this.outer = fragment;
	  }

	  @Override
	  public final void onResponse(String response)
	  {
	    // Returns without touching views once the fragment is detached.
	    if (this.outer.getActivity() == null)
	    {
	      return;
	    }
	    if (response != null)
	    {
	      // Each user_list entry supplies the nick name and user id of one Member.
	      List<UserListObject.UserListItem> userList = new Gson().fromJson(response, UserListObject.class).getUser_list();
	      if (userList != null)
	      {
	        // Both lists are cleared first so a repeated response does not duplicate rows.
	        this.outer.members.clear();
	        this.outer.filteredMembers.clear();
	        for (int i = 0; i < userList.size(); i++)
	        {
	          this.outer.members.add(this.outer.new Member(userList.get(i).getNick_name(), userList.get(i).getUser_id()));
	          this.outer.filteredMembers.add(this.outer.members.get(i));
	        }
	        if ((this.outer.members != null) && (this.outer.members.size() > 0))
	        {
	          // Bound to filteredMembers, which at this point holds every member.
	          this.outer.adapter = this.outer.new MemberAdapter(this.outer.getActivity(), this.outer.filteredMembers);
	          this.outer.memberList.setAdapter(this.outer.adapter);
	          this.outer.memberList.setVisibility(View.VISIBLE);
	          this.outer.loadingView.setVisibility(View.GONE);
	          this.outer.noDataView.setVisibility(View.GONE);
	          return;
	        }
	        // An empty user_list shows the no-data image instead.
	        this.outer.noDataView.setVisibility(View.VISIBLE);
	        this.outer.loadingView.setVisibility(View.GONE);
	        this.outer.memberList.setVisibility(View.GONE);
	        // A non-null response with a null user_list also shows the no-data view.
	        return;
	      }
	      this.outer.noDataView.setVisibility(View.VISIBLE);
	      this.outer.loadingView.setVisibility(View.GONE);
	      this.outer.memberList.setVisibility(View.GONE);
	    }
	    else
	    {
	      // A null response also shows the no-data image.
	      this.outer.noDataView.setVisibility(View.VISIBLE);
	      this.outer.loadingView.setVisibility(View.GONE);
	      this.outer.memberList.setVisibility(View.GONE);
	    }
	  }
	}
}
