/*
 * Serializable holder for one push notification: a numeric id, the message text, one extra
 * key/value pair, a status and the time it was added, each with a plain getter and setter.
 */
package cn.prilatix.mstapp.custom;

import java.io.Serializable;

public class PushHanderNewsBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int Id;
	private String Message;
	private String AdditionalKey;
	private String AdditionalValue;
	private String Status;
	private String AddTime;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getAdditionalKey() {
		return AdditionalKey;
	}

	public void setAdditionalKey(String additionalKey) {
		AdditionalKey = additionalKey;
	}

	public String getAdditionalValue() {
		return AdditionalValue;
	}

	public void setAdditionalValue(String additionalValue) {
		AdditionalValue = additionalValue;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
}
