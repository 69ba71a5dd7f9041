package cn.prilatix.mstapp;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
