package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Category (type) tree of the portal. Unlike the other responses, ret is kept as the raw string,
 * so it is null when the response has no ret field; callers compare it with "0".
 */
public class TypeListObject implements Serializable {
	@Expose
	private String ret;
	@Expose
	@SerializedName(value = "type_list")
	private List<TypeChildren> type_list;

	public String getRet() {
		return ret;
	}

	/**
	 * The top-level types; callers take the first one as the root of the tree.
	 */
	public List<TypeChildren> getType_list() {
		// Null when the response has no type_list.
		return type_list;
	}

	/**
	 * One node of the tree. label_position says which section of the app the type stands for,
	 * style is a JSON object sent as a string, and program_property carries the content type of
	 * the programs filed under it. The parent link is not part of the response: callers set it
	 * while they walk the tree, and it is left out of JSON and Java serialization.
	 */
	public static class TypeChildren implements Serializable {
		@Expose
		private int id;
		@Expose
		private String name;
		@Expose
		@SerializedName(value = "label_position")
		private int labelPosition;
		@Expose
		private String style;
		@Expose
		private ProgramProperty program_property;
		@Expose
		private List<TypeChildren> children;

		private transient TypeChildren parrentTypeChildren;

		public List<TypeChildren> getChildren() {
			return children;
		}

		/**
		 * Content type of the programs of this type; 0 when the type has no program_property.
		 */
		public int getContentType() {
			// A type whose program_property has content_type 0 gives the same 0, so callers cannot
			// tell the two cases apart.
			return program_property != null ? program_property.getContent_type() : 0;
		}

		public int getId() {
			return id;
		}

		public int getLabelPosition() {
			return labelPosition;
		}

		public String getName() {
			return name;
		}

		public TypeChildren getParrentTypeChildren() {
			return parrentTypeChildren;
		}

		public ProgramProperty getProgram_property() {
			return program_property;
		}

		public String getStyle() {
			return style;
		}

		/**
		 * Replaces the list as given. Parent links of the new children are not set here.
		 */
		public void setChildren(List<TypeChildren> children) {
			this.children = children;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setParrentTypeChildren(TypeChildren parrentTypeChildren) {
			this.parrentTypeChildren = parrentTypeChildren;
		}
	}

	/**
	 * Only content_type is read; any other keys in program_property are ignored.
	 */
	public static class ProgramProperty implements Serializable {
		@Expose
		private int content_type;

		public int getContent_type() {
			return content_type;
		}
	}
}
