/*
 * Integer codes the API uses to flag expired or invalid tokens.
 */
package cn.prilatix.mstapp.kit;

/**
 * @Description: API 错误码
 */
public class ErrorCode {

	public static final int EXPIRED_TOKEN = 10001; // Token 过期

	public static final int INVALID_TOKEN = 10002; // 无效的 Token码

}
