/*
 * Signs a user in by mobile number and verification code through an asynchronous HTTP post and
 * reports the outcome through an optional OnCompleteListening listener. signIn builds the request,
 * and its response handler parses the JSON reply. On code "1", setInfo stores cookies, a user
 * record and an account record, then registers the device for push, before the listener hears
 * ONSUCCESS. A transport error, a non-200 reply or any other code gives ONFAILURE, and a reply
 * carrying a failure code also toasts a message picked from that code.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.AsyncHttpRequest;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.kit.MyAsyncTask;
import cn.prilatix.mstapp.kit.ToTpEncryption;
import cn.prilatix.mstapp.kit.ToastUtils;
import cn.prilatix.mstapp.kit.Tool;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class QuickloginData implements OnCompleteListening{
	private Activity context;
	private String username;
	private String authcode;
	/**
	 * Values passed to the listener: ONSUCCESS after the user data is saved, and ONFAILURE for
	 * transport errors, non-200 replies or a code other than "1".
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	/**
	 * May stay null, in which case outcomes show only through the toast and the stored data.
	 * setOnTestListening must run before the reply arrives for the listener to hear it.
	 */
	OnCompleteListening mOnTestListening = null;
	public QuickloginData(Activity context,String username,String authcode){
		this.context = context;
		this.username = username;
		this.authcode = authcode;
	}
	public void signIn(){
		String url = ConfigProvider.getConfigUrl("quicklogin");
		RequestParams params = new RequestParams();
		// The number is passed through Tool.encryptBase64 and then URL-encoded.
		params.put("mobile", URLEncoder.encode(Tool.encryptBase64(username)));
		params.put("authcode", authcode);
		// Derived from the Base64 output of the number before URL-encoding, so it matches the
		// mobile field without the URL escaping.
		params.put("ttoken", ToTpEncryption.totpEncode(Tool.encryptBase64(username)));
		params.put("devicecode", AppConstants.MAC);
		HttpUtil.post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						if(mOnTestListening != null){
							mOnTestListening.TestListening(ONFAILURE);
						}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// A status other than 200 or a null body counts as failure, even though
						// the HTTP library routed the call to onSuccess.
						if(statusCode == 200 && responseBody !=null){
							String jsonData;
							try {
								jsonData = new String(responseBody,"UTF-8");
								// A body with no '{' is treated as not JSON and skipped; the
								// listener is not called in that case.
								if(jsonData!= null && jsonData.contains("{")){
						            JSONObject json = new JSONObject(jsonData);
						            // Slots: 0 is the code, 1 is the token (or the server message
						            // on failure), 2 is the user id, 3 is the token expiry and 4
						            // is the activation flag. setInfo reads them by these
						            // positions.
						            String[] data = new String[5];
						            data[0] = json.optString("code");
						            if(json.optString("code").equals("1")){
						            	JSONObject dataObject = new JSONObject(json.optString("data"));
						            	data[1] = dataObject.optString("token");
						            	data[2] = dataObject.optString("userid");
						            	data[3] = dataObject.optString("token_expiration_time");
						            	data[4] = dataObject.optString("is_activation");
						            	// Saved before the success callback so the listener can
						            	// already read the stored user and cookies.
						            	setInfo(data);
						            	if(mOnTestListening != null){
											mOnTestListening.TestListening(ONSUCCESS);
										}
						            }else{
						            	data[1] = json.optString("message");
						            	if(mOnTestListening != null){
											mOnTestListening.TestListening(ONFAILURE);
										}
						            	// The timeout string is the fallback, and codes 10001 to
						            	// 10006 replace it. For example, "10004" parses to 10004
						            	// and selects its case, while an unknown code keeps the
						            	// fallback. A non-numeric code makes parseInt throw into
						            	// the catch below, so no toast is shown.
						            	String error = context.getResources().getString(R.string.timeout);
										if(data !=null)
										switch (Integer.parseInt(data[0])) {
											case 10001:
												error = "\u624b\u673a\u53f7\u7801\u9519\u8bef";
												break;
											case 10002:
												error = "\u9a8c\u8bc1\u7801\u8fc7\u671f";
												break;
											case 10003:
												error = "\u9a8c\u8bc1\u7801\u8f93\u5165\u9519\u8bef\u6b21\u6570\u8fc7\u591a\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6";
												break;
											case 10004:
												error = "\u9a8c\u8bc1\u7801\u9519\u8bef";
												break;
											case 10005:
												error = "\u7528\u6237\u4e0d\u5b58\u5728";
												break;
											case 10006:
												error = "\u7528\u6237\u72b6\u6001\u88ab\u7981\u7528";
												break;

											default:
												break;
										}
										ToastUtils.showToast(context, error);
						            }
					            }
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							if(mOnTestListening != null){
								mOnTestListening.TestListening(ONFAILURE);
							}
						}
					}
				});
	}
	/**
	 * Persists a successful quick login: cookie values for later requests, the user in shared
	 * storage, the account with its token and expiry, and then push registration.
	 */
	private void setInfo(String[] data){
		// http请求生成cookie存入preCookieMap（包括username、token等）
		AsyncHttpRequest.preCookieMap.put("token", data[1]);
		// The cookie holds Tool.md5 of the plain typed number, not the encoded form that was sent
		// in the request.
		AsyncHttpRequest.preCookieMap.put("username", Tool.md5(username));
		// 保存用户信息与账号
		final UserBean user = new UserBean();
		user.setUserName(username);
		user.setUserId(data[2]);
		user.setIsActivation(data[4]);
		UserSPTask.addOrUpdateUser(user);
		// The account keeps the token as its access token and data[3] as its expiry date.
		AccountBean accountInfo = new AccountBean();
		accountInfo.setAccessToken(data[1]);
		accountInfo.setUser(user);
		accountInfo.setExpiryDate(data[3]);
		AccountDBTask.addOrUpdateAccount(accountInfo);
		
		String registrationID = JPushInterface.getRegistrationID(context);
		// Push setup runs only when the device already has a non-empty registration ID.
		if (registrationID != null && !registrationID.equals("")) {
			final UserBean userBean = UserSPTask.getUserBean();
			PushTask push;
			// An empty stored user id registers the device without an alias and with flag "0".
			// Otherwise, the alias "u_android_" plus the user name is set and sent along with the
			// id, the name and flag "1".
			if (userBean.getUserId().equals("")
					|| userBean.getUserId().length() <= 0) {
				push = new PushTask(context,
						JPushInterface.getRegistrationID(context), "", "", "",
						"0", "1", true);

			} else {
				JPushInterface.setAlias(context, "u_android_"
						+ userBean.getUserName(), new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias,
							Set<String> tags) {
					}

				});

				push = new PushTask(context,
						JPushInterface.getRegistrationID(context), "u_android_"
								+ userBean.getUserName(), userBean.getUserId(),
						userBean.getUserName(), "1", "1", true);
			}
			// Started on the shared thread pool executor rather than through the default execute
			// path.
			push.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	public void TestListening(int isSucceed) {
		
	}
	public void setOnTestListening(OnCompleteListening l) {
        this.mOnTestListening = l;
    }	
}
