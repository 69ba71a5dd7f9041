/*
 * Produces a numeric time-based code. The Base64 shared key is decoded and used to HMAC-SHA1-sign
 * ten bytes: six zero bytes, then the big-endian time step. Six characters of the signature at a
 * derived offset are packed into an int, reduced modulo 10 to the code length and left-padded with
 * zeros. The time step comes from Tool.getIntentDates when non-zero, else the device clock.
 * Settings sit in static fields, so the instance setters change them for every caller.
 */
package cn.prilatix.mstapp.kit;

import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/*
 * 生成动态密码
 */
public class ToTpEncryption {
	//动态码每一次更新的时间单位，即更新周期，单位秒
	private static int _keyregeneration = 1;
	/**
	 * Number of digits in the code: the packed value is taken modulo 10^length and padded to this
	 * width.
	 */
	private static int _otplength = 6;
	private static int _sysbits = 32;
    /*
     * 计算当前时间（即四个字节的整数）
     */
    public static int getTimestamp(){
    	long intentTime = Tool.getIntentDates();
    	if (intentTime == 0) {
    		int bT = (int) (Math.floor(System.currentTimeMillis()/1000 / _keyregeneration));
    		return bT;
		}
    	int bT = (int) (Math.floor(intentTime/1000 / _keyregeneration));
    	return bT;
    }
    /*
     *设置每一次更新的时间单位，即更新周期。
     */
    public void setKeyRegeneration(int i)
    {
        // Instance method, but the field is static, so the new period applies to every caller.
        _keyregeneration = i;
    }
    /*
     * 设置系统寄存器的位数。
     */
    public void setSysBits(int i)
    {
        // Any value except 64 resets to 32.
        if (i != 64)
            _sysbits = 32;
        else
            _sysbits = i;
    }
    /*
     *设置动态码的长度。
     */
    public void setOtplength(int i) {
        _otplength = i;
    }
    /*
     *函数的功能就是返回表示一个四字节整型逆向的字节数组
     */
    public static byte[] toLH(int n) {
        // Little-endian: 0x01020304 gives {04, 03, 02, 01}.
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0x000000FF);
        b[1] = (byte) ((n >> 8) & 0x000000FF);
        b[2] = (byte) ((n >> 16) & 0x000000FF);
        b[3] = (byte) ((n >> 24) & 0x000000FF);
        return b;
    }
    
    /*
     * 利用long 动态码得到的结果byte值为主机序，而Java使用的是网络字节序，因此要转换字节序。
     * 正向输出byte字节数组
     */
    public static byte[] toHH(long n) {
    	// Big-endian over the low 32 bits of n: 0x01020304 gives {01, 02, 03, 04}, the order
    	// appended to the message in totpEncode.
    	byte[]b=new byte[4];
        b[3]=(byte) (n & 0xFF);
        b[2]=(byte) (n >> 8 & 0xFF);
        b[1]=(byte) (n >> 16 & 0xFF);
        b[0]=(byte) (n >> 24 & 0xFF);
        return b;

    }

    /*
     * 动态密码生成，其中参数secret为基于base64编码的共享密钥串
     */
    public static String totpEncode(String secret){
    	StringBuffer tmp=new StringBuffer();
    	//利用上面基于base64编码的共享密钥串解码生成原始的密钥串
    	byte[] b = Tool.decoderBase64(secret);
    	// The decoded key goes through a String in the platform charset and back to bytes in
    	// getSignature, so the HMAC key equals the decoded bytes only when they form valid text in
    	// that charset.
    	String kString= new String(b);
    	tmp.append(kString); // k是原始的密钥串
    	int response=0;
        int bT = getTimestamp();//通过计算获取动态因子
        byte[] bc = new byte[6];
//-------------计算哈希值----------------
        byte[] bt = toHH(bT);
        byte[] dataByte =new byte[bc.length+bt.length];
        System.arraycopy(bc, 0, dataByte, 0, bc.length);
        System.arraycopy(bt, 0, dataByte, bc.length, bt.length);
        String  hash=getSignature(dataByte, tmp.toString());
//------------------------------
        int offset = (Integer.valueOf(hash.charAt(19)) & 0xd);
    	getBits();
        if (_sysbits == 32)
        {
        	// Each char comes from a sign-extended byte, so & 0xff restores the byte and & 0x7f
        	// also clears its top bit. The six values are shifted by 24, 20, 16, 12, 8 and 4 and
        	// ORed, so neighbours overlap; the total is at most 0x7FFFFFF0, never negative, and
        	// modulo 10^6 leaves 0 to 999999.
        	response = (int)((((Integer.valueOf(hash.charAt(offset + 0)) & 0x7f) << 24) | ((Integer.valueOf(hash.charAt(offset + 1)) & 0xff) << 20) | ((Integer.valueOf(hash.charAt(offset + 2)) & 0xff) << 16) | ((Integer.valueOf(hash.charAt(offset + 3)) & 0xff) << 12) | ((Integer.valueOf(hash.charAt(offset + 4)) & 0xff) << 8) | ((Integer.valueOf(hash.charAt(offset + 5)) & 0xff) << 4)) %Math.pow(10, _otplength));
        }else if (_sysbits == 64)
        	response = (int)((((Integer.valueOf(hash.charAt(offset + 0)) & 0x7f) << 48) | ((Integer.valueOf(hash.charAt(offset + 1)) & 0xff) << 40) | ((Integer.valueOf(hash.charAt(offset + 2)) & 0xff) << 32) | ((Integer.valueOf(hash.charAt(offset + 3)) & 0xff) << 24) | ((Integer.valueOf(hash.charAt(offset + 4)) & 0xff) << 16) | ((Integer.valueOf(hash.charAt(offset + 5)) & 0xff) << 8)) %Math.pow(10, _otplength));
            //无法实现对64位数据的支持，故返回错误信息，实现对32/64位系统的支持要进行更加底层的运算，故需改进
        else
        	Log.e("tag", "Do not support the environment in addition to the 32 or 64 bit!");
        String resultStr=String.valueOf(response);
        // Pads with leading zeros, e.g. 4231 with length 6 gives "004231".
        return addZeroForNum(resultStr, _otplength, 1);

        }
    
    
    static Long getBits(){
        return (long) Long.toBinaryString(-1L).length();
    }
    /*
     * 本程序的作用是将数据统一成数据长度为若干位的数据，前面用“0”来补缺。
     * strLength为设定数据长度，typeNum为选择开头结尾或前面
     */
    public static String addZeroForNum(String str, int strLength, int typeNum) 
    {
        // typeNum 2 appends zeros at the end and any other value prepends them; a string already
        // at or above strLength is returned unchanged.
        int strLen = str.length();
        if (strLen < strLength) 
        {
            while (strLen < strLength)
            {
                StringBuffer sb = new StringBuffer();
                if(typeNum==2){
                sb.append(str).append("0");
            }
                else{
                	 sb.append("0").append(str);
                }
                str = sb.toString();
                strLen = str.length();
            }
        }
        return str;
    } 
    

    /*
     * 利用hmac算法生成签名字符串 overload
     */
    public String getSignature(String data,String key) throws Exception
    {
        byte[] keyBytes = key.getBytes();        
        SecretKey secretKey = new SecretKeySpec(keyBytes, HMAC_SHA1);
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(secretKey);   
        byte[] rawHmac = mac.doFinal(data.getBytes());        
        return byte2hex(rawHmac);
    }
    /*
     * 利用hmac算法生成签名字符串 overload
     */
	private static final String HMAC_SHA1 = "HmacSHA1";    
	/**
	 * HMAC-SHA1 over data, keyed with key.getBytes() in the platform charset; the raw MAC bytes go
	 * to byte2hex.
	 */
	public static String getSignature(byte[] data, String key) {
        byte[] keyBytes = key.getBytes();
        SecretKey secretKey = new SecretKeySpec(keyBytes, HMAC_SHA1);
        Mac mac = null;
		try {
			mac = Mac.getInstance(HMAC_SHA1);
			mac.init(secretKey);
		} catch (Exception e) {
			e.printStackTrace();
		}   
        byte[] rawHmac = mac.doFinal(data);        
        return byte2hex(rawHmac);
    }
	/*
	 * 将字节数组逐字节转换成字符并拼接成字符串
	 */
	private static String byte2hex(byte[] bytes) {
	  	  String result = "";
	  	  String ctmp;
	  	  for ( byte i : bytes )
	  	  {
				ctmp = "";
				ctmp += (char) i;
				result += ctmp;
		  }

	      StringBuffer sb = null;
	      StringBuffer stroo = new StringBuffer("0000000");
	      String stmp="";
	      for (int n = 0; n < bytes.length; n++)
	      {
	    	  sb = new StringBuffer();
	          stmp = Integer.toBinaryString(bytes[n] & 0xff);
	          if(stmp.length() < 8)
	          {
	        	  int count = 8 - stmp.length();	        	  
	        	  sb.append(stroo.substring(0, count)).append(stmp);
	          }     
	      }
		  return result;
	  }
	public static void main(String[] args) {  
		// Prints one code for a fixed key and the current time.
		System.out.println(totpEncode("YjhlN2FlMTI1MTBiZGZiMTgxMmU0NjNhN2YwODYxMjJjZjM3ZTRmNw=="));
	} 
}
