/*
 * Accepts a password only if it holds at least one ASCII letter, one digit and one symbol, and has
 * no word character repeated three times in a row. Otherwise it throws IllegalStateException with
 * a message taken from errMsg.
 */
package com.eldelor.access.util;

import java.util.regex.Pattern;

public class PasswordPolicy {
	private static final String chkEng	=	"[a-zA-Z]";
	private static final String chkNum	=	"[0-9]";	
	/**
	 * Symbols come from four ASCII ranges (: to @, ! to ., { to ~, ^ to `), so / [ \ ] and space
	 * do not count.
	 */
	private static final String chkSym	= "[:-@!-.{-~^-`]";

	/**
	 * The backreference matches a word character followed by two more copies of it, e.g. aaa or
	 * 111.
	 */
	private static final String chkRep	=	"(\\w)\\1\\1";
	
	private static final Pattern engPattern		=	Pattern.compile(chkEng);
	private static final Pattern numPattern		=	Pattern.compile(chkNum);
	private static final Pattern symPattern		=	Pattern.compile(chkSym);
	
	private static final Pattern repPattern		=	Pattern.compile(chkRep);
	
	public static String[]	invalidPw	=	{"123haenvi"};
	public static String[]	validPw =	{"531@esdnvi!rk"};
	
	public static final String[] errMsg = {
		"영문, 숫자, 특수문자가 포함되어야 됩니다.",
		"숫자와 특수문자가 포함되어야 됩니다.",
		"영문과 특수문자가 포함되어야  합니다.",
		"특수문자가 포함되어야 합니다.",
		"영문과 숫자가 포함되어야 합니다.",
		"숫자가 포함되어야 합니다.",
		"영문이 포함되어야 합니다.",
		"동일문자를 3회 이상 반복하여 사용할 수 없습니다.",
		"ID와 동일한 패스워드는 사용할 수 없습니다."
	};
	
	public static void main(String args[]){
		
		for(int i=0; i < invalidPw.length; i++){
									
		}
		
		for(int i=0; i < validPw.length; i++){
			System.out.println("validPw: " + checkPasword(validPw[i]));
		}
	}
	
	public static boolean checkPasword(String password){
		boolean result 		= false;
		// Bit flags: 1 for a letter, 2 for a digit, 4 for a symbol. A sum of 0-6 indexes errMsg;
		// for example, letters plus digits give 3, the symbol-missing message.
		int	chkFlag			= 0;
		String errmsg		= null;
		
		result 		= engPattern.matcher(password).find();
		if(result)	chkFlag += 1;
		result 		= numPattern.matcher(password).find();
		if(result)	chkFlag += 2;
		result 		= symPattern.matcher(password).find();
		if(result)	chkFlag += 4;
		
		// 영문, 숫자, 특수문자 중 하나라도 누락
		if(chkFlag != 7){
			errmsg = errMsg[chkFlag];
			throw new IllegalStateException(errmsg);
		}else{

			result	= ! repPattern.matcher(password).find();
			if(!result )
			{
				// chkFlag is 7 here, so errMsg[7], the repetition message, is chosen.
				errmsg = errMsg[chkFlag];
				throw new IllegalStateException(errmsg);	
			}
		}
		// Every failure throws, so this method never returns false.
		return result;
	}
}
