package cn.prilatix.mstapp.custom;

import android.os.Environment;

import cn.prilatix.mstapp.kit.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**
 * @category 自定义类(异常信息对象)
 */
public class CrashLogBean implements Serializable
{
	
	/**
	 * Every non-transient field, isSaved included, is written by save() and restored by load().
	 */
	private String imei;
	private String iccid;
	private String mac;
	private String errorText;
	private int appType;
	private String fileName;
	private boolean isSaved; //是否保存到本地
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getIccid() {
		return iccid;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getErrorText() {
		return errorText;
	}
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
	public int getAppType() {
		return appType;
	}
	public void setAppType(int appType) {
		this.appType = appType;
	}

	/**
	 * 保存到本地文件中
	 * @param file
	 */
	public void save(String file)
	{
		try
		{
			// Writes only while external storage is mounted. Otherwise nothing is written and no
			// error is reported.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File  saveDir = new File(AppConstants.OTHER_LOG_DIR);    
				if(!saveDir.exists())  //判断文件目录是否存在   
				{    
					// mkdirs also creates any missing parent directories of the log directory.
					saveDir.mkdirs();
				} 
				File saveFile = new File(saveDir, file);
				FileOutputStream outStream = new FileOutputStream(saveFile); 
				ObjectOutputStream os = new ObjectOutputStream(outStream);  
				// The whole bean is serialized, so setSaved(true) must be called before this to be
				// recorded in the file.
				os.writeObject(this);  
				os.close();  
				outStream.close();
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载
	 * @param file
	 * @return
	 */
	public static CrashLogBean load(String file)
	{
		// Never returns null. A missing directory or file, unmounted storage or any caught read
		// failure yields this empty bean.
		CrashLogBean crashLogBean = new CrashLogBean();
		try
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File  saveDir = new File(AppConstants.OTHER_LOG_DIR);    
				if(saveDir.exists())  //判断文件目录是否存在   
				{    
					File loadFile = new File(AppConstants.OTHER_LOG_DIR + file);
					if(loadFile.exists())
					{
						FileInputStream inputStream = new FileInputStream(loadFile);  
						ObjectInputStream is = new ObjectInputStream(inputStream)
						{
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
							{
								String name = desc.getName();
								if(!CrashLogBean.class.getName().equals(name) && !String.class.getName().equals(name))
								{
									throw new InvalidClassException(name, "Unexpected class in crash log file");
								}
								return super.resolveClass(desc);
							}
						};  
						Object obj = is.readObject(); 
						crashLogBean = (CrashLogBean)obj;
						is.close();  
						inputStream.close();  
					}
				} 
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		crashLogBean.fileName = file;
		return crashLogBean;  
	}
	
	/**
	 * 获取日志信息是否已经保存到本地
	 * @return
	 */

	public boolean isSaved() {
		return isSaved;
	}
	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}
	
	/**
	 * 从本地删除
	 */
	public void delete()
	{
		// Acts only while storage is mounted and the file exists. The path is built from the
		// fileName field, not from a parameter.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File  saveDir = new File(AppConstants.OTHER_LOG_DIR);    
			if(saveDir.exists())  //判断文件目录是否存在   
			{    
				File file = new File(AppConstants.OTHER_LOG_DIR + fileName);
				if(file.exists())
				{
					file.delete();
				}
			} 
		}
	}

}
