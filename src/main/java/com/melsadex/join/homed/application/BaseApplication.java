package com.melsadex.join.homed.application;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object shared by the homed screens. It makes itself reachable statically,
 * sets up AppConfig's display and account fields, and holds the program type tree (the root
 * returned by homed/programtype/get_list) with the lookups the screens use on it.
 */
public class BaseApplication extends Application {

	/**
	 * sApp, instance and appContext stay null until onCreate runs.
	 */
	public static BaseApplication sApp;
	public static BaseApplication instance;
	public static Context appContext;

	/**
	 * Root of the type tree, null until it has been loaded. The same node is held under each
	 * name the screens read it by.
	 */
	public TypeChildren root;
	public TypeChildren typeRoot;
	public TypeChildren rootType;
	public TypeChildren rootTypeChildren;
	/**
	 * Label reported in user actions when a screen has none of its own: the root of the type
	 * tree, like the label of a search.
	 */
	public TypeChildren currentLabel;
	public TypeChildren defaultLabel;
	public TypeChildren currentUser;

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		instance = this;
		appContext = getApplicationContext();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		AppConfig.displayMetrics = dm;
		// These hold the short and the long side of the screen in either orientation, e.g.
		// 1920x1080 gives 1080 and 1920.
		AppConfig.pendingCountA = Math.min(dm.widthPixels, dm.heightPixels);
		AppConfig.pendingCountB = Math.max(dm.widthPixels, dm.heightPixels);
		AppConfig.debugMode = Config.isTablet(this);

		AppConfig.loadUserConfig(this, false);
	}

	/** Installs a newly loaded type tree; null forgets the current one until it is loaded again. */
	public static void setTypeData(TypeChildren root) {
		// This dereferences sApp, so a call before onCreate throws NullPointerException.
		sApp.root = root;
		sApp.typeRoot = root;
		sApp.rootType = root;
		sApp.rootTypeChildren = root;
		sApp.currentLabel = root;
		sApp.defaultLabel = root;
		sApp.currentUser = root;
	}

	public static void setRootType(TypeChildren root) {
		setTypeData(root);
	}

	public static void setRootTypeChildren(TypeChildren root) {
		setTypeData(root);
	}

	public static void setTypeChildren(TypeChildren root) {
		setTypeData(root);
	}

	public static void setProgramType(TypeChildren root) {
		setTypeData(root);
	}

	// ---- lookups; each returns null when the tree is not loaded or nothing matches ----

	private interface Match {
		boolean matches(TypeChildren type);
	}

	/** Breadth first from the root, so a section is found before a sub-type with the same value. */
	private static TypeChildren find(Match match) {
		// Checking sApp lets lookups made before onCreate return null instead of throwing.
		TypeChildren root = sApp == null ? null : sApp.root;
		if (root == null) {
			return null;
		}
		List<TypeChildren> level = new ArrayList<TypeChildren>();
		level.add(root);
		// There is no visited set. The children must form a tree, since a node that is its own
		// descendant would keep this loop running forever.
		while (!level.isEmpty()) {
			List<TypeChildren> next = new ArrayList<TypeChildren>();
			for (TypeChildren type : level) {
				if (match.matches(type)) {
					return type;
				}
				// A null children list is treated as a leaf.
				if (type.getChildren() != null) {
					next.addAll(type.getChildren());
				}
			}
			level = next;
		}
		return null;
	}

	private static TypeChildren byLabel(final int labelPosition) {
		return find(new Match() {
			@Override
			public boolean matches(TypeChildren type) {
				return type.getLabelPosition() == labelPosition;
			}
		});
	}

	private static TypeChildren byId(final long id) {
		return find(new Match() {
			@Override
			public boolean matches(TypeChildren type) {
				return type.getId() == id;
			}
		});
	}

	/** The section whose programs have this content type. */
	public static TypeChildren getChildByContentType(final long contentType) {
		return find(new Match() {
			@Override
			public boolean matches(TypeChildren type) {
				return type.getContentType() == contentType;
			}
		});
	}

	/**
	 * The type with this id. Callers also pass a label position (AppConfig.typeOne ...) or a
	 * content type here, so when no id matches the key is tried as those, in that order.
	 */
	public static TypeChildren getTypeChildren(long key) {
		// Ids are tried first, so a node whose id equals the key wins over a section whose label
		// position or content type equals it.
		TypeChildren type = byId(key);
		if (type == null) {
			// The cast keeps the low 32 bits, e.g. a key of 4294967297 is tried as label position
			// 1.
			type = byLabel((int) key);
		}
		if (type == null) {
			type = getChildByContentType(key);
		}
		return type;
	}

	/** Same lookup as {@link #getTypeChildren(long)}. */
	public static TypeChildren getTypeById(long key) {
		return getTypeChildren(key);
	}

	/** Same lookup as {@link #getTypeChildren(long)}. */
	public static TypeChildren getTypeChildById(long key) {
		return getTypeChildren(key);
	}

	/** The section with this label position (e.g. AppConfig.typeOne for live TV). */
	public static TypeChildren getChildByLabel(int labelPosition) {
		return byLabel(labelPosition);
	}

	public static TypeChildren getTypeChildrenByLabelPosition(int labelPosition) {
		return byLabel(labelPosition);
	}

	public static TypeChildren getTypeByLabel(int labelPosition) {
		return byLabel(labelPosition);
	}

	public static TypeChildren getType(int labelPosition) {
		return byLabel(labelPosition);
	}

	public static TypeChildren getLabelInfo(int labelPosition) {
		return byLabel(labelPosition);
	}

	public static TypeChildren getLabelItem(int labelPosition) {
		return byLabel(labelPosition);
	}

	public static TypeChildren findType(int labelPosition) {
		return byLabel(labelPosition);
	}

	public static TypeChildren findTypeChildren(int labelPosition) {
		return byLabel(labelPosition);
	}

	/** The type with this name, e.g. "宜兴党建". */
	public static TypeChildren findTypeChildren(final String name) {
		return find(new Match() {
			@Override
			public boolean matches(TypeChildren type) {
				// A null name throws here once a tree is loaded; with no tree the method returns
				// null before this runs.
				return name.equals(type.getName());
			}
		});
	}
}
