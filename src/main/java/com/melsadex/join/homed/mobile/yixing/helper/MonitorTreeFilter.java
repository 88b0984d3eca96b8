/*
 * Prunes the monitoring branch of the category tree for user identities 5 to 8, keeping only the
 * children whose name equals one fixed string. It reads AppConfig.userIdentity and
 * AppConfig.SubTypeId, so both must be set first. TypeListListener calls it right after installing
 * a new root type.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public final class MonitorTreeFilter {

	public static void filterMonitorTree() {
		// 监控目录树过滤
		Logger.log("user_identity:" + AppConfig.userIdentity);

		if (!(AppConfig.userIdentity == 5 || 
				AppConfig.userIdentity == 6 || 
				AppConfig.userIdentity == 7 || 
				AppConfig.userIdentity == 8)) {
			Logger.log("不要筛选监控栏目树");
		} else {
			Logger.log("筛选监控栏目树");
			TypeListObject.TypeChildren tc = MobileApplication.findType(AppConfig.SubTypeId);
			// A missing node or an empty child list leaves the tree untouched.
			if (tc == null || tc.getChildren() == null || tc.getChildren().size() <= 0) {
				Logger.log("不要筛选,没有监控栏目树");
			} else {
				List<TypeListObject.TypeChildren> list = tc.getChildren();
				Logger.log("筛选之前：size：" + list.size());
				List<TypeListObject.TypeChildren> arr = new ArrayList<TypeListObject.TypeChildren>();
				for (TypeListObject.TypeChildren c : list) {
					if ("宜兴市监控".equals(c.getName())) {
						arr.add(c);
					}
				}
				Logger.log("筛选之后：size：" + arr.size());
				// Replaces the children on the shared node in place, so later lookups that return
				// this node see the pruned list. If no name matches, the branch ends up empty.
				tc.setChildren(arr);
			}
		}

	}
}
