/*
 * Posts the stored user token to the "notnewwatchtickets" URL. When the reply's code is "1", it
 * flattens the ticket data, either an array or a single object, into five '|'-joined strings held
 * in fields. The outcome goes to the listener given to setOnTestListening as ONSUCCESS, TOKENPAST
 * (code "10005") or ONFAILURE. Because the request is asynchronous, a caller registers the
 * listener before calling requestTicketsInfo and reads the getters inside the callback; until then
 * they hold the previous results or null.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;

import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.kit.Tool;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TicketsInfo implements OnCompleteListening{
    private String token;
    private String resultSeates;
    private String resultShowid;
    private String resultIs_seat_exist;
    private String resultMsg;
    private String resultShowinfo_status;
	
	/**
	 * Status values handed to the listener; no path here passes 2.
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	public final int TOKENPAST = 3;
	/**
	 * Single listener slot, null until setOnTestListening; every report below checks it, so with
	 * no listener the results are only stored in the fields.
	 */
	OnCompleteListening mOnTestListening = null;
	private Activity activity;
	public TicketsInfo(Activity context,String token) {
		this.token = token;
		activity = context;	
	}
	public void requestTicketsInfo(){
		String url = ConfigProvider.getConfigUrl("notnewwatchtickets");
		RequestParams params = new RequestParams();
		params.put("usertoken", token);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			/*
			 * 请求成功后的处理
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// A non-200 status or a null body reports ONFAILURE without parsing and leaves the
				// stored results as they were.
				if ((statusCode == 200) && (response!=null)){
					// Slots hold 0 code, 1 mes, 2 showinfo_status, 3 is_seat_exist, 4 seat, 5
					// showid; they are overwritten for each ticket, so only the builders keep
					// every ticket.
					String result[] = new String[6];
					StringBuilder mes = new StringBuilder();
					StringBuilder showinfo_status = new StringBuilder();
					StringBuilder is_seat_exist = new StringBuilder();
					StringBuilder showid = new StringBuilder();
					StringBuilder seates = new StringBuilder();
					try {
						String jsonData;
						jsonData = new String(response, "UTF-8");
						if((jsonData != null)&&(jsonData.contains("{"))){
							JSONObject json = new JSONObject(jsonData);
							result[0] = json.optString("code");
							if(json.optString("code").equals("1")){
								String data = json.optString("data");
								// A getJSONType result of 2 sends data down the array path; any
								// other value parses data as one JSON object.
								if(Tool.getJSONType(data) == 2){
									JSONArray array = new JSONArray(data);
									for(int i = 0 ;i < array.length();i++) {
										JSONObject ticket = array.getJSONObject(i);
										// Commas inside a message become line breaks, so "Row
										// 3,Seat 8" is stored as two lines.
										result[1] = ticket.optString("mes").replaceAll(",", "\n");
										result[2] = ticket.optString("showinfo_status");
										result[3] = ticket.optString("is_seat_exist");
										result[4] = ticket.optString("seat");
										result[5] = ticket.optString("showid");
										// Each field gets one segment per ticket, so the nth
										// segment of all five strings describes the same ticket,
										// e.g. a ticket with showid 5 and seat A1 puts 5 and A1 at
										// the same index.
										mes.append(result[1] + "|");
										showinfo_status.append(result[2] + "|");
										is_seat_exist.append(result[3] + "|");
										showid.append(result[5] + "|");
										seates.append(result[4] + "|");
									}
								}else{
									// A single object yields one-segment strings that hold no '|'
									// once the trailing one is dropped.
									JSONObject ticket = new JSONObject(data);
									result[1] = ticket.optString("mes").replaceAll(",", "\n");
									result[2] = ticket.optString("showinfo_status");
									result[3] = ticket.optString("is_seat_exist");
									result[4] = ticket.optString("seat");
									result[5] = ticket.optString("showid");
									mes.append(result[1] + "|");
									showinfo_status.append(result[2] + "|");
									is_seat_exist.append(result[3] + "|");
									showid.append(result[5] + "|");
									seates.append(result[4] + "|");
								}
								// Drops the trailing '|' from each joined string, e.g. showids 5
								// and 7 give "5|7". An empty data array leaves them empty.
								if (seates.length() > 0)
									seates.deleteCharAt(seates.length() - 1);
								resultSeates=seates.toString();
								if (showid.length() > 0)
									showid.deleteCharAt(showid.length() - 1);
								resultShowid=showid.toString();
								if (is_seat_exist.length() > 0)
									is_seat_exist.deleteCharAt(is_seat_exist.length() - 1);
								resultIs_seat_exist=is_seat_exist.toString();
								if (mes.length() > 0)
									mes.deleteCharAt(mes.length() - 1);
								resultMsg = mes.toString();
								if (showinfo_status.length() > 0)
									showinfo_status.deleteCharAt(showinfo_status.length() - 1);
								resultShowinfo_status = showinfo_status.toString();								
								setResultSeates(resultSeates);
								setResultShowid(resultShowid);
								setResultIs_seat_exist(resultIs_seat_exist);
								setResultMsg(resultMsg);
								setResultShowinfo_status(resultShowinfo_status);						
								// The listener fires only after all five fields are assigned, so
								// getters called from it see this reply.
								if (mOnTestListening != null)
									mOnTestListening.TestListening(ONSUCCESS);
							} else if (json.optString("code").equals("10005")){
								result[1] = "";
								setResultMsg(result[1]);
								if (mOnTestListening != null)
									mOnTestListening.TestListening(TOKENPAST);
							}else{
								result[1] = "";
								setResultMsg(result[1]);
								if (mOnTestListening != null)
									mOnTestListening.TestListening(ONFAILURE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					if (mOnTestListening != null)
						mOnTestListening.TestListening(ONFAILURE);
				}
			}
			/*
			 * 请求失败后的处理
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network or HTTP errors report ONFAILURE and leave every stored result unchanged.
				if (mOnTestListening != null)
					mOnTestListening.TestListening(ONFAILURE);
			}
			
		});
	}
	/*
	 * 设置是否连接，或者连接是否成功
	 */
	public void setOnTestListening(OnCompleteListening e){
		// Replaces any earlier listener; only one receives reports.
		mOnTestListening = e;
	}
	/**
	 * Implemented empty; reports go to mOnTestListening, not to this object.
	 */
	@Override
	public void TestListening(int state) {
	
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public String getResultShowinfo_status() {
		return resultShowinfo_status;
	}
	public void setResultShowinfo_status(String resultShowinfo_status) {
		this.resultShowinfo_status = resultShowinfo_status;
	}
	public String getResultIs_seat_exist() {
		return resultIs_seat_exist;
	}
	public void setResultIs_seat_exist(String resultIs_seat_exist) {
		this.resultIs_seat_exist = resultIs_seat_exist;
	}
	public String getResultShowid() {
		return resultShowid;
	}
	public void setResultShowid(String resultShowid) {
		this.resultShowid = resultShowid;
	}
	public String getResultSeates() {
		return resultSeates;
	}
	public void setResultSeates(String resultSeates) {
		this.resultSeates = resultSeates;
	}

}
