package com.eldelor.access.wrapper.km;

import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.util.KACipherUtil;

import java.security.PublicKey;
import java.security.cert.Certificate;

import org.apache.log4j.Logger;

/**
 * session Key 생성 
 */
public class SessionKey {
    
    public static final String lhead = "[SessionKey] ";
        
    public static Logger log;
    static {
        log = Logger.getLogger(SessionKey.class);
    }

    /**
     * One instance per JVM. The constructor loads the server certificate once, and its public key
     * encrypts every later session key.
     */
    private static SessionKey instance = null;     // 인스턴스 객체
    
    private String sessionKey;                     // Base64 인코딩된 세션키
    private String encPubKey;

    private long createTime;                       // session 생성 시간
    private KeyInfo keyInfo;
    private Certificate certificate;
    private PublicKey pubKey;

    private SessionKey() {
        sessionKey     = null;
        encPubKey      = null;
        createTime     = 0L;
        keyInfo        = null;
        certificate    = null;
        pubKey         = null;
        
        certificate    = KACipherUtil.readServerCertificate(SSOConf.getInstance().certCertFile);
        pubKey         = certificate.getPublicKey();
    }

    /**
     * Session Key Instance를 리턴한다. 없으면 새롭게 생성한다.
     * 
     * @return Session key Instance
     */
    public synchronized static SessionKey getInstance() {
        if (instance == null) {
            instance  = new SessionKey();
        }
        return instance;
    }

    /**
     * Session Key Instance를 제거한다.
     * 
     */
    public void destory() {
        // Only the static reference is cleared; callers holding the old object keep using it, and
        // the next getInstance reads the certificate again.
        instance = null;
    }

    /**
     * Session Key를 새롭게 생성한다.
     * 
     */
    public void createSessionKey() {
        
        String encodedEncPubKey = null;
    
        keyInfo   = new KeyInfo();
        if (SSOConf.getInstance().isKeyFixed) {
            keyInfo.genKeyFix(SSOConf.getInstance().initValue);
        } else {
            keyInfo.genKey();
        }
        // The raw 32 key+IV bytes are RSA-encrypted with the server public key, so the server can
        // recover the same SEED key.
        byte[] encryptedPubKey = KACipherUtil.RSAEncryptWithPublicKey(KACipherUtil.doDecodeBase64(keyInfo.getB64KeyIV()), pubKey);
        encodedEncPubKey = KACipherUtil.doEncode(encryptedPubKey);
        
        // sessionKey, createTime and encPubKey are all taken from the same keyInfo, so together
        // they describe one key.
        this.setSessionKey(keyInfo.getB64KeyIV());
        this.setSessionCreateTime(keyInfo.getCreateTime());
        this.setEncryptedPubKey(encodedEncPubKey);
    }

    /**
     * Session key 유효시간이 만료되었는지 체크한다.
     * 
     */
    private void checkSessionKeyTime() {
        synchronized (this) {
            // sessionKeyExpireTime is compared in milliseconds. For example, a key created at
            // 1,000,000 with an expiry of 3,600,000 is renewed on the first call after 4,600,000.
            // A fresh instance has createTime 0, so its first getter call creates a key.
            if (getSessionCreateTime() + SSOConf.getInstance().sessionKeyExpireTime < System.currentTimeMillis()) {
                this.createSessionKey();
            }
        }
    }

    /**
     * KeyInfo Instance 리턴.
     * @return KeyInfo
     */
    public KeyInfo getKeyInfo() {
        checkSessionKeyTime();
        return keyInfo;
    }
    
    /**
     * session key
     *@return String base64로 인코딩한 session key
     */
    public String getSessionKey() {
        checkSessionKeyTime();
        // The concatenation yields the text "null" rather than a null reference.
        return sessionKey + "";
    }

    /**
     * session key를 설정한다.
     * 
     * @param sessionKey  base64로 인코딩한 session key
     */
    private void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * 세션키 생성 시간을 설정한다.
     */
    private void setSessionCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 세션키 생성 시간을 리턴한다.
     * @return long형의 세션키 생성 시간
     */
    public long getSessionCreateTime() {
        return createTime;
    }

    /**
     * 서버 공개키로 암호화한 세션키를 설정한다.
     *@param encPubKey 암호화한 세션키를 base64로 인코딩한 값.
     */
    public void setEncryptedPubKey(String encPubKey) {
        // This replaces only the encrypted form; sessionKey and keyInfo are left unchanged.
        this.encPubKey = encPubKey;
    }

    /**
     * 서버 공개키로 암호화한 세션키(base64 인코딩)를 리턴한다.
     * 
     */
    public String getPublicKeyEncrypt() {
        checkSessionKeyTime();
        return encPubKey;
    }
}
