/*
 * Fetches suggestion strings for a search box from a URL and shows them in
 * MainActivity.searchText. getInfo issues an asynchronous GET. onSuccess decodes the body as a
 * JSON array of strings and passes the list to onGET, which installs a new MyAdapter or clears the
 * adapter. It relies on the static MainActivity.context and MainActivity.searchText, which must be
 * set before a response arrives. Failures, bad encodings and parse errors leave the current list
 * unchanged.
 */
package cn.prilatix.mstapp.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.kit.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 监听EditText的txt值变化
 * 
 *
 */
public class EditTextChangeListener {

	/**
	 * 获取EditText txt值的改变
	 * 
	 * @param urlString
	 */

	public void getInfo(String urlString) {
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {

			// 请求失败时执行
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

			}

			// 请求成功时执行
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				try {
					ArrayList<String> listext = new ArrayList<String>();

					String jsonData = new String(responseBody, "UTF-8");
					// Only the exact text "[]" clears the list. A body such as "[ ]" is parsed,
					// produces an empty list and installs an empty adapter instead.
					if (!jsonData.equals("[]")) {

						JSONArray jsonArray = new JSONArray(jsonData);
						for (int i = 0; i < jsonArray.length(); i++) {
							// Elements are added in array order, so the row order matches the
							// server's.
							listext.add(jsonArray.getString(i));
						}
						
						onGET(listext);// 直接使用adapter

					} else {
						onGET(null);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void onGET(ArrayList<String> listext) {
		if (listext != null) {
			MyAdapter myAdapter = new MyAdapter(listext,MainActivity.context,R.layout.changadapter);
			MainActivity.searchText.setAdapter(myAdapter);
			// Only lists longer than 10 set the height to 800 pixels. Nothing here sets it back
			// for shorter lists later.
			if(listext.size()>10){
			ViewGroup.LayoutParams params = MainActivity. searchText.getLayoutParams();
			params.height = 800;
			MainActivity.searchText.setLayoutParams(params);
			
			}

		} else {
			MainActivity.searchText.setAdapter(null);
		}

	}

	/**
	 * Backs the suggestion list. getView inflates a fresh row for each call and writes the item
	 * into the Ctext view.
	 */
	public class MyAdapter extends BaseAdapter {

		private ArrayList<String> listext;
		private int layout;
		private Context context;

		public MyAdapter(ArrayList<String> listext, Context context, int layout) {
			this.layout = layout;
			this.listext = listext;
			this.context = context;
		}

		// 数据总数
		@Override
		public int getCount() {
			return listext.size();
		}

		// 数据
		@Override
		public Object getItem(int position) {
			return listext.get(position);
		}

		// ID
		@Override
		public long getItemId(int position) {
			// The id is simply the position, so ids are not stable across different adapters.
			return position;
		}

		// 构建view
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(layout, null);
			TextView text = (TextView) view.findViewById(R.id.Ctext);
			// The "" + prefix turns a null element into the text "null" instead of throwing.
			text.setText("" + listext.get(position));
			return view;

		}

	}

}
