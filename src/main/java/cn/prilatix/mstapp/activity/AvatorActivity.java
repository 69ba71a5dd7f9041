/*
 * Shows the signed-in user's avatar and lets them replace it by uploading a picked image. On
 * creation it builds a cookie from the stored account and starts a background task that loads the
 * current avatar. The button opens image selection, and its result posts a message that starts the
 * upload through the shared UploadUtil. Upload callbacks only post messages, so progress, the new
 * image and error toasts are all applied on the handler's thread.
 */
package cn.prilatix.mstapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.BaseActivity;
import cn.prilatix.mstapp.custom.CustormException;
import cn.prilatix.mstapp.custom.InitAvatorDao;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.MyAsyncTask;
import cn.prilatix.mstapp.kit.Tool;
import cn.prilatix.mstapp.kit.UploadUtil;
import cn.prilatix.mstapp.unit.Header;
import cn.prilatix.mstapp.unit.LoaddingDialog;
import cn.prilatix.mstapp.unit.MyRoundnessView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatorActivity extends BaseActivity  implements UploadUtil.OnUploadProcessListener
{
	private ImageView headportrait;
	private Button Selecthead;
	/**
	 * Request code passed to image selection and matched in onActivityResult; the handler's
	 * message codes 1, 2, 4 and 5 are separate values switched on in handleMessage.
	 */
	public static final  int  TO_SELECT_PHOTO = 3;
	/** 上传初始化 */
	private static final int UPLOAD_INIT_PROCESS = 4;
	/** 上传中 */
	private static final int UPLOAD_IN_PROCESS = 5;
	/** 上传文件响应 */
	protected static final int UPLOAD_FILE_DONE = 2; 
	/** 上传文件 */
	private static final int TO_UPLOAD_FILE = 1;
	private MyRoundnessView myRoundnessView;
	private String accessToken, accessUsername, cookie, cookieDomain, requestUrl;
	private int Picturesize;
	/**
	 * Path of the picked image, kept so the same file is both uploaded and, after a success, shown
	 * as the avatar.
	 */
	private String Imagepath;

	/**
	 * Created without a Looper, so it is bound to the thread that constructs the activity, the
	 * main thread; the listener callbacks post here so views are touched only there.
	 */
	private Handler picResultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case TO_UPLOAD_FILE:
				myRoundnessView.setVisibility(View.VISIBLE);
				String no =msg.getData().getString("no");
				toUploadFile(no);
				break;

			case UPLOAD_INIT_PROCESS:
				Picturesize = msg.arg1;  // 获得档的完整长度
				break;
				
			case UPLOAD_IN_PROCESS:
				// Casting to float before dividing avoids integer division: with Picturesize 2000
				// and 500 bytes sent, 500/2000*100 gives 25, where int math would give 0.
				int progress = (int) ((float) msg.arg1 / Picturesize * 100); 
				myRoundnessView.setProgress(progress);
				if (progress>=100) //读取百分比
				{
					myRoundnessView.setProgress(0); 
				}
				
				Log.e("~~~~~~~~~~~~~", String.valueOf(progress));
				
				break;
				
			case UPLOAD_FILE_DONE: // 上传结束
				myRoundnessView.setProgress(0);
				// An arg1 of UPLOAD_SUCCESS_CODE means msg.obj is the server's JSON body; any other
				// value means msg.obj is text shown to the user as it is.
				if (msg.arg1==UploadUtil.UPLOAD_SUCCESS_CODE)
				{
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int code = jsonObject.getInt("code");
						// A code of 0 marks success, and the local file rather than a server copy
						// is decoded for display, with 100dp converted to pixels for both
						// dimensions; any other code shows the server's msg field.
						if (code==0) {	
							
							Bitmap bitmap = Tool.getBitmapFromFile(Imagepath,
									Tool.dp2px(AvatorActivity.this, 100),
									Tool.dp2px(AvatorActivity.this, 100));
							headportrait.setImageBitmap(bitmap);
							
						}else {
							Tool.ShowToast(AvatorActivity.this, jsonObject.getString("msg"), 3000,
									Tool.setGravity_center);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Tool.ShowToast(AvatorActivity.this, msg.obj.toString(), 3000,
							Tool.setGravity_center);
				}
			}
			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avator);

		initView();
		cookieDomain = ConfigProvider.getConfigUrl("maindomain");
		requestUrl = ConfigProvider.getConfigUrl("memberuploadphoto");
		
		// When no account is stored, the token, username and cookie stay null and the avatar is
		// not loaded.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean != null){
			accessToken = accountBean.getAccessToken();
			accessUsername = Tool.md5(accountBean.getUser().getUserName());
			// With token t, hashed name h and domain d, the cookie reads
			// token=t;username=h;domain=.d, with the leading dot added here.
			cookie = "token=" + accessToken + ";username=" + accessUsername
					+ ";domain=." + cookieDomain;
			new InitAvatorTask(this, accessToken).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
			
		}
	}

	void initView()
	{
		header = new Header(this, args("headerType", "default"));
		header.setTitle(getResources().getString(R.string.set_avator));
		headportrait = (ImageView) findViewById(R.id.avator);
		Selecthead = (Button) findViewById(R.id.avator_btn);
		Selecthead.setOnClickListener(new AvatorOnClickListener());
		myRoundnessView=(MyRoundnessView) findViewById(R.id.myRoundnessView);
		myRoundnessView.setProgress(0);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO)
		{
			// Only a successful result for TO_SELECT_PHOTO with a non-null photo_path starts an
			// upload; the no extra is forwarded to the server as a form parameter.
			Imagepath = data.getStringExtra("photo_path");
			if (Imagepath != null)
			{
				Message msg = new Message();
				msg.what = TO_UPLOAD_FILE;
				Bundle b = new Bundle();
				String no = data.getStringExtra("no");
				b.putString("no", no);
				msg.setData(b);
				picResultHandler.sendMessage(msg);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class AvatorOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// The picked image comes back through onActivityResult under TO_SELECT_PHOTO.
			UiJump.SelectImgGo(AvatorActivity.this, "0" ,TO_SELECT_PHOTO);
		}
	}
	
	// 上传服务器
	private void toUploadFile(String no)
	{
		String fileKey ="img";
		// The listener is set on the shared instance before each upload so its callbacks reach
		// this activity; the file goes under form field img with the cookie attached.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
		Map<String, String> params = new HashMap<String, String>();
		params.put("no", no);
		uploadUtil.uploadFile(Imagepath, fileKey, requestUrl, params, cookie);// 同时上传跟多数据
	}

	@Override
	public void onUploadDone(String no,int responseCode, String message)
	{
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		Bundle b = new Bundle();
		b.putString("no", no);
		msg.setData(b);
		picResultHandler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize)
	{
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		picResultHandler.sendMessage(msg);
		try
		{
			// Pauses the reporting thread 5 ms after each progress message, so each report adds
			// that much to the upload time.
			Thread.sleep(5);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void initUpload(int fileSize)
	{
		// Must arrive before progress messages, since UPLOAD_IN_PROCESS divides by the size stored
		// here.
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		picResultHandler.sendMessage(msg);
	}
 
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Removes the loading dialog in case the avatar task is still running when the screen
		// closes.
		LoaddingDialog.removeLoddingDialog();
	}
	
	/**
	 * Loads the current avatar off the main thread; the weak reference guards only dialog
	 * creation, while onPostExecute sets the outer activity's view.
	 */
	public class InitAvatorTask extends MyAsyncTask<Void, Void, Bitmap> {
		private CustormException e;
		private String accessToken;
		private WeakReference<Activity> mActivityWeakReference;

		public InitAvatorTask(Activity activity, String accessToken) {
			mActivityWeakReference = new WeakReference<Activity>(activity);
			this.accessToken = accessToken;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Activity activity = mActivityWeakReference.get();
			if (activity != null) {
				LoaddingDialog.createProgressDialog(activity, "");
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// The first element is treated as the image address; an empty value or any
				// exception yields null, leaving the layout's image in place.
				String[] result = new InitAvatorDao(accessToken).get();
				if (!Tool.isEmptyString(result[0])){
					return Tool.getImageBitmap(result[0]);
				}
			} catch (CustormException e) {
				this.e = e;
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			LoaddingDialog.removeLoddingDialog();
			if (result != null){
				headportrait.setImageBitmap(result);
				return;
			}
		}
	}

}
