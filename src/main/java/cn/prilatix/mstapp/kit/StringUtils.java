/*
 * String helpers: Chinese-character checks and replacement over the basic CJK ideograph range,
 * digits-only checks, a null-or-"null" test, and a short list of recent names. StringCut fills the
 * shared static array from a comma string. DisposeName reverses that list, finds or adds a name,
 * and returns a comma string with that name first through ReorderT or ReorderF. So StringCut must
 * run first for stored names to count. setUserNameList and delUserName write comma-joined names to
 * the "usernamelist" preferences under the key "username".
 */
package cn.prilatix.mstapp.kit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.prilatix.mstapp.custom.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class StringUtils {

	/**
	 * 邮箱正则
	 */
	private final static Pattern EMAILER = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	// Shared, mutable list behind StringCut and DisposeName; it is public and static, so every
	// caller reads and changes the same names, and DisposeName replaces it with a new reversed
	// list on each call.
	public static ArrayList<String> array = new ArrayList<String>();
	public static int WW=0;

    
	/**
	 * 判断字符串是否有中文
	 * 
	 */
	public static boolean hasChinese(String str) {
		// Tests one character at a time against the CJK range and stops at the first hit; an empty
		// string gives false and a null string throws.
		boolean yes = false;
		for (int i = 0; i < str.length(); i++) {
			if (str.substring(i, i + 1).matches("[\\u4e00-\\u9fa5]+")) {
				yes = true;
				break;
			} else {
				yes = false;
			}
		}
		return yes;
	}

	
	/**
	 * 判断字符串是否只由数字组成
	 */
	public static boolean isNumber(String str) {
        // The * quantifier with matches() accepts the empty string, so "" returns true; a sign,
        // space or decimal point gives false.
        Pattern pattern = Pattern.compile("[0-9]*"); //正则表达式
        Matcher match = pattern.matcher(str); //执行正则表达式
        return match.matches();
	}

	/**
	 * 判断字符串是否为空或者NULL
	 * 
	 * @param str
	 *            原始字符串
	 * @return boolean
	 */
	public static boolean isEmptyNull(String str) {
		// True for null, "" and the four-letter text "null"; TextUtils.isEmpty runs first, so
		// equals is never called on null.
		return TextUtils.isEmpty(str) || str.equals("null");
	}

	
    /** 
     * 动态处理字符串
     * 
     *
     */ 
    public static String DisposeName(String name){
    	// By stays true until name is found, and begin then holds its index. Example: array [a,b]
    	// and name c reverses to [b,a], appends c and returns "c,b,a"; with name a it finds a at
    	// index 1 in [b,a] and returns "a,b". The list keeps the reversed order, not the returned
    	// one, and the next call reverses it again.
    	boolean By = true;
        int begin=0;
        int end=0;
        ArrayList<String> list=new ArrayList<String>();
        for (int i = array.size()-1; i >= 0; i--) {
        	list.add(array.get(i));
		}
        array=list;
		if (array.size() > 0) {
			for (String strarray : array) {
				if (strarray.equals(name)) {
					By = false;
					begin = end;
					break;
				} else {
					end++;
				}
			}
		}
		if (By == true) {
            // At five names the last slot is overwritten instead of appending, so the list never
            // grows past five.
            if (array.size() < 5) {
            	array.add(name);
            	end=array.size()-1;
			}else {
            	array.set(array.size() - 1, name);
            	end=array.size()-1;
			}
			begin=end;
		}

        
		 String backarry = "";
		 if (array.size() > 0) {
			if (By == true) {
				backarry=ReorderT(begin,end,array);
		     }else {
		    	backarry=ReorderF(begin,end,array);
		    	
		     }
		}
		 
		return backarry;
	}

    
    
    
    
    /** 
     * 数组重新排序
     * 
     * @return
     */ 
    private static String ReorderT(int begin,int end,ArrayList<String> array) {
    	 // Walks the list circularly from begin, wrapping to 0 at the end, until it reaches end;
    	 // callers pass begin equal to end, so the do-while emits every element once, starting at
    	 // begin, and the last comma is cut off.
    	 String strarry = "";
    	do {
			strarry=strarry+array.get(begin)+",";
			begin++;
			if (begin == array.size()) {
				begin=0;
			}
		} while (begin!=end);
    	return strarry.substring(0, strarry.length()-1);

	}
    
    
    /** 
     * 数组重新排序
     * 
     * @return
     */ 
    private static String ReorderF(int begin,int end,ArrayList<String> array) {
    	 // Emits the element at begin, then every other element in list order, skipping index end;
    	 // callers pass begin equal to end, so the found name is not repeated. Example: [x,y,z]
    	 // with begin 2 gives "z,x,y".
    	 String strarry = "";
    	 strarry=strarry+array.get(begin++)+",";
    	int begin2 = 0;
    	do {
    		if(begin2 == end)begin2++;
    		if(begin2<array.size()){
    			strarry=strarry+array.get(begin2)+",";
    		}
    		begin2++;
		} while (begin2<array.size());
    	return strarry.substring(0, strarry.length()-1);

	}
    
    /** 
     * 数组进行切割
     * 
     *
     */ 
    public static void StringCut(String val){
    	// Appends each comma-separated piece without clearing the list; empty pieces are kept, so
    	// "a,,b" adds a, "" and b, and a trailing comma adds a final "". An empty input adds
    	// nothing and a string with no comma is added whole.
    	if(!val.equals("")){
			  int begin=0;
	     while (true) {  
	    	 int after = val.indexOf(",", begin);//查找','逗号的位置并从指定的位置开始查找  
			  if (after!=-1) {  
				  String string = val.substring(begin, after);  
				  array.add(string);
				  begin = after + 1;  
			  }else if(after==-1&&begin==0) {  
				  String string = val.substring(0, val.length());  
				  array.add(string); 
				  break;  
			  }else if(after==-1&&begin!=0){
				  String string = val.substring(begin, val.length()); 
				  array.add(string);break;
			  }
			} 	
		}
    }
    
    
	 // Same digits-only test as isNumber, including true for "".
	 public static boolean isNumeric(String str) 
	 {
		 //Pattern.compile("[0-9]*");可简化为Pattern.compile("\\d*");其中\\d为数字的意思
		 Pattern pattern = Pattern.compile("[0-9]*"); 
		 return  pattern.matcher(str).matches();  
		     
	}
	 
		/** 
		 * sharedPreferences存储用户用过的用户名
		 * 
		 */ 
		public static void setUserNameList(String nameStr){
			// Drops empty entries and any copy of nameStr, removes one entry from the end when
			// five or more remain, then puts nameStr first. Example: stored "a,b,c,d,e" with name
			// f becomes "f,a,b,c,d"; with name c it becomes "c,a,b,d,e".
			SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("usernamelist",
					Context.MODE_PRIVATE);
			// This local list shadows the static field, so the shared list is untouched.
			ArrayList<String> array = new ArrayList<String>();
			String strs = "";
			String stro = sp.getString("username", "");
			 String[] str = stro.split(",");
			  for (int i = 0; i < str.length; i++) {
				if (!str[i].equals("") && !nameStr.equals(str[i])) {
					array.add(str[i]);
				}
			 }
			  if (array.size() >= 5) {
				array.remove(array.size() - 1);
			  }
					array.add(0, nameStr);
			  for (int i = 0; i < array.size(); i++) {
					if (i == array.size() - 1) {
						strs = strs + array.get(i);
					} else {
						strs = strs + array.get(i) + ",";
					}
				}
		       SharedPreferences.Editor editor = sp.edit();
		       editor.putString("username", strs);
		       editor.commit();
		}
		
		/** 
		 * 用给定列表重新保存用户名
		 * 
		 */ 
		public static void delUserName(List<String> list){
			// Overwrites the stored names with list joined by commas in its given order; an empty
			// list stores "", which setUserNameList later reads as no names.
			String strs = "";
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					strs = strs + list.get(i);
				} else {
					strs = strs + list.get(i) + ",";
				}
			}
			SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("usernamelist",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("username", strs);
			editor.commit();
		}
		
		 /**
         * 替换汉字
         * 
         * @param readReplace
         * @return
         */
        public static String replaceZH(String readReplace,String afterReplace) {
            // The first successful find leads to replaceAll, which swaps every CJK character at
            // once: "ab中c" with "*" gives "ab*c"; text with none comes back unchanged.
            String regEx = "[\\u4e00-\\u9fa5]";
            String returnResult = readReplace;
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(readReplace);
          
            while (m.find()) {
                returnResult = m.replaceAll(afterReplace);
            }
            return returnResult;
        }
        
        /**
         * 判断是否存在汉字
         * 
         * @param readReplace
         * @return
         */
        public static boolean isZh(String readReplace) {
        	// Same range as hasChinese, but one find() over the whole string instead of a
        	// per-character loop.
        	boolean isZH = false;
            String regEx = "[\\u4e00-\\u9fa5]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(readReplace);
            
            if (m.find()) {
            	isZH = true;
            }
            return isZH;
        }
}
