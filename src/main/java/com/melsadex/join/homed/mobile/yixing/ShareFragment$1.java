package com.melsadex.join.homed.mobile.yixing;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ShareFragment$1 implements TextWatcher {

	@Override
	public final void afterTextChanged(Editable s) {
		// Reads the current text of the input. When a delete key press set the flag, partial
		// entries are first stripped out.
		String input = outer.nameInput.getText().toString();
		if(outer.deleting){
			// after a delete keep only the complete entries and resync the selection
			String newInput = ShareFragment.extractSelectedNames(input);
			if(!input.equals(newInput)){
				outer.nameInput.setText(newInput);
				outer.nameInput.setSelection(newInput.length());
				if(newInput.length() ==0){
					outer.selectedNames.clear();
					for(int i = 0; i < outer.members.size(); i++){
						outer.members.get(i).selected = false;
					}
				}else {
					// Spaces are removed before splitting, so "  Tom;  Li;" yields the names Tom
					// and Li.
					newInput = newInput.replaceAll(" ", "");
					String[] names = newInput.split(";");
					outer.selectedNames.clear();
					for(int i = 0; i < outer.members.size(); i++){
						outer.members.get(i).selected = false;
					}
					for(String name : names){
						outer.selectedNames.add(name);
						// Every member whose name matches is selected, so duplicate names are all
						// selected together.
						for(ShareFragment.Member member:outer.members){
							if(member.name.equals(name)){
								member.selected = true;
							}
						}
					}
				}					
				// Keeps deleting true, so the nested setText pass and the rest of this pass show
				// the full list.
				outer.deleting = true;
			}
		}
		
		// An empty input or a deletion shows the full member list instead of a filtered one.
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
				// The keyword keeps the ';' itself, which is removed on the next line.
				keyword = input.substring(input.lastIndexOf(";"), input.length());
			}
			keyword = keyword.replaceAll(" ", "").replace(";", "");


			if(!keyword.equals("")){
				outer.filteredMembers.clear();
				for(ShareFragment.Member m: outer.members){
					// Matches either the pinyin form or the raw name against the keyword.
					if(m.pinyin.contains(keyword) || m.name.contains(keyword)){
						outer.filteredMembers.add(m);
					}
				}
				if(outer.filteredMembers != null && outer.filteredMembers.size() >0 ){
					outer.adapter = outer.new MemberAdapter(outer.getActivity(), outer.filteredMembers);
					outer.memberList.setAdapter(outer.adapter);
					outer.memberList.setVisibility(View.VISIBLE);
				}else {
					outer.memberList.setVisibility(View.GONE);
				}
				outer.nameInput.requestFocus(input.length());
			}
		}
		// The flag is consumed here, so only the text change right after a delete key press is
		// treated as a deletion.
		outer.deleting = false;
		
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,int count) {
	}

	ShareFragment$1(ShareFragment shareFragment) {
		super();
		outer = shareFragment;
	}

	final ShareFragment outer;
}
