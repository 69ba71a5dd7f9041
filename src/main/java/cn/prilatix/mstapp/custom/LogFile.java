/*
 * Writes each log bean with Java serialization into its own file and reads it back through an
 * ObjectInputStream that resolves only the expected class names, so save, load and delete form one
 * store keyed by file name. Callers learn of a skipped or failed write only when the file turns
 * out to be absent later.
 */
package cn.prilatix.mstapp.custom;

import android.os.Environment;

import cn.prilatix.mstapp.kit.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The local log files of CrashLogBean and MobileLogBean: one serialized bean a file in
 * AppConstants.OTHER_LOG_DIR. They are written, read and deleted only while external storage is
 * mounted; a failure is printed and not reported.
 */
class LogFile
{
	/** Writes the whole bean, so setSaved(true) must be called before this to be recorded in the file. */
	static void save(Serializable bean, String file)
	{
		try
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File  saveDir = new File(AppConstants.OTHER_LOG_DIR);
				if(!saveDir.exists())  //判断文件目录是否存在
				{
					// mkdirs also creates any missing parent directories of the log directory.
					saveDir.mkdirs();
				}
				// FileOutputStream replaces any earlier file of that name, so each file holds one
				// bean.
				FileOutputStream outStream = new FileOutputStream(new File(saveDir, file));
				ObjectOutputStream os = new ObjectOutputStream(outStream);
				os.writeObject(bean);
				// Closing the object stream flushes its buffered bytes into the file.
				os.close();
				outStream.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The bean in the file, or null when storage is unmounted or the file is missing or cannot be
	 * read. Only the bean's own class and String may be read from the file.
	 */
	static <T> T load(final Class<T> type, String file)
	{
		try
		{
			File loadFile = new File(AppConstants.OTHER_LOG_DIR + file);
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && loadFile.exists())
			{
				FileInputStream inputStream = new FileInputStream(loadFile);
				try
				{
					ObjectInputStream is = new ObjectInputStream(inputStream)
					{
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
						{
							String name = desc.getName();
							// Any other name in the stream, such as another class or a nested
							// field type, ends the read with InvalidClassException, which is an
							// IOException, so load returns null.
							if(!type.getName().equals(name) && !String.class.getName().equals(name))
							{
								throw new InvalidClassException(name, "Unexpected class in " + type.getSimpleName() + " file");
							}
							return super.resolveClass(desc);
						}
					};
					// readObject calls resolveClass for each class descriptor it meets, before any
					// object of that class is built.
					return type.cast(is.readObject());
				} finally
				{
					inputStream.close(); // a corrupt or truncated file too
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	static void delete(String file)
	{
		File logFile = new File(AppConstants.OTHER_LOG_DIR + file);
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && logFile.exists())
		{
			logFile.delete();
		}
	}
}
