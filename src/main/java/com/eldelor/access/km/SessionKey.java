package com.eldelor.access.km;

import com.eldelor.access.sso.SSOConf;
import com.eldelor.access.util.KACipherUtil;

import java.security.PublicKey;
import java.security.cert.Certificate;

import org.apache.log4j.Logger;

public class SessionKey {
	public static final String lhead = "[SessionKey] ";
	public static Logger log = Logger.getLogger(SessionKey.class);

	private static SessionKey instance = null;
	private String sessionKey = null;
	private String encPubKey = null;
	private long createTime = 0;
	private KeyInfo keyInfo = null;
	
	private Certificate certificate = null;
	private PublicKey pubKey = null;		

	/**
	 * 생성자
	 */
	public SessionKey( ) {
		// cert file로부터 인증서를 읽어 공개키를 메모리로 로딩함.
		certificate = KACipherUtil.readServerCertificate(SSOConf.getInstance().certCertFile);
		pubKey = certificate.getPublicKey( );
	}

	/**
	 * 인스턴스 반환
	 * 
	 * @return 자신의 인스턴스
	 */
	public static synchronized SessionKey getInstance( ) {

		if(instance == null) 
			instance = new SessionKey( );
		return instance;
	}

	/**
	 * 소멸자, 소멸시 인스턴스 해당 변수를 Null로 설정
	 */
	public void destory( ) {
		instance = null;
	}

	/*
	 * Key를 생성하여 내부 변수에 저장함.
	 */
	public void createSessionKey( ) {
		
		String encodedEncPubKey = null;
		keyInfo = new KeyInfo( );

		// 설정에 따라 key, iv 변경해야하는 부분 
		if(SSOConf.getInstance().key_fix) // key_iv 고정, 특정값 가지고 있도록 한다.
			keyInfo.genKeyFix(SSOConf.getInstance().initValue);
		else
			keyInfo.genKey( );
		
		// --------------------------------------------
		// 공개키로 key와 iv 데이터를 암호화함.
		// --------------------------------------------
		byte[] encryptedPubKey = KACipherUtil.RSAEncryptWithPublicKey(KACipherUtil.doDecodeBase64(keyInfo.getB64KeyIV()), pubKey );
		encodedEncPubKey = KACipherUtil.doEncode( encryptedPubKey );
		
		
		// ----------------------------
		//  SessionKey에 변수값을 설정함.
		// ----------------------------
		setSessionKey(keyInfo.getB64KeyIV());
		setSessionCreateTime(keyInfo.getCreateTime());
		setEncryptedPubKey( encodedEncPubKey );
	}
	
	public KeyInfo getKeyInfo(){
		return keyInfo;
	}

	/**
	 * Session 키를 반환
	 * 
	 * @return 세션 키
	 */
	public String getSessionKey( ) { 
		return sessionKey;
	}
	
	/**
	 * Session 키를 설정
	 * 
	 * @param sessionKey 세션 키
	 */
	public void setSessionKey( String sessionKey ) {
		this.sessionKey = sessionKey;
	}
	
	/**
	 * 세션 키의 생성 시간 설정
	 * 
	 * @param createTime 생성 시간
	 */
	public void setSessionCreateTime( long createTime ) {
		this.createTime = createTime;
	}
	
	/**
	 * 세션 키의 생성 시간 반환
	 * 
	 * @return 세션 키의 생성 시간
	 */
	public long getSessionCreateTime( ) {
		return createTime;
	}
	
	/**
	 * 암호화된 공개키 정보를 설정
	 * 
	 * @param encPubKey 암호화된 공개키 정보
	 */
	public void setEncryptedPubKey( String encPubKey ) {
		this.encPubKey = encPubKey;
	}
	
	/**
	 * 암호화된 공개키 정보를 반환
	 * 
	 * @return 암호화된 공개키 정보
	 */
	public String getPublicKeyEncrypt( ) {
		return encPubKey;
	}
}
