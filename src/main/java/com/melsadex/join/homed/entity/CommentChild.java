/*
 * Forms one node of a comment tree: it wraps a CommentListItem, links up to a parent node and down
 * to child nodes, and also holds a public flat list of reply items and a boolean that starts
 * false. Nothing here sets parent or children automatically, so callers wire both directions.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentChild implements Serializable {
	private CommentChild parent;
	private CommentListObject.CommentListItem commentInfo;
	private List<CommentChild> children;
	public ArrayList<CommentListObject.CommentListItem> childComments;
	public boolean isAnnualLoadingFinished = false;

	public List<CommentChild> getChildren() {
		return children;
	}

	public CommentListObject.CommentListItem getCommentInfo() {
		return commentInfo;
	}

	public CommentChild getParent() {
		return parent;
	}

	public void setChildren(List<CommentChild> children) {
		this.children = children;
	}

	public void setCommentInfo(CommentListObject.CommentListItem commentInfo) {
		this.commentInfo = commentInfo;
	}

	public void setParent(CommentChild parent) {
		this.parent = parent;
	}
	
	
}
