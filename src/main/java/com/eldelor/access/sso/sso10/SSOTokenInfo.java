package com.eldelor.access.sso.sso10;

import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.SSOLogger;

public class SSOTokenInfo {
    private String clientIP = "";
    private String timeStamp = "";
    private String mid = "";
    private String gid = "";
    private String dn = null;
    private String uid = "";
    private String cn = "";
    private String ssn = "";
    private String comp_id = "";
    private String authenMethod = "";
    private String biz_id = "";
    private String privilege = "";
    private String type = "";
    private String hmac = "";
    private String ext_id = "";
    private String email = "";
    private String myHand = "";
    private String userType = "";

    private String stu_prof = "";
    private String hakj_jaej = "";

    private String certdn = "";

    private String errorMessage = "";
    private int errorCode = 0;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    
    public void parseToken(String unparsedToken) {
        try {
            if (SSOLogger.isDebug())
                SSOLogger.logger.debug("unparsedTokens :: " + unparsedToken);

            // 입력 받은 토큰 파라미터를 ('$') 단위로 분할하여 토큰에 적용한다.
            String[] tokens = KAStringTokenizer.getTokens(unparsedToken, "$");

            int nTokenCount = 8;

            if (SSO10Conf.useExtID) {
                nTokenCount = 9;
            }

            if (tokens.length != nTokenCount) {
                // 토큰 개수를 체크한다.
                throw new IllegalArgumentException("인증토큰 포멧이 틀립니다.");
            } else {
                timeStamp = tokens[0];
                clientIP = tokens[1];
                authenMethod = tokens[2];
                uid = tokens[3];
                cn = tokens[4];
                ssn = tokens[5];

                // DN이 있을때 하위[0] - ^ 기준으로 분할
                String ext = tokens[6];
                String[] extAndDn = KAStringTokenizer.getTokens(ext + "^", "^");

                // DN이 있는 경우
                if (extAndDn.length == 2) {
                    dn = extAndDn[1];
                    // ','기준으로 분할
                    String[] subComp = KAStringTokenizer.getTokens(extAndDn[0] + ",", ",");
                    comp_id = subComp[0];
                    if (subComp.length > 2) {
                        biz_id = subComp[1];
                        type = subComp[2];
                    }
                    if (subComp.length > 4) {
                        gid = subComp[3];
                        mid = subComp[4];
                    }
                }
                // DN이 없는 경우
                else {
                    // ','기준으로 분할
                    String[] subComp = KAStringTokenizer.getTokens(ext + ",", ",");
                    comp_id = subComp[0];
                    if (subComp.length > 2) {
                        biz_id = subComp[1];
                        type = subComp[2];
                    }
                    if (subComp.length > 4) {
                        gid = subComp[3];
                        mid = subComp[4];
                    }
                }

                // 확장아이디 토큰일때
                if (SSO10Conf.useExtID) {
                    ext_id = tokens[7];
                }

                hmac = tokens[nTokenCount - 1];
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("인증토큰 포멧이 틀립니다.");
        }

    }

    /**
     * DN을 반환한다.
     * @return String
     */
    public String getDn() {
        return dn;
    }

    /**
     * DN을 설정한다.
     * @param dn
     */
    public void setDn(String dn) {
        this.dn = dn;
    }

    /**
     * 기관코드를 반환한다.
     * @return String
     */
    public String getGid() {
        return gid;
    }

    /**
     * 기관코드를 설정한다.
     * @param gid
     */
    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * Division ID를 반환한다.
     * @return String
     */
    public String getMid() {
        return mid;
    }

    /**
     * Division ID를 설정한다.
     * @param mid
     */
    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * 학교 학제를 반환한다.
     * @return String
     */
    public String getHakj_jaej() {
        return hakj_jaej;
    }

    /**
     * 인증서 DN을 반환한다.
     * @return String
     */
    public String getCertdn() {
        return certdn;
    }

    /**
     * 학교 전공코드를 반환한다.
     * @return String
     */
    public String getStu_prof() {
        return stu_prof;
    }

    /**
     * 이메일을 반환한다.
     * @return String
     */
    public String getEmail() {
        return email;
    }

    /**
     * 핸드폰 번호를 반환한다.
     * @return String
     */
    public String getMyHand() {
        return myHand;
    }

    /**
     * 사용자 타입을 반환한다.
     * @return String
     */
    public String getUserType() {
        return userType;
    }

    /**
     * timestamp를 반환한다.
     * @return String
     */
    public String getTimestamp() {
        return timeStamp;
    }

    /**
     * Client IP를 반환한다.
     * @return String
     */
    public String getClientIP() {
        return clientIP;
    }

    /**
     * Client IP를 설정한다.
     * @param ip
     */
    public void setClientIP(String ip) {
        clientIP = ip;
    }

    /**
     * 인증방법을 반환한다.
     * @return String
     */
    public String getAuthenMethod() {
        return authenMethod;
    }

    /**
     * 사용자 ID를 반환한다.
     * @return String
     */
    public String getUID() {
        return uid;
    }

    /**
     * 사용자 이름을 반환한다.
     * @return String
     */
    public String getCN() {
        return cn;
    }

    /**
     * 사용자 주민번호를 반환한다.
     * @return String
     */
    public String getSSN() {
        return ssn;
    }

    /**
     * 업무 소속기관 코드를 반환한다.
     * @return String
     */
    public String getCompID() {
        return comp_id;
    }

    /**
     * 업무 구분자를 반환한다.
     * @return String
     */
    public String getBizID() {
        return biz_id;
    }

    /**
     * 사용자 타입을 반환한다.
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * 사용자 권한을 반환한다.
     * @return String
     */
    public String getPrivilege() {
        return privilege;
    }

    /**
     * hmac 값을 반환한다.
     * @return String
     */
    public String getHMAC() {
        return hmac;
    }

    /**
     * 확장 토큰 아이디를 반환한다.
     * @return String
     */
    public String getExtID() {
        return ext_id;
    }

    /**
     * SSOTokenInfo 오브젝트를 스트링 형태로 전환한다.
     * @return String 
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{" + "timpstamp[" + timeStamp + "],");
        sb.append("clientIP[" + clientIP + "],");
        sb.append("authenMethod[" + authenMethod + "],");
        sb.append("cn[" + cn + "],");
        sb.append("ssn[" + ssn + "],");
        sb.append("compid[" + comp_id + "],");
        sb.append("bizid[" + biz_id + "],");
        sb.append("type[" + type + "],");
        sb.append("mid[" + mid + "],");
        sb.append("hmac[" + hmac + "]}");
        return sb.toString();
    }

}
