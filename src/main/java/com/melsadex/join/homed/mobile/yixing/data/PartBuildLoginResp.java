/*
 * A serializable holder for a login reply with a party flag, a message, a result and nested user
 * details.
 */
package com.melsadex.join.homed.mobile.yixing.data;

import java.io.Serializable;

public class PartBuildLoginResp implements Serializable{

	public String is_party;
	public String msg;
	public String result;
	public PartData party_user_data;
	
	/**
	 * Returns true only for the exact lowercase string "true"; null, "TRUE" and every other value
	 * give false.
	 */
	public final boolean isParty(){
		
		if ( "true".equals(is_party) ) return true;
		return false;
	}
	
	public class PartData implements Serializable{
		
		public String id_card;
		public String name;
		public String party_user_id;
		public String contact_way;
		public String category_id;
		public String category;
		public String is_no_contact;
		public boolean isSecretaryOrManager;//支部书记或支委
		public String is_floating;
		public String join_date;
		public String gender;
		public String birth_date;
		public String nation;
		public String address;
		public String degree;
		public String no_contact_date;
		public String work;
		public String org;
		public String org_id;
		
	}
	
}
