/*
 * A command-line tool that prints the key KeyEDTool.key_encrypt produces from a password, a system
 * info name and one device info value, with KeyEDTool's tracing sent to standard output.
 */
package com.eldelor.access.security;

import com.eldelor.access.util.KeyEDTool;

import eldelor.jce.util.JCEUtil;

public class EncryptPrivResource {
	
	static String lhead = "[EncryptPrivResource] ";
	
  	public static void main(String[] args) throws Exception  {
  		// At least password, system info and device info are required; a fourth argument is
  		// optional.
  		if (args.length < 3)
         {
  			System.out.println("usage, java MakeKeyTest passwd systemInfo deviceInfo EldeLorCryptoPath");
  			System.out.println("  using systemInfo set: win_1, x86_linux_1, hpux_1, win_vol, x86_linux_uname, x86_linux_hostid");
  			System.exit(0);
         }
  		EncryptPrivResource test = new EncryptPrivResource();
         test.makeKey(args);
  	}


	public void makeKey(String[] args) throws Exception	{
		String usingJCEPath = null;
		
		// A fourth argument is taken as the path from which the crypto provider is initialized;
		// otherwise the default initialization is used.
		if(args.length == 4) {
			usingJCEPath = args[3];
		}
        if (usingJCEPath == null)
        {
        	JCEUtil.initProvider();
        }
        else
        {
        	JCEUtil.initProvider(usingJCEPath);
        }
        // Tracing is switched on before key_encrypt so its trace output is printed.
        KeyEDTool.traced=true;
        KeyEDTool.out=System.out;
		
		log("SystemInfo : " + args[1]);
		log("DeviceInfo : " + args[2]);
		log("enckey: " + KeyEDTool.key_encrypt(args[1], new String[]{args[2]}, args[0])) ;
	}
	
	public void log(String message) {
		System.out.println(lhead + message) ;
	}
}
