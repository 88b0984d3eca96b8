/*
 * Callback for program sections: a header click passes the section type, and an item click passes
 * that type with the chosen ProgramListItem.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

public interface SectionClickListener {
    void onHeaderClick(TypeListObject.TypeChildren typeChildren);

    void onItemClick(TypeListObject.TypeChildren typeChildren, ProgramListObject.ProgramListItem programListItem);
}
