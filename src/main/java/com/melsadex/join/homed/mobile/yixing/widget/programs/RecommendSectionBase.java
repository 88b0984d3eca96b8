/*
 * Common type for sections that take a new program list through setPrograms and redraw from it.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import com.melsadex.join.homed.entity.ProgramListObject;

import java.util.List;

public abstract class RecommendSectionBase {
    public abstract void setPrograms(List<ProgramListObject.ProgramListItem> programs);
}
