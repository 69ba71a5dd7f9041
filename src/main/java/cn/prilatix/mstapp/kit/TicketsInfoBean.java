/*
 * Holds one ticket's details as eight string fields with plain getters and setters; TicketsInfoSP
 * copies each field to and from preferences.
 */
package cn.prilatix.mstapp.kit;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketsInfoBean implements Parcelable{
    
	private  String ticketsName;
	private  String  ticketsStartTime;
	private  String  ticketsNickName;
	private  String  ticketsSeats;
	private  String isSeatExist;// 是否有座位信息
	private  String isShowInfoStatus;
	private  String showId;
	/**
	 * Kept apart from ticketsSeats; the two are stored under the separate keys "seats" and
	 * "ticketsSeats".
	 */
	private  String seats;
	
	
	
	public String getShowId() {
		return showId;
	}
	public String getSeats() {
		return seats;
	}
	public void setSeats(String seats) {
		this.seats = seats;
	}
	public void setShowId(String showId) {
		this.showId = showId;
	}
	public String getIsShowInfoStatus() {
		return isShowInfoStatus;
	}
	public void setIsShowInfoStatus(String isShowInfoStatus) {
		this.isShowInfoStatus = isShowInfoStatus;
	}
	public String getIsSeatExist() {
		return isSeatExist;
	}
	public void setIsSeatExist(String isSeatExist) {
		this.isSeatExist = isSeatExist;
	}
	/**
	 * Zero means the parcel content has no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes no fields, so none of these values go into the Parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	public String getTicketsName() {
		return ticketsName;
	}
	public void setTicketsName(String ticketsName) {
		this.ticketsName = ticketsName;
	}
	public String getTicketsStartTime() {
		return ticketsStartTime;
	}
	public void setTicketsStartTime(String ticketsStartTime) {
		this.ticketsStartTime = ticketsStartTime;
	}
	public String getTicketsNickName() {
		return ticketsNickName;
	}
	public void setTicketsNickName(String ticketsNickName) {
		this.ticketsNickName = ticketsNickName;
	}
	public String getTicketsSeats() {
		return ticketsSeats;
	}
	public void setTicketsSeats(String ticketsSeats) {
		this.ticketsSeats = ticketsSeats;
	}
}
