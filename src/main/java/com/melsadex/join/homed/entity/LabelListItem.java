package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One entry of a program's label_list; toplabel is the top-level category the label belongs to.
 */
public class LabelListItem implements Serializable {
	@Expose
	private Toplabel toplabel;

	public Toplabel getToplabel() {
		return toplabel;
	}

	public static class Toplabel implements Serializable {
		@Expose
		private String id;

		public String getId() {
			return id;
		}
	}
}
