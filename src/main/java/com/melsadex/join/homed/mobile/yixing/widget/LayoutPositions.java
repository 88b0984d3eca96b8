/*
 * Computes where to place 1 to 5 circular items inside a square view with side length size,
 * returning each item's {x, y} from per-layout size ratios. ANGLES and SIZE_RATIOS rows are
 * selected by a 1-based layout index equal to the item count. An index outside 1 to 5 gives null
 * from the getters and {0, 0} from computePosition.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

public class LayoutPositions {
	public static final String TAG = LayoutPositions.class.getSimpleName();

	/**
	 * One row per item count; each row has one angle per item.
	 */
	private static final float[][] ANGLES = {
			{360},						// 1
			{45, 360},				// 2
			{120, 0, -120},			// 3
			{90, 180, -90, 0},		// 4
			{144, 72, 0, -72, -144}	// 5
	};

	/**
	 * {big size / view size, item size / big size}
	 */
	private static final float[][] SIZE_RATIOS = {
			{0.9f, 0.9f},
			{0.5f, 0.65f},
			{0.45f, 0.8f},
			{0.45f, 0.91f},
			{0.38f, 0.8f}
	};

	/**
	 * The number of supported layouts, five here; valid indexes run from 1 to this value.
	 */
	public static int getLayoutCount() {
		return SIZE_RATIOS.length;
	}

	public static float[] getAngles(int layoutIndex) {
		if (layoutIndex <= 0 || layoutIndex > ANGLES.length) {
			return null;
		}
		return ANGLES[layoutIndex - 1];
	}

	/**
	 *
	 * @param layoutIndex
	 * @param size		width == height
	 * @param itemIndex
	 * @param sizeRatios
	 * @return			{x, y}
	 */
	public static float[] computePosition(int layoutIndex, int itemIndex, float size, float[] sizeRatios) {
		// sizeRatios must hold two entries for layouts 2 to 5 and one entry for layout 1, as every
		// SIZE_RATIOS row does.
		switch (layoutIndex) {
			case 1:
				// A single centred item: size 100 with ratio 0.9 gives (100 - 90) / 2 = 5, so {5,
				// 5}.
				float pos1 = (size - sizeRatios[0] * size) / 2;
				return new float[] { pos1, pos1};
			case 2: {
				float big_radius = sizeRatios[0] * size;
				float small_radius = sizeRatios[1] * big_radius;
				// Two items on a diagonal, small_radius apart and centred. Size 100 with {0.5,
				// 0.65} gives big 50, small 32.5 and mid 8.75, so the items sit at {8.75, 8.75}
				// and {41.25, 41.25}.
				float mid = (size - big_radius - small_radius) / 2;
				switch (itemIndex) {
					case 0:
						return new float[] { 0 + mid, 0 + mid };
					case 1:
						return new float[] { small_radius + mid, small_radius + mid };
					default:
						return new float[] { 0, 0 };
				}
			} case 3: {

				float big_radius = sizeRatios[0] * size;
				float small_radius = sizeRatios[1] * big_radius;

				// A triangle with one item on top and two below it; dividing by 1.73205 sets the
				// sideways spread from the row height. Size 100 with {0.45, 0.8} gives big 45,
				// small 36, offset 9.5 and x -8.5, placing the items at {27.5, 9.5}, {6.72, 45.5}
				// and {48.28, 45.5}.
				float mid_x = small_radius;
				float mid_y = small_radius * 1;

				//三小圆心坐标
				float mid1x = mid_x - mid_y / 1.73205f;
				float mid2x = 2 * mid_x - mid1x;

				//使三个圆在控件中居中
				float offset = (size - big_radius - mid_y) / 2;
				float x = (size - big_radius) / 2 - small_radius;
				switch (itemIndex) {
					case 0:  return new float[] { mid_x + x, offset };
					case 1:  return new float[] { mid1x + x, mid_y + offset };
					case 2:  return new float[] { mid2x + x, mid_y + offset };
					default: return new float[] { 0, 0 };
				}
			}
			case 4: {
				float big_radius = sizeRatios[0] * size;
				float small_radius = sizeRatios[1] * big_radius;

				// A square of four items, placed clockwise from top-left and small_radius apart.
				// Size 100 with {0.45, 0.91} gives big 45, small 40.95 and offset 7.025, so item 0
				// sits at {7.025, 7.025}.
				float offset = (size - big_radius - small_radius) / 2;
				switch (itemIndex) {
					case 0: return new float[] { 0 + offset, 0 + offset };
					case 1: return new float[] { small_radius + offset, 0 + offset };
					case 2: return new float[] { small_radius + offset, small_radius + offset };
					case 3: return new float[] { 0 + offset, small_radius + offset };
					default:return new float[] { 0, 0 };
				}
			}
			case 5: { //五个圆

				float big_radius = sizeRatios[0] * size;
				// small_radius is negative here, so item 0 sits above the vertical offset, and the
				// signs on the cos and sin terms place the other items. Items 1 and 4 mirror each
				// other in x, as do items 2 and 3. Size 100 with {0.38, 0.8} gives big 38, small
				// -30.4, offsetx 31 and offsety about 33.9, so item 0 sits at about {31, 3.5} and
				// item 1 at about {2.3, 24.5}.
				float small_radius = -big_radius * sizeRatios[1];

				float mid1x = (float) (small_radius * Math.cos(19 * Math.PI / 180));
				float mid1y = (float) (small_radius * Math.sin(18 * Math.PI / 180));

				float mid2x = (float) (small_radius * Math.cos(54 * Math.PI / 180));
				float mid2y = (float) (-small_radius * Math.sin(54 * Math.PI / 180));

				float mid3x = (float) (-small_radius * Math.cos(54 * Math.PI / 180));
				float mid3y = (float) (-small_radius * Math.sin(54 * Math.PI / 180));

				float mid4x = (float) (-small_radius * Math.cos(19 * Math.PI / 180));
				float mid4y = (float) (small_radius * Math.sin(18 * Math.PI / 180));


				float offsety = (size - big_radius - mid2y - small_radius) / 2;
				float offsetx = (size - big_radius) / 2;
				switch (itemIndex) {
					case 0:  return new float[] { 0 + offsetx, small_radius + offsety };
					case 1:  return new float[] { mid1x + offsetx, mid1y + offsety };
					case 2:  return new float[] { mid2x + offsetx, mid2y + offsety };
					case 3:  return new float[] { mid3x + offsetx, mid3y + offsety };
					case 4:  return new float[] { mid4x + offsetx, mid4y + offsety };
					default: return new float[] { 0, 0 };
				}
			}
		}
		return new float[] { 0, 0 };
	}

	/**
	 * Uses the same 1-based rule as getAngles.
	 */
	public static float[] getSizeRatios(int layoutIndex) {
		if (layoutIndex <= 0 || layoutIndex > SIZE_RATIOS.length) {
			return null;
		}
		return SIZE_RATIOS[layoutIndex - 1];
	}
}
