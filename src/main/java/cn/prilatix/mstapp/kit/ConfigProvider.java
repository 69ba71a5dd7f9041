/*
 * Caches server addresses and app settings in a private SharedPreferences file and reads them back
 * by key. initApiUrl fetches an XML config through InitConfigDao and parses it. For each of three
 * section tags, it takes the first matching element and stages every descendant element's name and
 * text as a string entry. getConfigUrl finds values only after a successful initApiUrl; otherwise
 * it returns an empty string. The static mContext is reset from the application instance on every
 * call.
 */
package cn.prilatix.mstapp.kit;

import android.content.Context;
import android.content.SharedPreferences;

import cn.prilatix.mstapp.custom.InitConfigDao;
import cn.prilatix.mstapp.custom.MyApplication;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * @Description: 获取API 和web地址工具类
 */
public class ConfigProvider {
	private OnChangeListener mListener;
	
	private static Context mContext;
	
	/**
	 * 根据key获取地址
	 * @param key
	 * @return
	 */
	
	public static String getConfigUrl(String key) {
		
		String result = "";
		// Null or empty keys return "" at once, without touching preferences.
		if (key == null || key.equals("")) {
			return result;
		}
		
		try {
			
			mContext = MyApplication.getInstance();
			SharedPreferences sp;
			sp = mContext.getSharedPreferences(AppConstants.APP_WEB_CONFIG,
					Context.MODE_PRIVATE);
			// A key that was never stored, or any exception in this block, leaves the result as
			// "".
			result = sp.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 初始化API url
	 */
	public static boolean initApiUrl() {
		boolean isInit = false;
		mContext = MyApplication.getInstance();
		SharedPreferences sp = mContext.getSharedPreferences(AppConstants.APP_WEB_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try {
			// Any failure from here on skips commit, so none of the staged entries are saved and
			// false is returned. A missing section tag is one such failure, because item(0) is
			// then null.
			Element root = getUrlConfigRootElement();
			NodeList apiUrlNodes = getUrlConfigListByTagName(root, AppConstants.APK_CONFIG_APIURL);
			NodeList webUrlNodes = getUrlConfigListByTagName(root, AppConstants.APK_CONFIG_WEBURL);
			NodeList apkMessages = getUrlConfigListByTagName(root, AppConstants.APK_CONFIG_APKMESSAGE);
			putElementValueToEditor(editor, apiUrlNodes);
			putElementValueToEditor(editor, webUrlNodes);
			putElementValueToEditor(editor, apkMessages);
			// commit writes synchronously, and isInit becomes true only after all three sections
			// were read and staged.
			editor.commit();
			isInit = true;
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInit;
	}

	/**
     * 从缓存或获取最新的XMl配置文件信息,并转换RootElement信息
     * @return　根文档
     * @throws Exception
     */
	private static Element getUrlConfigRootElement() throws Exception {
		/**
		 * 获取XML配置文件信息，并生成xml的Document root信息
		 */
			    String result ="";
                InitConfigDao initDao = new InitConfigDao(); 
				result = initDao.getConfig();
			
				/**
				 * 生成Document，获取节点
				 */
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// 不展开实体引用
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				// The config text is turned into UTF-8 bytes before parsing. Any exception here
				// propagates to initApiUrl, which then returns false.
				Document document = db.parse(new ByteArrayInputStream(result.getBytes("utf-8")));
				return document.getDocumentElement();
	}

	/**
	 * 获取xml配置文件地址信息
	 * @param root 根
	 * @param tagName 如AppConstants.APK_CONFIG_APIURL
	 * @return nodes
	 */
	private static NodeList getUrlConfigListByTagName(Element root, String tagName) {
		/**
		 * 获取apik API地址列表信息 获取ApiUrl节点
		 */
		Element parents = (Element) root.getElementsByTagName(tagName).item(0);
		// Only the first element with the tag is used, and the wildcard call returns all its
		// descendant elements at every depth, not just its direct children.
		return parents.getElementsByTagNameNS("*", "*");
	}

	/**
	 * back value to edidtor
	 * @param editor 缓存
	 * @param nodes 节点
	 */
	private static void putElementValueToEditor(SharedPreferences.Editor editor, NodeList nodes) {
		if (nodes.getLength() > 0) {
			for (int i = 0; i < nodes.getLength(); i++) {
				// Example: a descendant <a>x</a> stages key "a" with value "x", and a later
				// element also named a overwrites it. An empty element such as <b/> is skipped, so
				// any value stored earlier under "b" stays.
				Element childrenElement = (Element) nodes.item(i);
				String key = childrenElement.getNodeName();
				String value = "";
				if (childrenElement.hasChildNodes()) {
					value = childrenElement.getFirstChild().getNodeValue();
					editor.putString(key, value);
				}
			}
		}
	}

	/**
	 * 配置变更监听接口
	 *
	 */
	public interface OnChangeListener {
		void onChange();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

}
