/*
 * Sends POST requests to stresstest.url, or the default agent URL, and tallies the results. test1
 * counts a success when a response line holds the return marker, and a failure when it doesn't or
 * when anything throws. Every call increments TOT_COUNT. One instance may be shared by many
 * threads, so the counters are changed under synchronized(this). traceData prints the three
 * counters.
 */
package com.eldelor.access.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class StressTest{
	String urlStr = System.getProperty("stresstest.url", "http://agent.example:28080/index.jsp");
	
	public int TOT_COUNT = 0;
	public int SUC_COUNT = 0;
	public int FAI_COUNT = 0;

	public int ITER_CNT = 0;

	public boolean trace = true;

	public String lhead = "";

	public StressTest(){
		lhead = "[StressTest."+this.hashCode()+"] ";
	}

	public void test1(){
		
		BufferedReader in = null;
		HttpURLConnection connection = null;
		PrintWriter pw = null;
		
		// The body is empty, so println sends only a line separator.
		String	parameters  = "";
		
		try{
			URL url = new URL( urlStr );
			connection = (HttpURLConnection) url.openConnection();
			
			connection.setDoOutput( true );
			connection.setDoInput ( true );
			connection.setRequestMethod( "POST" );
			connection.setUseCaches( false );
			connection.setRequestProperty( "Content-type", "application/x-www-form-urlencoded; charset=utf-8" );
			connection.setRequestProperty( "Connection", "Close" );
			
			// The timing covers writing the body and reading the response up to the marker.
			long start = System.currentTimeMillis();
			pw = new PrintWriter( connection.getOutputStream() );
			pw.println( parameters );
			pw.flush();
			
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			if(isOk(in)) synchronized(this){ SUC_COUNT ++; }
			else synchronized(this){ FAI_COUNT ++; }
			long end = System.currentTimeMillis();
			// Reached only when no exception occurred, so ITER_CNT numbers the completed round
			// trips.
			trace(lhead+"["+(ITER_CNT++)+"], " +(end-start));
		}catch(Exception e){
			// Any failure, including a refused connection, counts here; the finally still adds to
			// TOT_COUNT, so single-threaded TOT equals SUC plus FAI.
			synchronized(this){ FAI_COUNT ++; }
		}finally{
			releaseConnection(connection, in, pw );
			synchronized(this){ TOT_COUNT ++; }
		}
	}

	public static void main(String args[]) throws Exception{
		StressTest test = new StressTest();
		for(int i=0;i<1;i++){
			test.test1();
		}
		test.traceData();
	}

	public void traceData(){
		trace("TOTCnt = "+TOT_COUNT);
		trace("SUCCnt = "+SUC_COUNT);
		trace("FAICnt = "+FAI_COUNT);
	}

	public void trace(String msg){
		// The flag also silences traceData, since it prints through here.
		if(trace)System.out.println(msg);
	}

	/**
	 * Each resource gets its own try, so a failing close doesn't stop the others.
	 */
	public void releaseConnection(HttpURLConnection connection, BufferedReader in, PrintWriter pw ){
		try{
			if(connection != null)connection.disconnect();
			connection = null;
		}catch(Exception e){}
		
		try{	
			if(in != null)in.close();
			in = null;
		}catch(Exception e){}
		
		try{
			if(pw != null)pw.close();
			pw = null;
		}catch(Exception e){}
	}

	public boolean isOk(BufferedReader in){
		try{
			String line = null;
			boolean found = false;
			while((line = in.readLine()) != null){
				// The check is > 0, not >= 0: a line starting "pmi-sso-return=" gives index 0 and
				// is not counted, while "<a pmi-sso-return" gives 3 and is.
				if(line.indexOf("pmi-sso-return") > 0){
					found = true;
					break;
				}
			}
			return found;
		}catch(Exception e){
			return false;
		}

	}

}
