package cn.prilatix.mstapp.custom;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder of an id and a list of seat strings. The setter stores the given list
 * itself, so the caller's later changes show through the getter.
 */
public class HomeInfoListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int Id;
	private ArrayList<String> seatInfoNumber;
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}

	public ArrayList<String> getSeatInfoNumber() {
		return seatInfoNumber;
	}
	public void setSeatInfoNumber(ArrayList<String> seatNumber) {
		this.seatInfoNumber = seatNumber;
	}
}
