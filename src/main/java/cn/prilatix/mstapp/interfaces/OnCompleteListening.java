/*
 * Callback contract: implementers receive an integer index through TestListening.
 */
package cn.prilatix.mstapp.interfaces;

public interface OnCompleteListening {
	 //定义回调方法  
    public void TestListening(int index);  
}
