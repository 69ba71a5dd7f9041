/*
 * Saves a single ticket in the "ticketsinfo" preferences file, one string key per bean field, so
 * each save replaces the previous ticket. getTicketsInfoBean rebuilds a new bean from those keys
 * and deleteTicketsInfoBean blanks them; the key names differ from the field names and must stay
 * identical across all three methods.
 */
package cn.prilatix.mstapp.kit;

import android.content.Context;
import android.content.SharedPreferences;

import cn.prilatix.mstapp.custom.MyApplication;

public class TicketsInfoSP {

	/**
	 * 添加或更新票务信息
	 * 
	 * @param ticketsInfoBean
	 */
	public static void addOrUpdateTicketsInfo(TicketsInfoBean ticketsInfoBean) {
		// All eight keys go into one editor with a single commit; a null getter value removes that
		// key, which then reads back as "".
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("ticketsinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ticketName", ticketsInfoBean.getTicketsName());
		editor.putString("ticketsStartTime", ticketsInfoBean.getTicketsStartTime());
		editor.putString("ticketsNickName", ticketsInfoBean.getTicketsNickName());
		editor.putString("ticketsSeats", ticketsInfoBean.getTicketsSeats());
		editor.putString("is_seat_exist", ticketsInfoBean.getIsSeatExist());
		editor.putString("showinfo_status", ticketsInfoBean.getIsShowInfoStatus());
		editor.putString("showid", ticketsInfoBean.getShowId());
		editor.putString("seats", ticketsInfoBean.getSeats());
		editor.commit();
	}

	/**
	 * 获取票务信息
	 * 
	 * @return TicketsInfoBean
	 */
	public static TicketsInfoBean getTicketsInfoBean() {
		// Returns a new bean on each call; keys never saved read as "", so no field is null.
		TicketsInfoBean ticketsInfoBean = new TicketsInfoBean();
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("ticketsinfo",
				Context.MODE_PRIVATE);
		ticketsInfoBean.setTicketsName(sp.getString("ticketName", ""));
		ticketsInfoBean.setTicketsNickName(sp.getString("ticketsNickName", ""));
		ticketsInfoBean.setTicketsSeats(sp.getString("ticketsSeats", ""));
		ticketsInfoBean.setTicketsStartTime(sp.getString("ticketsStartTime", ""));
		ticketsInfoBean.setIsSeatExist(sp.getString("is_seat_exist", ""));
		ticketsInfoBean.setIsShowInfoStatus(sp.getString("showinfo_status", ""));
		ticketsInfoBean.setShowId(sp.getString("showid", ""));
		ticketsInfoBean.setSeats(sp.getString("seats", ""));
		return ticketsInfoBean;
	}

	/**
	 * 清空票务信息
	 */
	public static void deleteTicketsInfoBean() {
		// Stores "" in every key rather than removing them, which reads back the same as a file
		// never written.
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("ticketsinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ticketName", "");
		editor.putString("ticketsNickName", "");
		editor.putString("ticketsSeats", "");
		editor.putString("ticketsStartTime", "");
		editor.putString("is_seat_exist", "");
		editor.putString("showinfo_status", "");
		editor.putString("showid", "");
		editor.putString("seats", "");
		editor.commit();

	}
}
