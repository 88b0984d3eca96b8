/*
 * Writes view diagnostics to the debug log, tagged with the class's simple name. printViewState
 * logs a view's global visible rectangle, visibility and focus state; printAllChildren labels each
 * child by annotation, index and hex id, and descends into nested groups when recursive is true.
 */
package cn.melsadex.android.util;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class DebugUtils {
    public static final String TAG = DebugUtils.class.getSimpleName();
    
    public static void printViewState(String ann, View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        
        Log.d(TAG, ann + "globalVisibleRect: left=" + rect.left + ", right=" + rect.right + ", top=" + rect.top
                + ", bottom=" + rect.bottom + ", visibility = " + view.getVisibility() + ", focusable=" + view.isFocusable()
                + ", isFocused=" + view.isFocused());   
    }
    
    public static void printAllChildren(String ann, ViewGroup viewGroup, boolean recursive) {
        int count = viewGroup.getChildCount();
        
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            
            printViewState(ann + " " + i + " - 0x" + Integer.toHexString(child.getId()) + " ", child);
            
            // Nested children get the original annotation rather than this child's label, so their
            // indices restart at 0 with no parent index shown.
            if (child instanceof ViewGroup && recursive) {
                printAllChildren(ann, (ViewGroup) child, recursive);
            }
        }
    }
}
