/*
 * Lets a web page pick a phone number. onCreate opens the system contact picker, and
 * onActivityResult reads the chosen contact's phone numbers, passing one to the static WebView mwv
 * as a call to the page's selectContacts function. isback makes onResume finish the activity once
 * the picker has returned, so cancelling the picker also closes it.
 */
package cn.prilatix.mstapp.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.webkit.WebView;

import cn.prilatix.mstapp.kit.ToastUtils;

/**
 * 手机获取通讯录的相关数据返回给h5调取
 * 手机实现获取通讯录的的方法
 */
public class TelephonebookActivity extends Activity {
	// 保存返回来的手机号码
	String  usernumber;
	// 接收号码的WebView
	public static WebView mwv;

	private boolean isback = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取手机通讯录
		Intent contactsIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactsIntent, 0);

	}

	// 重写onActivityResult，来接受从通讯录返回的消息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isback = true;
		if (resultCode == RESULT_OK) {
			//获得ContentResolver实例,此处使用了getContentResolver方法来获得。
			ContentResolver contentResolver = getContentResolver();
			//获取数据的URL.
			Uri contactData = data.getData();
			//获取对应URL的游标对象。
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			// 读取选中的联系人
			if (cursor.moveToFirst()) {
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phone = contentResolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
						new String[] { String.valueOf(contactId) }, null);
				// Only the first number reaches the page, because mwv is cleared after loading it
				// and later numbers fail the null check. Spaces are removed, and backslashes are
				// escaped before quotes so the added backslashes are not doubled. For example,
				// "010 1234" becomes selectContacts('0101234').
				while (phone.moveToNext()) {
					this.usernumber = phone.getString(phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					if(mwv != null && usernumber != null){
						//格式为：javascript:函数名('参数')，号码中的引号和反斜杠需转义
						String js = "javascript:selectContacts('"
								+ usernumber.replace(" ", "").replace("\\", "\\\\").replace("'", "\\'") + "');";
						//让WebView去隐式地访问这个url，就会出发JS代码的执行。
						mwv.loadUrl(js);
						mwv = null;
						finish();
					}
				}
				phone.close();
			} else {
				ToastUtils.showToast(this, "当前无法取到号码，请确保开启通讯录权限！");
				finish();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isback) {
			finish();
		}
	}
}
