package com.eldelor.access.sso.conf;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.sso.SSOConf;
import com.eldelor.access.sso.SSOConstant;
import com.eldelor.access.sso.acl.ACLMatchResult;
import com.eldelor.access.sso.acl.ACLNode;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.KAStringTokenizer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class SSOConfManager {

	private static Logger log = Logger.getLogger(SSOConfManager.class);	
	private static final String _lhead = "[SSOConfManager] ";		//로그 해드
	private ArrayList aclList = null;							//와일드 카드를 포함한 ACL 직렬정보 객체 리스트 
	private HashMap aclMap = null;										//와일드 카드를 포함하지 않은 ACL 직렬정보를 포함한 맵객체
	private static SSOConfManager instance  = null;			//자기 자신의 클래스에 대한 객체
	private static SSOConfWatchDog  watchDog = null;		//설정 파일 변경 감시 스레드

	/**
	 * 자기 자신의 클래스에 대한 인스턴스를 반환
	 * @return SSOConfManager sso conf 파일 정보 관리 객체
	*/
	public static synchronized SSOConfManager getInstance()throws SSOException
	{
		if(instance == null)
		{
			instance = new SSOConfManager();
			instance.init();
			
			//Configure 가 변경 되었는지 확인하는 Watch Dog 생성.
			watchDog = new SSOConfWatchDog();
			instance.startWatchDog();
		};//if
		
		return instance;
	};//getInstance() end

	/**
	 * SSOConfManager의 reinitialize작업
	 *  ACLConfFile의 변경시 자동으로 객체의 리소스를 갱신하기 위한 메소드
	 */
	public static synchronized void acl_reInitialize()throws SSOException
	{
		SSOConfManager reloaded = new SSOConfManager();
		reloaded.init();
		instance = reloaded;
	};

	/**
	 * Config파일이 refresh하는 기능을 하는 Watch Dog thread를 실행 함.
	*/
	private void startWatchDog(){
		//configure refresh time interval 설정.
		watchDog.setTimeInterval(SSOConf.getInstance().WatchDogInterval*1000); 
		watchDog.start();
	};//short end

	/**
	 * configure refresh를 확인하는 WatchDog Thread를 stop함. 
	 * 
	 */
	public void stopWatchDog()
	{
		if(log.isDebugEnabled()) log.debug(_lhead+"stop configure watch dog...");
		watchDog.quit();
		watchDog = null;
		instance = null;		
	};//short end

	/**
	 * 초기화 작업, ACL 설정 파일을 읽어 들이고 ACLNode 객체화 함.
	 */
	private void init()throws SSOException
	{
		//버퍼리더 및 gc처리
		BufferedReader br = null;
		
		try
		{
			String line = null;
			String[] tokens = null;
			ACLNode aclNode = null;			

			String aclPath = SSOConf.getInstance().aclFile;

			//ACL list아이템 초기화
			if(aclList != null) aclList.clear();
			else aclList = new ArrayList();

			//ACL Map 초기화
			if(aclMap != null) aclMap.clear();
			else aclMap = new HashMap();
			
			if(log.isDebugEnabled()) log.debug(_lhead+"aclPath: "+ aclPath);


			//ACL 설정 정보중 exact 하지 않은 URL은 aclList에 추가.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(aclPath)));
			while( (line = br.readLine()) != null)
			{
				line = line.trim();
				if(line.equals("") || line.startsWith("#")) continue;
				//line의 끝에 ";"를 추가 하여 배열 오류를 방지.
				tokens = KAStringTokenizer.getTokens(line+";", ";");
				if(tokens == null || tokens.length <= 0) continue;
				//aclNode객체 생성
				aclNode = new ACLNode(tokens[0].trim(), tokens[1].trim());
				if(tokens.length > 2){
					for(int i = 2 ; i < tokens.length; i++){
						if(!tokens[i].trim().equals(""))
							aclNode.setQueryString(tokens[i].trim());
					}//for
				}
				//와일드 카드를 포함하고 있는지 검사.
				if(aclNode.getPattern() == SSOConstant.SUBTREE_RES_PATTERN || aclNode.getPattern() == SSOConstant.ONELEVEL_RES_PATTERN)
				{
					aclList.add(aclNode); //와일드 카드 포함 일 경우.
					if(log.isDebugEnabled()) log.debug(_lhead+"add aclList: "+ tokens[0].trim());
				}
				else{
					aclMap.put(aclNode.getUrl(), aclNode);  //와일드 카드 포함 아닌경우.
					if(log.isDebugEnabled()) log.debug(_lhead+"add aclMap: "+ tokens[0].trim());
				}
			};//while end

		}//try end
		catch(java.lang.Exception ex)
		{
			throw new SSOException(ex.toString());
		}
		finally
		{
			try
			{				
				if(br != null) br.close();
			}catch(java.lang.Exception ex){}
		};
		if(log.isDebugEnabled()) log.debug(_lhead+"ACL: "+ this.toString());
	};//init() end

	/**
	* Access Control List 설정정보와 요청 URL을 비교하여 처리 결과 값을 반환함.
	* <p>
	* @param 클라이언트의 접근 요청 사용자(SSORequestCtx)
	* @param 매칭 로그: clientIP(String)
	* @return 매칭 결과 값을 반환 ACLMatchResult
	*/
	public ACLMatchResult match(SSORequestCtx request, String userSessionInfo)
	{
		String lhead = "[SSOConfManager."+userSessionInfo+"] ";
		ACLNode node = null;
		int retCode = 0;
		String reqURL = normalizePath(request.getRequestURI());
		String tempURL = "";
		String query = null;		
		int authnCode = request.getAuthnCode(request.getAuthnMethod());

		//요청 URL이 맵에 없으면 첫 번째 Query 파라미터를 붙인 URL로 다시 검색.
		query = request.getQueryString();
		node = (ACLNode)aclMap.get(reqURL);
		if(node == null)
		{
			if(query != null && !query.equals(""))
			{
				String[] tokens = KAStringTokenizer.getTokens(query + "&", "&");
				if(tokens != null)
				{
					tempURL = reqURL + "?"+tokens[0];
					node = (ACLNode)aclMap.get(tempURL);
					reqURL = tempURL.toString();
				}
			}
		}
		if(node != null){
			if(log.isDebugEnabled())
				log.debug(lhead + "node Found : "+reqURL+" , "+ node.getAuthnCode());
			
			retCode = node.match(reqURL, authnCode);
			if(retCode == ACLMatchResult.URL_MATCH)
			{
				if(log.isDebugEnabled())
					log.debug(lhead + "MATCH => {" + reqURL + "," + request.getAuthnMethod() + "} vs " + node.getUrl() + "," + request.getAuthnName(node.getAuthnCode()));
				return new ACLMatchResult(ACLMatchResult.URL_MATCH);
			}
			else if(retCode == ACLMatchResult.URL_MATCH_REQ_AUTHN) 
			{
				if(node.isUseQueryString() && query != null && !query.equals("")){
					String[] tokens = KAStringTokenizer.getTokens(query + "&", "&");
					for(int i = 0; i < tokens.length; i++)
					{
						if(node.contains(tokens[i]))
						{
							if(log.isDebugEnabled())
								log.debug(lhead + "MATCH REQ AUTHN => {" + reqURL + "," + request.getAuthnMethod() + "} vs " + node.getUrl() + "," + request.getAuthnName(node.getAuthnCode()));
							return new ACLMatchResult(ACLMatchResult.URL_MATCH_REQ_AUTHN, request.getAuthnName(node.getAuthnCode()));
						}
					}					
				}
				else if(!node.isUseQueryString()){
					if(log.isDebugEnabled())
						log.debug(lhead + "MATCH REQ AUTHN => {" + reqURL + "," + request.getAuthnMethod() + "} vs " + node.getUrl() + "," + request.getAuthnName(node.getAuthnCode()));
					return new ACLMatchResult(ACLMatchResult.URL_MATCH_REQ_AUTHN, request.getAuthnName(node.getAuthnCode()));					
				}
			}			
		}
	
		//와일드 카드를 포함한 ACL 목록과 비교.
		for(int i = 0; i < aclList.size(); i++)
		{

			node = (ACLNode)aclList.get(i);
			
			retCode = node.match(reqURL, authnCode);
			if(retCode == ACLMatchResult.URL_MATCH)
			{
				if(log.isDebugEnabled())log.debug(lhead+"MATCH => {"+reqURL+","+request.getAuthnMethod()+"}"+" vs "+node.getUrl()+","+request.getAuthnName(node.getAuthnCode()));
				return new ACLMatchResult(ACLMatchResult.URL_MATCH);
			}
			else if(retCode == ACLMatchResult.URL_MATCH_REQ_AUTHN)
			{
				if(log.isDebugEnabled()) log.debug(lhead+"MATCH REQ AUTHN => {"+reqURL+","+request.getAuthnMethod()+"}"+" vs "+node.getUrl()+","+request.getAuthnName(node.getAuthnCode()));
				return new ACLMatchResult(ACLMatchResult.URL_MATCH_REQ_AUTHN, request.getAuthnName(node.getAuthnCode()));
			}
		};//for end
		if(log.isDebugEnabled())log.debug(lhead+"ByPassUri => {"+reqURL+","+request.getAuthnMethod()+"}");
		return new ACLMatchResult(ACLMatchResult.URL_NOT_MATCH);
	};//match() end
	
	/**
	 * Acess Control List 설정정보와 요청 URL을 비교하여 처리 결과 값을 반환함.
	 * <p>
	 * @param request 클라이언트의 접근 요청
	 * @return 매칭 결과 값
	 */
	public ACLMatchResult match(SSORequestCtx request)
	{
		return match(request, "");
	};//match() end

	/**
	 * 요청 URI 경로를 정규화 (unreserved 문자 디코딩, ;파라미터 제거, 중복 "/" 및 "."/".." 세그먼트 처리)
	 */
	private static String normalizePath(String uri)
	{
		if(uri == null || !uri.startsWith("/")) return uri;
		StringBuffer dec = new StringBuffer();
		for(int i = 0; i < uri.length(); i++)
		{
			char c = uri.charAt(i);
			if(c == '%' && i + 2 < uri.length())
			{
				int hi = Character.digit(uri.charAt(i+1), 16);
				int lo = Character.digit(uri.charAt(i+2), 16);
				if(hi >= 0 && lo >= 0)
				{
					char d = (char)(hi * 16 + lo);
					if((d >= 'a' && d <= 'z') || (d >= 'A' && d <= 'Z') || (d >= '0' && d <= '9')
							|| d == '-' || d == '.' || d == '_' || d == '~')
					{
						dec.append(d);
						i += 2;
						continue;
					}
				}
			}
			dec.append(c);
		}
		String[] parts = dec.toString().split("/", -1);
		ArrayList segs = new ArrayList();
		String last = "";
		for(int i = 0; i < parts.length; i++)
		{
			String part = parts[i];
			int semi = part.indexOf(';');
			if(semi >= 0) part = part.substring(0, semi);
			last = part;
			if(part.equals("") || part.equals(".")) continue;
			if(part.equals(".."))
			{
				if(!segs.isEmpty()) segs.remove(segs.size() - 1);
				continue;
			}
			segs.add(part);
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < segs.size(); i++)
		{
			sb.append("/").append((String)segs.get(i));
		}
		if(segs.isEmpty() || last.equals("") || last.equals(".") || last.equals("..")) sb.append("/");
		return sb.toString();
	}

	/**
	 * ArrayList내용을 로깅하기 위해 toString오버라이딩
	*/
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("{");
		for(int i = 0; i < aclList.size(); i++)
		{
			sb.append(((ACLNode)aclList.get(i)).toString());
		}//for end
		sb.append("}");
		
		return sb.toString();
	};//end
	
};//SSOConfManager
