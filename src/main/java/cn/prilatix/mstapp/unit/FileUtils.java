/*
 * Static file helpers: path cleanup, directory creation, byte copying and JPEG downscaling. None
 * reports an error to the caller; IOExceptions are printed and swallowed, and streams are always
 * closed through close().
 */
package cn.prilatix.mstapp.unit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the web page's file upload (MainActivity.onActivityResult).
 */
public class FileUtils
{
	/** Longest side, in px, of a compressed photo. */
	private static final int COMPRESS_MAX_SIDE = 1280;

	/** The last path segment: "/a/b/c.jpg" gives "c.jpg". */
	public static String getFileName(File file)
	{
		return file.getName();
	}

	/** Strips a leading "file://", so a file uri gives its filesystem path. */
	public static String removeFile(String path)
	{
		if (path.startsWith("file://"))
		{
			return path.substring("file://".length());
		}
		return path;
	}

	/** Creates the directory and any missing parents. */
	public static void setMkdir(String dir)
	{
		// The result of mkdirs is ignored; an existing directory is fine.
		new File(dir).mkdirs();
	}

	/** Copies the bytes of one file into another. */
	public static void copyFile(String from, String to)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(from);
			// The target is created or truncated, so a failure part way through can leave it
			// partly written.
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(in);
			close(out);
		}
	}

	/**
	 * Writes a smaller JPEG copy of the image at src to dest: scaled down by powers of two until
	 * its longest side is at most COMPRESS_MAX_SIDE, at quality 80. Nothing is written when src is
	 * not a readable image.
	 */
	public static void compressFile(String src, String dest)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int sample = 1;
		// Doubles until the longest side fits: 4000×3000 goes 1, 2, then 4 (4000/4 = 1000 ≤ 1280)
		// and decodes at 1000×750. An unreadable file reports outWidth -1, so sample stays 1 and
		// the decode below returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > COMPRESS_MAX_SIDE)
		{
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off and this decode returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		if (bitmap == null)
		{
			return;
		}
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(dest);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(out);
			// The bitmap never leaves this method, so its pixel memory is freed right away.
			bitmap.recycle();
		}
	}

	private static void close(java.io.Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
