/*
 * Request kinds for executeNormalTask; only Post and Get trigger a request.
 */
package cn.prilatix.mstapp.kit;

public enum HttpMethod {
	
    /**
     * 方法  POST
     */
    Post,
    
    /**
     * GET 方法
     */
    Get,
    /**
     * GET方法 照片
     */
    Get_PICTURE_FILE
    
}
