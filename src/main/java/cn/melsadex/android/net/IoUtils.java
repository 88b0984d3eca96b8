/*
 * Stream helpers: copyStream moves bytes in 8 KB chunks and then closes both streams. readFully
 * builds on it to collect a whole stream into a byte array. readAsset reads an asset file that way
 * and returns it as a String.
 */
package cn.melsadex.android.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 输入输出工具集
 */
public final class IoUtils {
    public static String readAsset(Context context, String name) {
        String s = null;
        try {
            InputStream is = context.getAssets().open(name);
            // new String(byte[]) decodes with the platform default charset.
            s = new String(readFully(is));
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the asset could not be opened or read.
        return s;
    }

	/**
	 * 复制输入流到输出流
	 * @param in  输入流
	 * @param out 输出流
	 * @throws IOException 失败异常
	 */
	public static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[8 * 1024];
		int len;
		// read returns -1 only at end of stream; each chunk writes only the len bytes actually
		// read.
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		// Both streams are closed here, so callers must not reuse either one afterwards.
		out.close();
		in.close();
	}
    
    /**
     * 读取输入流内容到字节数组
     * @param is 输入流
     * @return 字节数组
     * @throws IOException 失败异常
     */
    public static byte[] readFully(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copyStream(is, bos);
        return bos.toByteArray();
    }
}
