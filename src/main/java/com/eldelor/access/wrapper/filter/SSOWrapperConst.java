package com.eldelor.access.wrapper.filter;

public class SSOWrapperConst {
	public static final String VERSION = "1.0.0.0";

	public static final String TOEKN_KEYNAME = "ssotoken";
	public static final String WRAPPER_READ_OPTION = "com.eldelor.access.wrapper";
	public static final String WRAPPER_FILTER_ON = "ELDELOR_SSO_WRAPPER_FILTER";

	public static final int PRODUCT_ALL = 0;
	public static final int PRODUCT_POLICYSERVER = 1;
	public static final int PRODUCT_MANAGER = 2;

	public static final String ALGO_PLAIN = "0";
	public static final String ALGO_SHA1 = "1";
	public static final String ALGO_HAS160 = "2";
	public static final String ALGO_MD5 = "3";
	public static final String ALGO_SHA256 = "4";
	public static final String ALGO_SHA384 = "5";
	public static final String ALGO_SHA512 = "6";

	public static final int FATAL = 1;
	public static final int ERROR = 2;
	public static final int WARN = 3;
	public static final int INFO = 4;
	public static final int DEBUG = 5;

	
	public static final String D_CONFDIR = "./conf";
	public static final String D_CONFFILENAME = "xtools.conf";
	public static final String D_LOG4JFILENAME = "lumenlog4j.conf";
	public static final String D_STARTLOGFILENAME = "startup.log";
		
	public static final int SUCCESS = 0;
	public static final int ERR_CONFIG = -100;  //Config file 에서 error발생, default 값
	public static final int ERR_CONFIG_IO = -101;  //Config file IO Exception
	public static final int ERR_CONFIG_NUMBERFORMAT = -102;  //Config file wrong number format Exception
	public static final int ERR_CONFIG_NOSUCH = -103;  //Config file not search Exception
	public static final int ERR_CONFIG_STARTUPLOG = -104;  //Startup log Exception
	public static final int ERR_CONFIG_STARTUPLOG_IO = -105;  //Startup log IO Exception
	public static final int ERR_CONFIG_LOG4J = ERR_CONFIG_IO;  //log4j 에서 error발생, default 값
	public static final int ERR_CONFIG_LOG4J_FILENOTFOUND = ERR_CONFIG_IO;  //log4j Config file not found
	public static final int ERR_CONFIG_LOG4J_IO = ERR_CONFIG_IO;  //log4j Config file IO Exception


	/**
	 * 파라메터에 해당하는 리턴값을 보여 준다.
	 *
	 * @param returnValue
	 * @return String
	 */
	public static synchronized String returnErrMsg(int returnValue) {
		String sRet = null;

		if (returnValue <= -1000) {
	  		sRet = "~~";
		} else {
	  		switch (returnValue) {
	  		case SUCCESS : //0 성공!!
				sRet = "SUCCESS!!!";
				break;
	  		case ERR_CONFIG : 
				sRet = "ERR_CONFIG Config file error";
				break;
	  		case ERR_CONFIG_IO : 
				sRet = "ERR_CONFIG_IO Config file IO Exception ";
				break;
	  		case ERR_CONFIG_NUMBERFORMAT : //int type으로 parsing시 format에러
				sRet = "ERR_CONFIG_NUMBERFORMAT Config file wrong format";
				break;
	  		case ERR_CONFIG_NOSUCH : // Config file not exists
				sRet = "ERR_CONFIG_NOSUCH Config file not search";
				break;
	  		case ERR_CONFIG_STARTUPLOG :
				sRet = "ERR_CONFIG_STARTUPLOG Startup log Exception";
				break;
	  		case ERR_CONFIG_STARTUPLOG_IO :
				sRet = "ERR_CONFIG_STARTUPLOG_IO Startup log IO Exception";
				break;

			default		:
				sRet = "UNKNOWN Internal Error or Unknown Error";
				break;
	     }
		}

		 return sRet;
	}


}
