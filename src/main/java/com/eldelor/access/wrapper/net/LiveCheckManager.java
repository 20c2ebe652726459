/*
 * Runs one background thread that polls every configured SSO server and sets the isAlive flag on
 * each shared SSOServerInfo entry. getServer and getServerIP then pick the first live entry in
 * list order. Each probe is either an HTTP request to the server's live-check URL or a message on
 * a separate socket port, and it passes when the reply starts with "ok". A server is marked down
 * only after retryCount failures in a row and is marked up again after one success. The poll
 * pauses for detectInterval normally and for the shorter emergency interval when every server is
 * down. The configuration must be readable before init runs, because every timing and the server
 * list come from it.
 */
package com.eldelor.access.wrapper.net;

import com.eldelor.access.util.KAHttpConnection;
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.StreamCloser;
import com.eldelor.access.wrapper.api.SSOService;
import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.wrapper.sso.sso10.SSO10Conf;
import com.eldelor.access.wrapper.sso.sso10.SSOQueryInfo;
import com.eldelor.access.util.SSOServerInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * SSO 서버의 정상 가동 여부를 확인한다.
 * SSO Agent에서 개별적인 스레드로 보안서버의 가동 여부를 체크한다.
 * 
 */
public class LiveCheckManager extends Thread {
    
    private static LiveCheckManager instance = null;

    private static Logger log       = Logger.getLogger(LiveCheckManager.class);
    private static String lhead     = "";
    public  static int    DOWN      = 0;
    public  static int    ALIVE     = 1;

    /**
     * These defaults are in milliseconds. init replaces all four with configured values given in
     * seconds, multiplied by 1000.
     */
    private int connTimeout = 3000;           // SSO 서버와 연결을 위한 timeout 시간
    private int readTimeout = 5000;           // SSO 서버로부터의 응답을 대기하는 timeout 시간 
    private int detectInterval = 60000;       // SSO 서버의 정상가동 여부를 체크하는 간격 (milli secs)
    private int EMERGENCY_INTERVAL = 15000;   // 예외 상황시, 즉 SSO 서버가 다운된 상황시의 check 간격 (milli secs)
    /**
     * Number of failures in a row before a server is marked down. With 3, the first two failures
     * are only logged, the third sets isAlive false, and later failures push the count past 3 and
     * log nothing.
     */
    private int retryCount = 1;
    /**
     * The poll loop reads this flag on every pass, and shutdown sets it.
     */
    private boolean terminated = false;

    /**
     * This is the configuration's own list, so the isAlive changes made here can be seen by every
     * holder of those SSOServerInfo objects.
     */
    private ArrayList svrList = null;         // SSO 서버 리스트
    /**
     * Failure counts for the servers in svrList, indexed by position; init sizes it to the list.
     */
    private int[] livecheckFailCnt = new int[2];
    
    /**
     * When true, every probe uses the socket check. anotherPort is used for servers that report no
     * live-check port of their own (-1).
     */
    private boolean usingAnotherPort = false;
    private int anotherPort = -1;
    
    /**
     * instance 생성하고 생성된 instance를 리턴한다.
     */
    public static synchronized LiveCheckManager getInstance()
    {
        // The first call creates the thread and starts it through init; the preceding shutdown
        // waits about one second. An instance whose terminated flag is set is replaced by a new
        // thread, reloading the configuration.
        if (instance == null) {
            instance = new LiveCheckManager();
            // The log prefix is set only here, so messages logged before the first instance exists
            // have an empty prefix.
            lhead = "[LiveCheckManager] ";
            log.info(lhead + "livecheck manager.. start..");
            instance.shutdown();
            instance.init();
        }
        if (instance.terminated) {
            // The old thread leaves its loop only when its current wait ends. This shutdown just
            // sets the flag and pauses the calling thread for one second.
            instance.shutdown();
            instance = new LiveCheckManager();
            instance.init();
        }
        return instance;
    }
    
    private void init()
    {
        terminated = false;
        
        // If the configuration has not been loaded yet, it is read from the directory named by the
        // kaaccess.home system property before any value is copied.
        SSOConf conf = SSOConf.getInstance();
        if (conf != null) {
            if ( conf.initialize == false) {
                String confPath = System.getProperty("kaaccess.home" );
                StringBuffer errors = new StringBuffer();
                conf.readGeneralConfig(errors, confPath );
                log.info(lhead + "sso initialize from LiveCheckMananger...");
            }
        }
        
        // Configured values are seconds, for example detectInterval 60 becomes 60000 ms.
        detectInterval     = conf.detectInterval*1000;
        EMERGENCY_INTERVAL = conf.EMERGENCY_INTERVAL*1000;
        connTimeout        = conf.connTimeout*1000;
        readTimeout        = conf.readTimeout*1000;
        retryCount         = conf.retryCount;
        svrList            = conf.serverList;
        // One counter per server, at the same index as its svrList entry.
        livecheckFailCnt   = new int[svrList.size()];
        
        usingAnotherPort   = conf.liveCheckAnotherPort;
        anotherPort        = conf.serverLiveCheckPort;
        
        for (int i = 0; i < livecheckFailCnt.length; i++) {
            livecheckFailCnt[i] = 0;
        }
		// Both callers store the new object in the static field before calling init, so this
		// starts the current object's thread.
		instance.start();
    }
    
    public int getConnTimeout() {
        // Converts back to seconds, for example 3000 ms returns 3.
        return connTimeout/1000;
    }
    
    public int getDetectInterval() {
        return detectInterval/1000;
    }
    
    public int getRetryCount() {
        return retryCount;
    }

    private LiveCheckManager()
    {
    }
    
    /**
     * 사용 가능한 SSOServerInfo 리턴. (livecheck 데몬에서 SSO 서버의 정상작동 확인한 결과)
     * ALL DOWN case인 경우는 null 리턴.
     */
    public SSOServerInfo getServer()
    {
        int size = 0;
        size = svrList.size();
        SSOServerInfo svrInfo = null;
        // Scans in list order, so an earlier server wins when several are alive. Returns null when
        // the list is empty or no server is alive.
        for (int i=0; i < size; i++) {
            svrInfo = (SSOServerInfo)svrList.get(i);
            if (svrInfo.isAlive == true) {
                return svrInfo;
            }
        }
        return null;
    }
    
    public String getServerIP() {
        int size = 0;
        size = svrList.size();
        SSOServerInfo svrInfo = null;
        // Uses the same first-alive-in-order rule as getServer but returns only the host.
        for (int i=0; i < size; i++) {
            svrInfo = (SSOServerInfo)svrList.get(i);
            if (svrInfo.isAlive == true) {
                return svrInfo.ssoServerHost;
            }
        }
        
        return null;
    }
    
    /**
     * Scheduling Thread에서 sso 서버의 상태를 check혹은 memoryCheck..True..
     * 
     */
    public void run()
    {
        int size = 0;
        SSOServerInfo svrInfo = null;
        // With live checking turned off nothing is probed, and the first server is forced alive on
        // every interval, so the list must not be empty.
        if (SSOConf.getInstance().enableLiveCheck == true) {
            while (terminated == false) {
                try {
                    size = svrList.size();
                    for (int i = 0; i < size; i++) {
                        svrInfo = (SSOServerInfo)svrList.get(i);
                        if (liveCheck(svrInfo) == true) {
                            svrInfo.isAlive = true;
                            livecheckFailCnt[i] = 0;
                        }
                        else {
                            livecheckFailCnt[i]++;
                            // Because this is an equality test, isAlive is cleared and the
                            // messages are logged only on the exact failure that reaches
                            // retryCount.
                            if (livecheckFailCnt[i] == retryCount) {
                                svrInfo.isAlive = false;
                                if (log.isDebugEnabled()) {
                                    log.debug(lhead + livecheckFailCnt[i] +" times, check for sso server status fails for " + svrInfo.getLiveCheckURL());
                                    log.debug(lhead + "stop showing log for sso server status due to retry constraint [" + retryCount + "]");
                                }
                            }
                            else if (livecheckFailCnt[i] < retryCount) {
                                if (log.isDebugEnabled()) {
                                    log.debug(lhead + livecheckFailCnt[i] +" times, check for sso server status fails for " + svrInfo.getLiveCheckURL());
                                }
                            }
                        }
                    }
    
                }
                catch (Exception ex) {
                    log.error(lhead + ex.getMessage(),ex);
                }
                // With the defaults, an all-down state is probed every 15 s instead of every 60 s.
                if (isAllDown()) {
                    sleepThread(EMERGENCY_INTERVAL);
                }
                else {
                    sleepThread(detectInterval);
                }
            }
        }
        else {
            while (terminated == false) {
                svrInfo = (SSOServerInfo)svrList.get(0);
                svrInfo.isAlive = true;
                sleepThread(detectInterval);
            }
        }
    }

    /**
     * 모든보안서버가 down인 경우를 얻어낸다.
     * 
     */
    private boolean isAllDown()
    {
        // Also returns true for an empty list, which selects the emergency interval.
        int size = svrList.size();
        SSOServerInfo svrInfo = null;
        for (int i=0; i < size; i++) {
            svrInfo = (SSOServerInfo)svrList.get(i);
            if (svrInfo.isAlive == true) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * SSO 서버의 정상 가동 여부를 체크한다.
     * 
     * @param  svrInfo SSO 서버 정보
     * @return boolean SSO 서버의 정상가동 여부 (true : 정상 가동, false : 서버 이상)
     */
    public boolean liveCheck(SSOServerInfo svrInfo) throws SSOException
    {
        Runtime runtime =Runtime.getRuntime();
        // Memory is logged only for a server that is currently alive, so each live server logs
        // once per pass. Values are divided into KB, for example 1048576 bytes shows as 1024 kb.
        if (SSOConf.getInstance().memCheck == true) {
            if (svrInfo.isAlive == true) {
                long maxMemory       = runtime.maxMemory();
                long allocatedMemory = runtime.totalMemory();
                long freeMemory      = runtime.freeMemory();
                long usedMemory      = allocatedMemory - freeMemory;
                
                String logHead     = "[MEM_CHECK] ";
    
                log.info(logHead + "free memory: "       + freeMemory/1024      + " kb");
                log.info(logHead + "used memory: "       + usedMemory/1024     + " kb");
                log.info(logHead + "allocated memory: "  + allocatedMemory/1024 + " kb");
                log.info(logHead + "max memory: "        + maxMemory/1024       + " kb");
            }
        }
        
        if (usingAnotherPort) {
            return useSocketConnection(svrInfo);
        } else {
            return useHttpConnection(svrInfo);
        }
    }

    /**
     * SSO 서버의 정상 가동 여부를 확인한다.
     * Http 통신으로 SSO 서버의 Live Check URL에서 응답이 정상인지 확인한다.
     * 
     * @param  svrInfo SSO 서버 정보
     * @return boolean SSO 서버의 정상가동 여부 (true : 정상 가동, false : 서버 이상)
     */
    private boolean useHttpConnection(SSOServerInfo svrInfo)
    {
        KAHttpConnection connection = null;
        StringBuffer      sb = new StringBuffer();
        String resStr = "";
        try {
            // The scheme comes from the SSO10 configuration, and the live-check URL is appended
            // after it without a scheme of its own.
            if (SSO10Conf.getInstance().useSSL) {
                sb.append("https://");      
            }
            else {
                sb.append("http://");
            }
    
            sb.append(svrInfo.getLiveCheckURL());
            connection = new KAHttpConnection();
            
            // Any failure while adding the gid header is ignored, and the probe goes on without
            // the header.
            try {
                connection.addReqHeader("gid", SSOConf.getInstance().gid);
            }
            catch (Exception e) {
            }
            
            connection.connect(sb.toString());
            resStr = connection.recvHTTPData();
            // Replies are logged only while the server is marked alive, which keeps a down
            // server's repeated probes out of the debug log.
            if (log.isDebugEnabled() && svrInfo.isAlive == true) {
                log.debug(lhead + "liveCheck result: <" + resStr + "> " + svrInfo.toString());
            }
            
            // An empty reply fails. Otherwise the reply must begin with lowercase "ok".
            if (KAUtil.isEmptyStr(resStr)) return false;
            return resStr.startsWith("ok");
        }
        catch (SSOException e) {
            log.error(lhead + "live check http_error:: " + e.getErrorMessage(), e);
            return false;
        }
        finally {
            if (connection != null) {
                connection.disConnect();
            }
            connection = null;
        }
    }
    
    /**
     * SSO 서버의 정상 가동 여부를 확인한다.
     * 별도의 live check 포트로 소켓 통신하여 SSO 서버의 응답이 정상("ok")인지 확인한다.
     * 
     * @param  svrInfo SSO 서버 정보
     * @return boolean SSO 서버의 정상가동 여부 (true : 정상 가동, false : 서버 이상)
     */
    private boolean useSocketConnection(SSOServerInfo svrInfo) {
        Socket socket = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;
        int port = -1;
        String reqMsg = "livecheck";
        
        try {
            socket = new Socket();
            // The server's own live-check port takes priority, and the shared anotherPort is used
            // only when the server reports -1.
            if (svrInfo.getLiveCheckPort() != -1) {
                port = svrInfo.getLiveCheckPort();
            } else {
                port = anotherPort;
            }
            
            InetSocketAddress inet = new InetSocketAddress(svrInfo.getLiveCheckIP(), port);
            // connTimeout limits the connection attempt, and readTimeout limits each later read.
            socket.connect(inet, connTimeout);
            socket.setSoTimeout(readTimeout);
            bos = new BufferedOutputStream(socket.getOutputStream());
            
            SSOConf conf = SSOConf.getInstance();
            // The request grows with options, for example "livecheck$getTime$gid=abc" when both
            // flags are on.
            if (conf.isGetServerTime) {
                reqMsg += "$getTime";
            }
            if (conf.isSendAgentId) {
                reqMsg += "$gid=" + conf.gid;
            }
            byte[] reqBytes = reqMsg.getBytes();
            bos.write(reqBytes, 0, reqBytes.length);
            bos.flush();
            
            int bufferSize = 1024;
            int read = -1;
            byte[] readBytes = new byte[bufferSize];
            bis = new BufferedInputStream(socket.getInputStream());
            baos = new ByteArrayOutputStream();
            // Reads until the server closes the connection. If it never closes, a read times out,
            // the catch below runs, and the probe fails.
            while ((read = bis.read(readBytes)) != -1) {
                baos.write(readBytes, 0, read);
            }
            
            byte[] result = baos.toByteArray();
            String resStr = new String(result);
            
            if (conf.isGetServerTime) {
                // The reply is split on "$" and the second token is taken as the server time, so
                // "ok$12345" stores 12345 together with the local receipt time. A second token
                // that is not a number throws, which makes the probe fail even though the reply
                // began with "ok".
                StringTokenizer st = new StringTokenizer(resStr, "$");
                List resStrList = new ArrayList();
                long serverTime = 0;
                while (st.hasMoreTokens()) {
                    resStrList.add(st.nextToken());
                }
                if (resStrList.size() > 1) {
                    serverTime = Long.parseLong((String)resStrList.get(1));
                    SSOQueryInfo.setServerTime(serverTime);
                    SSOQueryInfo.setRecievedTime(System.currentTimeMillis());
                    SSOService.setServerTime(serverTime);
                    SSOService.setRecievedTime(System.currentTimeMillis());
                }
            }
            
            if (log.isDebugEnabled() && svrInfo.isAlive == true) {
                log.debug(lhead + "live check socket: " + svrInfo.getLiveCheckIP() + ":" + port + " <" + resStr + ">");
            }
            // The prefix test runs on the whole reply, including any time suffix.
            return resStr.startsWith("ok");
        } catch (Exception e) {
            log.error(lhead + "live check socket: " + svrInfo.getLiveCheckIP() + ":" + port + " <" + e.getMessage() + ">", e);
            return false;
        }
        finally {
            // Streams and the socket are closed on every path, and errors while closing are
            // ignored.
            StreamCloser.closeOutputStream(bos);
            StreamCloser.closeOutputStream(baos);
            StreamCloser.closeInputStream(bis);
            
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                // nothing to do
            }
            bos    = null;
            bis    = null;
            socket = null;
        }
    }
    
    /**
     * 보안서버의 정상여부를 확인하는 thread 를 sleep 시킨다.
     * 
     * @param  timeInterval SSO 서버의 정상가동 여부를 체크하는 간격
     */
    private void sleepThread(long timeInterval)
    {
        try {
            // Waits on this object's monitor. It returns when the timeout ends or the thread is
            // woken or interrupted, and an interrupt is printed and treated as the end of the
            // wait.
            synchronized (this) {
                wait(timeInterval);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void shutdown()
    {
        // Sets the flag on the object held in the static field, which is not always this object.
        instance.terminated = true;
        try {
            // Clears the calling thread's interrupt status, not the poll thread's. The one-second
            // pause then runs in the calling thread.
            Thread.interrupted();
            sleepThread(1000);
        }
        catch (Exception e) {
            // nothing to do
        }
    }

    public void destoryInstnace()
    {
        // Clearing the static reference makes the next getInstance build and start a fresh thread,
        // while the old one exits once its current wait ends.
        instance.shutdown();
        instance = null;
    }
}
