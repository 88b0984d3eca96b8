/*
 * Decodes an image file at reduced resolution in two passes: the first reads only the dimensions,
 * and the second reopens the file and decodes with a power-of-two sample size so neither side is
 * much above 1000 pixels.
 */
package com.melsadex.join.homed.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class BitmapDecoder {
	public static int sampleSize = 0;

	public static Bitmap decodeSampled(String filePath) throws IOException {
		BufferedInputStream localBufferedInputStream = new BufferedInputStream(
				new FileInputStream(new File(filePath)));
		
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// A bounds-only decode returns no bitmap but fills outWidth and outHeight; the stream is
		// then closed and a new one opened for the real decode.
		decodeOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(localBufferedInputStream, null, decodeOptions);
		localBufferedInputStream.close();

		// Smallest power-of-two shift that brings both sides down to at most 1000 pixels.
		int i;
		for (i = 0; decodeOptions.outWidth >> i > 1000 || decodeOptions.outHeight >> i > 1000; ++i) {
		}

		BufferedInputStream realInputStream = new BufferedInputStream(
				new FileInputStream(new File(filePath)));
		
		// Example: for 4000x3000, i stops at 2 (4000>>2 = 1000), so inSampleSize is 4, giving
		// about 1000x750. An image of at most 1000 on both sides gets i = 0 and a sample size of
		// 1.
		decodeOptions.inSampleSize = (int) Math.pow(2.0D, i);
		decodeOptions.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeStream(realInputStream, null,
					decodeOptions);
		} finally {
			realInputStream.close();
		}
	}
}
