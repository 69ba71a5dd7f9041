/*
 * Shows the signed-in account's push messages in a pull-to-refresh list and lets a long press
 * delete one on the server. onCreate opens a loading dialog, then initData fetches the list. On
 * success, parsenPushData rebuilds the static pushMessages list in reversed order, and a new
 * MessageAdapter is attached to it. A long press opens a confirmation dialog whose OK calls
 * LongClickDeletedData, which removes the row locally only after the server answers code "1".
 * bgLinearLayout is the empty-state background, shown on failure or when no messages remain.
 */
package cn.prilatix.mstapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.adapter.MessageAdapter;
import cn.prilatix.mstapp.custom.AccountBean;
import cn.prilatix.mstapp.custom.AccountDBTask;
import cn.prilatix.mstapp.custom.BaseActivity;
import cn.prilatix.mstapp.custom.PushHanderNewsBean;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.unit.CustomDialog;
import cn.prilatix.mstapp.unit.Header;
import cn.prilatix.mstapp.unit.LoaddingDialog;
import cn.prilatix.mstapp.unit.PullToRefreshBase;
import cn.prilatix.mstapp.unit.PullToRefreshListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageShowActivity extends BaseActivity {

	private LinearLayout bgLinearLayout;
	private MessageAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Static, so every instance of this activity shares one list; parsenPushData reassigns it to a
	 * reversed copy, and initData hands whichever list it holds to each new adapter.
	 */
	private static List<PushHanderNewsBean> pushMessages = new ArrayList<PushHanderNewsBean>();
	CustomDialog customDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_show_layout);

		// 推送消息为空时背景显示
		bgLinearLayout = (LinearLayout) findViewById(R.id.bgLinearLayout);

		// Both branches of the first initData reply close this dialog.
		showProgressDialog();
		String headerType = args("headerType", "default");
		header = new Header(this, headerType);
		header.setTitle("推送助手");

		initView();
		initData();

	}

	/**
	 * 显示等待
	 */
	private void showProgressDialog() {
		if (this != null) {
			LoaddingDialog.createProgressDialog(this, "");
		}
	}

	/**
	 * 取消等待
	 */
	private void closeProgressDialog() {

		LoaddingDialog.removeLoddingDialog();
	}

	/**
	 * 初始化显示内容
	 */
	private void initView() {
		mListView = (PullToRefreshListView) this
				.findViewById(R.id.show_notification_listview);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
				{

					@Override
					public void onRefresh() {
						// A pull refetches the whole list rather than appending; the parsed result
						// replaces pushMessages and a new adapter is set.
						initData();
					}
				});
		mListView
				.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						customDialog = new CustomDialog(MessageShowActivity.this,
								R.layout.dialog_layout, R.style.DialogTheme,
								"确定删除这条通知吗？");
						// 窗口位置
						customDialog.getWindow().setGravity(Gravity.CENTER);
						customDialog.show();
						customDialog
								.setOnClickBtnListener(new CustomDialog.OnClickBtnListener()
								{

									@Override
									public void onClickOk() {
										// position indexes pushMessages in display order, which
										// is already reversed. It must stay aligned with the list
										// the adapter was built on.
										LongClickDeletedData(pushMessages,
												position, customDialog);

									}

									@Override
									public void onClickCancel() {
										customDialog.dismiss();
									}
								});
						// Returning true consumes the long press, so no ordinary item click
						// follows it.
						return true;
					}
				});

	}

	/*** 第一次访问服务器，得到托管请求数据 ****/
	private void initData() {
		// Without a stored account the request goes out with no token or app type parameters.
		String newsUrl = ConfigProvider.getConfigUrl("pushmsg_interface");
		AccountBean accountBean = AccountDBTask.getAccountBean();
		RequestParams params = new RequestParams();

		if (accountBean != null) {
			String token = accountBean.getAccessToken();
			params.put("token", token);
			params.put("apptype", "1");
			params.put("systemtype", "2");
		}

		HttpUtil.get(newsUrl, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody,
					Throwable error) {
				bgLinearLayout.setVisibility(View.VISIBLE);
				closeProgressDialog();
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {

				// Only a 200 reply with a body whose "code" is "1" replaces the list. Any other
				// code leaves the previous list and adapter in place, and a thrown exception is
				// only printed. Either way, the loading dialog and refresh indicator are closed
				// below.
				if (statusCode == 200 && response != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(new String(response, "UTF-8"));
						if (obj != null && obj.optString("code").equals("1")) {

							String responsePushDatas = new String(response,
									"UTF-8");

							parsenPushData(responsePushDatas);

							mAdapter = new MessageAdapter(
									MessageShowActivity.this, pushMessages);
							mListView.getRefreshableView().setAdapter(mAdapter);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					bgLinearLayout.setVisibility(View.VISIBLE);
				}
				closeProgressDialog();
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 解析推送数据
	 */
	private void parsenPushData(String datas) {
		// Clearing first means a JSONException part-way leaves only the items read before it. The
		// expected shape is an object "msglist" holding an array "msglist" of items with Id,
		// Message, AdditionalKey, AdditionalValue, Status and AddTime; Id must be an integer
		// string.
		pushMessages.clear();
		if (datas != null) {
			try {
				JSONObject mainObj = new JSONObject(datas);
				JSONObject moudleObj = mainObj.getJSONObject("msglist");
				JSONArray msglistArray = moudleObj.getJSONArray("msglist");
				for (int i = 0; i < msglistArray.length(); i++) {
					JSONObject msgobj = msglistArray.getJSONObject(i);
					PushHanderNewsBean pushNewsInfo = new PushHanderNewsBean();
					pushNewsInfo.setId(Integer.parseInt(msgobj.getString("Id")));
					pushNewsInfo.setMessage(msgobj.getString("Message"));
					pushNewsInfo.setAdditionalKey(msgobj
							.getString("AdditionalKey"));
					pushNewsInfo.setAdditionalValue(msgobj
							.getString("AdditionalValue"));
					pushNewsInfo.setStatus(msgobj.getString("Status"));
					pushNewsInfo.setAddTime(msgobj.getString("AddTime"));
					pushMessages.add(pushNewsInfo);
				}
				if (pushMessages.size() > 0) {
					bgLinearLayout.setVisibility(View.GONE);
				} else {
					bgLinearLayout.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			bgLinearLayout.setVisibility(View.VISIBLE);
		}
		// Runs even after a parse error. With server order [A, B, C], the list shown and the
		// long-press positions become [C, B, A].
		pushMessages = descendingList(pushMessages);
	}

	/**** 把集合中的元素倒排 ****/
	private <T> List<T> descendingList(List<T> Datas) {
		// Returns a new list and leaves the input untouched; null or empty input gives an empty
		// list.
		List<T> lists = new ArrayList<T>();
		lists.clear();
		if (Datas != null && Datas.size() > 0) {
			for (int i = Datas.size() - 1; i >= 0; i--) {
				lists.add(Datas.get(i));
			}
			return lists;
		} else {
			return lists;
		}

	}

	/**** 长按删除托管数据 ****/
	public void LongClickDeletedData(final List<PushHanderNewsBean> Datas,
			final int position, final CustomDialog mDialog) {
		// With no stored account nothing is sent and the confirmation dialog stays open.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean != null) {
			String newsUrl = ConfigProvider.getConfigUrl("delpushmsg_interface");
			RequestParams params = new RequestParams();
			String token = accountBean.getAccessToken();
			params.put("token", token);
			params.put("apptype", "1");
			// With the reversed list [C, B, A], position 0 sends C's id.
			params.put("msgid", Datas.get(position).getId());
			HttpUtil.get(newsUrl, params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody,
						Throwable error) {
					mDialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {

					if (statusCode == 200 && response != null) {
						JSONObject obj;
						try {
							String[] res = new String[2];
							obj = new JSONObject(new String(response));
							res[0] = obj.optString("code");
							res[1] = obj.optString("message");
							// On code "1", the entry at position is removed from the list the
							// adapter shows, and the adapter redraws. An emptied list brings back
							// the empty-state background.
							if (res[0].equals("1")) {
								if (Datas.get(position).toString() != null) {
									Datas.remove(position);
									mAdapter.notifyDataSetChanged();
									if (Datas == null || Datas.size() <= 0) {
										bgLinearLayout
												.setVisibility(View.VISIBLE);
									}
								}

							} else {
								// Other codes are only logged: 10000 to 10006 get a specific text,
								// and any other code keeps the timeout string. The dialog is
								// dismissed on every reply path.
								String errorMsg = getResources().getString(
										R.string.timeout);
								switch (Integer.parseInt(res[0])) {
								case 10000:
									errorMsg = "执行异常";
									break;
								case 10001:
									errorMsg = "Token 为空";
									break;
								case 10002:
									errorMsg = "Msgid为空";
									break;
								case 10003:
									errorMsg = "用户不存在";
									break;
								case 10004:
									errorMsg = "信息不存在";
									break;
								case 10005:
									errorMsg = "信息不属于该用户";
									break;
								case 10006:
									errorMsg = "信息删除失败";
									break;
								default:

									break;
								}
								Log.e("MessageShowActivity", errorMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mDialog.dismiss();
				}
			});
		}
	}

}
