package com.melsadex.join.homed.api;

import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.helper.SourceNameMap;

/**
 * Shows the logo of a programme's content source (TTC, CNTV, WASU, ...) in a TextView: the
 * source name is mapped to its glyph of the icon font, unknown sources get the iPanel glyph.
 */
public final class IconMapper {

    private static IconMapper instance;

    private IconMapper() {
    }

    public static synchronized IconMapper getInstance() {
        if (instance == null) {
            instance = new IconMapper();
        }
        // fills the source table on first use
        SourceNameMap.getInstance();
        return instance;
    }

    /**
     * Static and independent of getInstance. SourceNameMap.getInstance() here fills the source
     * table if that has not happened yet.
     */
    public static void setIcon(TextView view, String source) {
        // The icon font is set before the text, so the glyph is drawn with that font and not as a
        // plain character.
        IconFont.applyToView(view);
        view.setText(SourceNameMap.getInstance().lookupName(source));
    }
}
