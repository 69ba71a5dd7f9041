/*
 * An exception for interface or network failures that can carry the server's error text and a code
 * alongside the usual message and cause.
 */
package cn.prilatix.mstapp.custom;

import android.text.TextUtils;

/**
 * @category 自定义类(接口或网络异常，携带给用户看的提示文字)
 */
public class CustormException extends Exception
{
	private int error_code;
	private String apiError; // 接口返回的错误说明

	public CustormException()
	{
		super();
	}

	public CustormException(String detail)
	{
		super(detail);
	}

	public CustormException(String detail, Throwable cause)
	{
		super(detail, cause);
	}

	public void setError_code(int error_code)
	{
		this.error_code = error_code;
	}

	public void setApiError(String apiError)
	{
		this.apiError = apiError;
	}

	/**
	 * The server's error text when one was set, otherwise the message; never null.
	 */
	public String getError()
	{
		// isEmpty treats null and "" alike, so an empty server text falls back to the message.
		if (!TextUtils.isEmpty(apiError))
		{
			return apiError;
		}
		return getMessage() == null ? "" : getMessage();
	}
}
