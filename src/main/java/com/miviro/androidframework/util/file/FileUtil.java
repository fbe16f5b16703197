/*
 * Static helpers for the file system: creating and deleting directories and files, copying a
 * stream to a path, reading a raw resource or the first line of a stream as text, wiping the app's
 * data directory, and splitting a path string into folder, name and extension. Several methods
 * report failure through a return value or a log entry rather than an exception.
 */
package com.miviro.androidframework.util.file;

import android.content.Context;
import android.text.TextUtils;

import com.miviro.androidframework.util.logging.AppLogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public final class FileUtil
{
	private static final String TAG = "FILE_UTIL";
	/**
	 * Chunk size, counted in bytes for copyFile and in chars for getJsonFromRawResource.
	 */
	public static final int BUFFER_SIZE = 1024;

	private FileUtil() {}

	public static void createDirectory(String folderPath)
	{
		try
		{
			File customFolder = new File(folderPath);

			// mkdir creates only the last path segment, so nothing is created when a parent is
			// missing; its result is not checked and exceptions are only logged.
			if(!customFolder.exists())
			{
				customFolder.mkdir();
			}
		}
		catch (Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage());
		}
	}

	/**
	 * Writes the whole stream to path, replacing any existing file, and closes the given stream on
	 * success, so the caller must not reuse it.
	 */
	public static void copyFile(InputStream inputStream, String path) throws IOException
	{
		OutputStream out = new FileOutputStream(path);

		byte[] buffer = new byte[BUFFER_SIZE];
		int length;
		// read returns -1 at end of stream; a zero-length read also ends the loop.
		while((length = inputStream.read(buffer)) > 0)
		{
			out.write(buffer, 0, length);
		}

		inputStream.close();

		out.flush();
		out.close();
	}

	/** Reads the first line of the stream; returns null on failure. */
	public static String inputStreamToString(InputStream inputStream)
	{
		String text = null;

		try
		{
			// Only the text up to the first line break is returned, e.g. "a\nb" gives "a", and an
			// empty stream gives null. The reader wraps the stream but is not closed here.
			text = new BufferedReader(new InputStreamReader(inputStream)).readLine();
		}
		catch(Exception ignored) {}

		return text;
	}

	public static void clearApplicationData(Context context)
	{
		File cacheDir = context.getApplicationContext().getCacheDir();
		// The cache directory's parent is the app's private data directory, so every sibling of
		// cache, and cache itself, is deleted.
		File appDir = new File(cacheDir.getParent());
		if(appDir.exists())
		{
			String[] children = appDir.list();
			for(String child : children)
			{
				// The lib entry is kept; everything else in the data directory is removed
				// recursively.
				if(!child.equals("lib"))
				{
					deleteDir(new File(appDir, child));
				}
			}
		}
	}

	/**
	 * Deletes a directory depth-first, because a directory can be removed only once it is empty.
	 * The first child that fails stops the walk and returns false, leaving the rest in place.
	 */
	public static boolean deleteDir(File dir)
	{
		if(dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			for(String child : children)
			{
				boolean success = deleteDir(new File(dir, child));
				if(!success)
				{
					return false;
				}
			}
			return dir.delete();
		}
		else
		{
			// A plain file is deleted directly; null gives false.
			return dir != null && dir.delete();
		}
	}

	/**
	 * Returns true for an empty path or one that does not exist. For a directory the children are
	 * deleted recursively without checking each result, so the outcome is that of deleting the
	 * directory itself, which is false if anything remained.
	 */
	public static boolean deleteFile(String sourceFile)
	{
		if (!TextUtils.isEmpty(sourceFile))
		{
			File file = new File(sourceFile);
			if (file.exists())
			{
				if (file.isFile())
				{
					return file.delete();
				} else if (file.isDirectory())
				{
					File files[] = file.listFiles();
					for (File f : files)
					{
						if (f.isFile())
						{
							f.delete();
						} else if (f.isDirectory())
						{
							deleteFile(f.getAbsolutePath());
						}
					}
					return file.delete();
				} else
				{
					// The path exists but is neither a regular file nor a directory.
					return false;
				}
			} else
			{
				return true;
			}
		} else
		{
			return true;
		}
	}

	/**
	 * Returns the length in bytes, or -1 for an empty path, a missing path or a directory.
	 */
	public static long getFileSize(String sourceFile)
	{
		if(!TextUtils.isEmpty(sourceFile))
		{
			File file = new File(sourceFile);
			if(file.exists() && file.isFile())
			{
				return file.length();
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

	/**
	 * True only for an existing directory; an empty path or a regular file gives false.
	 */
	public static boolean isFolderExist(String fullPath)
	{
		boolean result = false;

		if(!TextUtils.isEmpty(fullPath))
		{
			File dataDirectory = new File(fullPath);

			if(dataDirectory.exists() && dataDirectory.isDirectory())
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Reads the whole raw resource as UTF-8 text. A read error is logged and the text read so far
	 * is returned, and the stream is closed either way.
	 */
	public static String getJsonFromRawResource(Context context, int resourceId) throws IOException
	{
		Writer writer;
		InputStream inputStream = context.getResources().openRawResource(resourceId);

		writer = new StringWriter();

		char[] buffer = new char[BUFFER_SIZE];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} catch (Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage(), exception);
		} finally
		{
			inputStream.close();
		}

		return writer.toString();
	}

    /**
     * Strips the folder and the last extension: "/a/b.txt" gives "b", "/a.b/c" gives "c" because
     * the dot comes before the separator, and "a.txt" gives "a". A null or empty path is returned
     * as is.
     */
    public static String getFileNameWithoutExtension(String filePath)
    {
        if(!TextUtils.isEmpty(filePath))
        {
            int indexDot = filePath.lastIndexOf(".");
            int indexBar = filePath.lastIndexOf(java.io.File.separator) ;

            if(indexBar == -1)
            {
                if(indexDot != -1)
                {
                    filePath = filePath.substring(0, indexDot);
                }
            }
            else
            {
                if(indexDot == -1)
                {
                    filePath = filePath.substring(indexBar + 1);
                }
                else
                {
                    if(indexBar < indexDot)
                    {
                        filePath = filePath.substring(indexBar + 1, indexDot);
                    }
                    else
                    {
                        filePath = filePath.substring(indexBar + 1);
                    }
                }
            }
        }

        return filePath;
    }

    /**
     * Returns the part after the last separator, e.g. "/a/b.txt" gives "b.txt"; a path without a
     * separator comes back unchanged.
     */
    public static String getFileName(String filePath)
    {
        if(!TextUtils.isEmpty(filePath))
        {
            int indexBar = filePath.lastIndexOf(File.separator);

            if(indexBar != -1)
            {
                filePath = filePath.substring(indexBar + 1);
            }
        }

        return filePath;
    }

	/**
	 * Returns everything before the last separator, e.g. "/a/b.txt" gives "/a", and "" when there
	 * is no separator.
	 */
	public static String getFolderName(String filePath)
	{
		if(!TextUtils.isEmpty(filePath))
		{
			int indexBar = filePath.lastIndexOf(File.separator);

			if(indexBar != -1)
			{
				filePath = filePath.substring(0, indexBar);
			}
			else
			{
				filePath = "";
			}
		}

		return filePath;
	}

    /**
     * Returns the text after the last dot only when that dot lies after the last separator:
     * "/a/b.tar.gz" gives "gz" and "/a.b/c" gives "". With no separator indexBar is -1, so any dot
     * counts.
     */
    public static String getFileExtension(String filePath)
    {
        if(!TextUtils.isEmpty(filePath))
        {
            int indexDot = filePath.lastIndexOf(".");
            int indexBar = filePath.lastIndexOf(java.io.File.separator);

            if(indexDot == -1)
            {
                filePath = "";
            }
            else
            {
                if(indexBar < indexDot)
                {
                    filePath = filePath.substring(indexDot + 1);
                }
                else
                {
                    filePath = "";
                }
            }
        }

        return filePath;
    }
}
