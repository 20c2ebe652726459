/*
 * Runs a threaded load test where thNum threads share this one LoadTest, and so one StressTest,
 * each calling test1 loopCount times, so 10 × 10 = 100 requests feed the same counters.
 */
package com.eldelor.access.test;

public class LoadTest implements Runnable {
	int loopCount = 10;			// PARAMS. LoadTest Count

	static int 			thNum 			= 10;		// 최대 유저수

	private StressTest test = null;

	public void run(){
		for(int i=0;i<loopCount;i++){
			test.test1();
		}
	}
	
	public LoadTest(){
		test = new StressTest();
	}
	public void endTest(){
		test.traceData();
	}

	public static void main(String args[]) throws Exception {
		ThreadGroup tg = new ThreadGroup("LOAD-TEST");
		LoadTest loadtest = new LoadTest();
		long start = System.currentTimeMillis();	
		for (int i = 0; i < thNum; i ++)
		  new Thread(tg,loadtest).start();
		// Spins until no thread in the group is active, so the elapsed time and the counters cover
		// every request.
		while (tg.activeCount() != 0) {	  
		}
		
		long end = System.currentTimeMillis();
		System.out.println(end - start);
		loadtest.endTest();
	}
}
