/*
 * Declares the app's one custom permission name as a string constant.
 */
package cn.prilatix.mstapp;

public final class Manifest { 
	public static final class permission {
		public static final String JPUSH_MESSAGE = "cn.prilatix.mstapp.permission.JPUSH_MESSAGE";
	}
}
