/*
 * Checks a parameter map for keys whose value is null or an empty string and reports them in one
 * message, and makes sure a token string ends with a dollar sign, logging any change at debug
 * level.
 */
package com.eldelor.access.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 파라미터 유효성 검증.
 * 
 * */

public class ParameterValidator {

	private static final Logger log = Logger.getLogger(ParameterValidator.class);
	private static String lhead = "[ParameterValidator] ";
	
	/**
	 * 입력 파라미터 값이 존재하는지 확인.
	 * 값이 없을 경우에 부족한 값들을 반환.
	 * 
	 * */
	public static String validateInput(HashMap inputs)
	{
		Set missingInputs = new HashSet();
		
		Iterator keySet = inputs.keySet().iterator();
		
		while(keySet.hasNext())
		{
			String key = (String)keySet.next();
			Object value = inputs.get(key);
			// Only a null value or an empty String counts as missing, so a value of whitespace or
			// a non-String object counts as present.
			if(value == null || "".equals(value))
			{
				missingInputs.add(key);
			}
		}
		
		// Null means nothing is missing, which also covers an empty map.
		if(missingInputs.isEmpty()) return null;
		
		StringBuffer sb = new StringBuffer("Missing inputs: ");
		Iterator missingKeySet = missingInputs.iterator();
		while(missingKeySet.hasNext())
		{
			sb.append(missingKeySet.next()).append(" ");
		}
		
		// Trim drops the final space; key order follows the HashSet, not the input, so missing a
		// and b may give "Missing inputs: b a".
		return sb.toString().trim();
	}
	
	/**
	 * 토큰 값 마지막에 $ 있는지 확인.
	 **/
	public static String validateExtraTokenFormat(String avps)
	{
		if(avps.endsWith("$"))
		{
			return avps;
		}
		if(log.isDebugEnabled())
		{
			log.debug(lhead+"input avps:"+avps+" changed to "+avps+"$");
		}
		// For example, "x" becomes "x$" while "x$" is returned unchanged.
		return avps+"$";
	}
}
