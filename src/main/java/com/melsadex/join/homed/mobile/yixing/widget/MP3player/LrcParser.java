package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns LRC text into timed lines. A line may carry several stamps ("[00:12.30][01:40.00]text"),
 * each giving its own LrcLine; tag lines such as "[ti:...]" and lines without a stamp are skipped.
 * The result is ordered by time.
 */
public class LrcParser {

	/** [mm:ss], [mm:ss.x], [mm:ss.xx] or [mm:ss.xxx] */
	private static final Pattern TIME_STAMP = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

	/**
	 * A null text gives an empty list. Collections.sort is stable, so lines with equal times keep
	 * their file order.
	 */
	public List<LrcLine> parse(String lrc) {
		List<LrcLine> lines = new ArrayList<LrcLine>();
		if (lrc == null) {
			return lines;
		}
		BufferedReader reader = new BufferedReader(new StringReader(lrc));
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Trimmed so leading spaces do not stop the head stamps from matching.
				parseLine(line.trim(), lines);
			}
		} catch (IOException e) {
			// a StringReader does not fail
		}
		Collections.sort(lines, new Comparator<LrcLine>() {
			@Override
			public int compare(LrcLine a, LrcLine b) {
				return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
			}
		});
		return lines;
	}

	private void parseLine(String line, List<LrcLine> out) {
		Matcher matcher = TIME_STAMP.matcher(line);
		List<Long> times = new ArrayList<Long>();
		int textStart = 0;
		// Only the stamps at the head of the line count; the words follow the last one.
		while (matcher.find() && matcher.start() == textStart) {
			long minutes = Long.parseLong(matcher.group(1));
			long seconds = Long.parseLong(matcher.group(2));
			long millis = 0;
			String fraction = matcher.group(3);
			if (fraction != null) {
				// ".5" is half a second, ".50" too, ".500" as well
				millis = Long.parseLong(fraction);
				if (fraction.length() == 1) {
					millis *= 100;
				} else if (fraction.length() == 2) {
					millis *= 10;
				}
			}
			// Example: [01:02.3] gives 60000 + 2000 + 300 = 62300.
			times.add(minutes * 60000 + seconds * 1000 + millis);
			textStart = matcher.end();
		}
		if (times.isEmpty()) {
			// Tag lines such as [ti:...] have no digit stamp and end here.
			return;
		}
		String content = line.substring(textStart).trim();
		for (Long time : times) {
			out.add(new LrcLine(time, content));
		}
	}
}
