/*
 * Holds one SEED session key as 32 bytes, the first 16 the secret key and the last 16 the IV, kept
 * both as Base64 text and as a ready cipher object, along with the time it was set. The key can be
 * random (genKey), taken from a configured string (genKeyFix), or given as key and IV bytes or as
 * Base64 text (the setKey overloads). The two getters make a random key on first use if none has
 * been set. The texts "none" and "null" act as markers for no key, and isValid reports them.
 */
package com.eldelor.access.wrapper.km;

import com.eldelor.access.wrapper.sso.SSOConstant;
import com.eldelor.access.util.KACipherUtil;

import org.apache.log4j.Logger;

public class KeyInfo {

    private String              b64KeyIV    =   null;
    private KACipherUtil        cipherUtil  =   null;
    private long                createTime  =   0;

    private static final Logger log = Logger.getLogger(KeyInfo.class);
    private static final String lhead = "[KeyInfo] ";

    /**
     * 암호화에 사용할 SessionKey를 생성한다.
     * SEED 암호키 : SECRET KEY + IV
     */
    void genKey()
    {
        try {
            byte[] key = new byte[16];
            byte[] iv  = new byte[16];
            
            // Splits the 32 random bytes so that bytes 0–15 become the key and bytes 16–31 the IV,
            // the same layout that setKey(String) expects when it decodes this Base64 text.
            byte[] key_iv = KACipherUtil.genRandomKey(32);
            System.arraycopy(key_iv, 0, key, 0,  16);
            System.arraycopy(key_iv, 16, iv, 0, 16);
            
            b64KeyIV     = KACipherUtil.doEncode(key_iv);
            createTime   = System.currentTimeMillis();
            cipherUtil   = new KACipherUtil("SEED", key, iv);
            
            if (log.isDebugEnabled()) {
                log.debug(lhead + "make session Key...");
            }
        }
        catch (NullPointerException e) {
            log.error(lhead + SSOConstant.FAILED_MAKE_AGENT_SESSION_KEY ,e);
        }
    }
    
    /**
     * SessionKey를 고정해서 사용한다. 별도의 키 길이 검사를 하지 않음.   
     * @param initValue
     */
    void genKeyFix(String initValue)
    {
        try {
            byte[] key = new byte[16];
            byte[] iv  = new byte[16];
            
            // The appended suffix lengthens the string so that a short initValue still has 32
            // bytes to copy. Only the first 32 bytes of the combined string are used, so initValue
            // "abc" gives "abc" followed by the suffix's first 29 bytes.
            initValue += "FIXED_KEY_SALT_PLACEHOLDER_FIXED_KEY_SALT_PLACEHOLDER";
            byte[] key_iv = new byte[32];
            System.arraycopy(initValue.getBytes(), 0, key_iv, 0, 32);
            System.arraycopy(key_iv, 0, key, 0,  16);
            System.arraycopy(key_iv, 16, iv, 0, 16);
            
            b64KeyIV     = KACipherUtil.doEncode(key_iv);
            createTime   = System.currentTimeMillis();
            cipherUtil   = new KACipherUtil("SEED", key, iv);
            
            if (log.isDebugEnabled()) {
                log.debug(lhead + "make fixed session Key...");
            }
        }
        catch (Exception e) {
            log.error(lhead + SSOConstant.FAILED_MAKE_AGENT_SESSION_KEY, e);
        }
    }
    
    /**
     * 보안서버로부터 수신한 세션키(SecretKey + IV)를 설정한다.
     */
    public void setKey(String alg, byte[] key, byte[] iv) {
        // key and iv must each hold at least 16 bytes, and only the first 16 of each are used. The
        // cipher is always built as SEED.
        byte[] key_iv = new byte[32];
        System.arraycopy(key, 0, key_iv, 0, 16);
        System.arraycopy(iv,  0, key_iv, 16, 16);
        
        b64KeyIV     = KACipherUtil.doEncode(key_iv);
        createTime   = System.currentTimeMillis();
        cipherUtil   = new KACipherUtil("SEED", key, iv);
        
    }
    
    public void setKey(String szKey) {
        byte[] key_iv = new byte[32];
        byte[] key = new byte[16];
        byte[] iv  = new byte[16];

        key_iv = KACipherUtil.doDecodeBase64(szKey);
        b64KeyIV     = szKey;
        // The marker text is stored before this return but no cipher is built, so isValid then
        // reports false and cipherUtil keeps its previous value.
        if (szKey.equalsIgnoreCase("none") || szKey.equalsIgnoreCase("null")) {
            return;
        }
        // The decoded value must be at least 32 bytes long, or arraycopy throws.
        System.arraycopy(key_iv, 0, key, 0, 16);
        System.arraycopy(key_iv, 16, iv, 0, 16);
        
        createTime   = System.currentTimeMillis();
        cipherUtil   = new KACipherUtil("SEED", key, iv);
    }
    
    /**
     * Key Info가 처음 생성된 시간.
     * @see SessionKey
     * @return long KeyInfo 가 생성된 시간
     */
    public long getCreateTime() {
        return createTime;
    }
    
    /**
     * session key 
     * @see SessionKey
     * @return Session Key ( Base64로 인코딩한 값)
     */
    public String getB64KeyIV() {
        // The first read with nothing set makes a random key. genKey sets both the text and the
        // cipher, so the two getters stay in step.
        if (b64KeyIV == null) this.genKey();
        return b64KeyIV;
    }

    public KACipherUtil getCipherUtil() {
        // After setKey("none") or setKey("null") the text is set but the cipher is not, so this
        // call makes a random key and overwrites the marker.
        if (cipherUtil == null) this.genKey();
        return cipherUtil;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Output has the form {base64KeyIV,createTime}.
        sb.append("{");
        sb.append(b64KeyIV + ",");
        sb.append(createTime);
        sb.append("}");
        
        return sb.toString();
    }
    
    public boolean isValid() {
        // The marker check ignores case, so "NONE" also counts as no key.
        if (b64KeyIV.equalsIgnoreCase("none") || b64KeyIV.equalsIgnoreCase("null"))
            return false;
        return true;
    }
}
