/*
 * Small string helpers: blank checks, formatting an int as dash-separated hex groups or as a
 * dotted IPv4 address, and matching mobile numbers against a fixed prefix pattern.
 */
package com.syrovia.sdk.util;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTools{
	
    /**
     * Compiled once and reused; it matches exactly 11 digits, a three-digit prefix from the listed
     * ranges followed by eight more.
     */
    private static Pattern phonePattern = Pattern.compile("^(13[0-9]|14[5|7]|15[0|1|2|3|5|6|7|8|9]|18[0|1|2|3|5|6|7|8|9])\\d{8}$");
    
	public static boolean isEmpty(String str){
		
		return str == null || "".equals(str.trim()) || (Pattern.compile("^\\s+$").matcher(str).find());
		
	}
	
	public static boolean isNotEmpty(String str){
		
		return ! StringTools.isEmpty(str);
		
	}
	
	public static String getHexBlocks(int ipInt) {
        
        String str = "";
        String hexStr = Integer.toHexString(ipInt);
        
        // Left-pads to 8 hex digits; toHexString of a negative int already has 8, so the pad is
        // then empty.
        char[] chars = new char[8 - hexStr.length()];
        Arrays.fill(chars, '0');
        hexStr = new String(chars) + hexStr;
        
        int count = 0;
        // Walks right to left and puts a dash before every fourth digit: for 255 the padded
        // "000000ff" becomes "-0000-00ff", and the leading dash is then stripped to give
        // "0000-00ff".
        for(int i = hexStr.length() - 1; i >= 0; i--){
            
            count ++;
            str = hexStr.substring(i, i+1) + str;
            if(count == 4){
                str= "-" + str;
                count = 0;
            }
        }
        
        if(str.startsWith("-")){
        	str = str.substring(1,str.length());
        }
        
        return str;
	} 
	
	public static String int2IpAddress(int ipInt) {
        
        return (ipInt >> 24 & 0xff) + "."+(ipInt >> 16 & 0xff)+"."+(ipInt >> 8 & 0xff)+"."+
         (ipInt & 0xff);
	} 
	  
    public static boolean validatePhone(String phone){
    	
        if(isEmpty(phone)){
            return false;
        }else{
            Matcher matcher = phonePattern.matcher(phone);
            return matcher.find();
        } 
    }
	  
}
