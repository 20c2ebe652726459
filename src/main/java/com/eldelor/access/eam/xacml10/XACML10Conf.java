/*
 * Loads the EAM settings from a properties file into static fields that other classes read
 * directly, so the values are global and the latest read wins. readConf checks the required keys
 * in a fixed order and stops at the first missing one, returning false with a message in the
 * caller's buffer. The agent URLs are optional. toString renders the loaded values for logging.
 */
package com.eldelor.access.eam.xacml10;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * for EAM
 */
public class XACML10Conf {

  /* eam storage type */
  public static String storageType = null;

  /* ldap configuration*/
  public static String dirServer = null;
  public static int dirPort = 0;
  public static String dirAdmin = null;
  public static String dirPasswd = null;
  public static String dirBaseDN = null;

  /* eam configuration*/
  public static String eamCombindAlg = null;
  public static String eamDefaultDecision = null;
  public static String eamNotApplicable = null;
  public static String eamIndeterminate = null;

  public static String monitorUrl = null;
  public static String forceLogoutUrl = null;
  public static String aliveUrl = null;

  /**
   * XACML10Conf
   */
  public boolean readConf(StringBuffer errLog, String confFile) {
    // Any exception, such as an unreadable file or a non-numeric port, is caught below and only
    // printed, so errLog gets no message and false is returned.
    try {
      Properties pp = new Properties();
      FileInputStream fis= new FileInputStream(confFile);
      pp.load(fis);

      String temp = null;

      /* XACML */
      if ((storageType = pp.getProperty("eam.storage.type")) == null) {
        // Each check assigns the static field before testing it, so a failure part way through
        // leaves earlier fields updated and later ones untouched.
        errLog.append("Error in reading Configuration. - " +
                      "eam.storage.type is incorect.");
        return false;
      }
      // Only the value "ldap", in any case, requires the five directory keys. With any other
      // storage type they are not read and keep whatever values they held before.
      if (storageType.equalsIgnoreCase("ldap")) {
        /* LDAP */
        if ( (dirServer = pp.getProperty("eam.ldap.Server")) == null) {
          errLog.append("Error in reading Configuration. - " +
                        "eam.ldap.Server is incorect.");
          return false;
        }
        if ( (temp = pp.getProperty("eam.ldap.Port")) == null) {
          errLog.append("Error in reading Configuration. - " +
                        "eam.ldap.Port is incorect.");
          return false;
        }
        // The port must parse as a decimal int: "389" gives 389, while "389a" throws
        // NumberFormatException and readConf returns false.
        dirPort = Integer.parseInt(temp);
        if ( (dirAdmin = pp.getProperty("eam.ldap.Admin")) == null) {
          errLog.append("Error in reading Configuration. - " +
                        "eam.ldap.Admin is incorect.");
          return false;
        }
        if ( (dirPasswd = pp.getProperty("eam.ldap.Passwd")) == null) {
          errLog.append("Error in reading Configuration. - " +
                        "eam.ldap.Passwd is incorect.");
          return false;
        }
        if ( (dirBaseDN = pp.getProperty("eam.ldap.baseDN")) == null) {
          errLog.append("Error in reading Configuration. - " +
                        "eam.ldap.baseDN is incorect.");
          return false;
        }
      }

      // These four decision settings are required whatever the storage type.
      if ( (eamCombindAlg = pp.getProperty("eam.combind.alg")) == null) {
        errLog.append("Error in reading Configuration. - " +
                      "eam.combind.algorithm is incorect.");
        return false;
      }
      if ( (eamDefaultDecision = pp.getProperty("eam.default.decision")) ==
          null) {
        errLog.append("Error in reading Configuration. - " +
                      "eam.default.decision is incorect.");
        return false;
      }
      if ( (eamNotApplicable = pp.getProperty("eam.notapplicable")) == null) {
        errLog.append("Error in reading Configuration. - " +
                      "eam.notapplicable is incorect.");
        return false;
      }
      if ( (eamIndeterminate = pp.getProperty("eam.indeterminate")) == null) {
        errLog.append("Error in reading Configuration. - " +
                      "eam.indeterminate is incorect.");
        return false;
      }
      /* MONITOR URL */
      if ( (monitorUrl = pp.getProperty("agent.monitorurl")) == null) {
        // The agent URLs may be absent. A null URL makes the matching check in XACML10Protocol
        // never match.
        monitorUrl = null;
      }
      /* FORCELOGOUT URL */
      if ( (forceLogoutUrl = pp.getProperty("agent.forceLogouturl")) == null) {
        forceLogoutUrl = null;
      }
      /* ALIVE AGENT CHECK URL */
      if ( (aliveUrl = pp.getProperty("agent.aliveurl")) == null) {
        aliveUrl = null;
      }

      // True means every required key was present and the port parsed.
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * convert configuration to string.
   */
  public String toString() {
    // Call this only after a successful readConf: a null storageType throws NullPointerException
    // at the ldap test.
    StringBuffer temp = new StringBuffer();
    temp.append("eam.sotrage.type: " + this.storageType + "\n");
    if (storageType.equalsIgnoreCase("ldap")) {
      temp.append("eam.ldap.Server : " + this.dirServer + "\n");
      temp.append("eam.ldap.Port : " + this.dirPort + "\n");
      temp.append("eam.ldap.Admin : " + this.dirAdmin + "\n");
      /* password is masked, this string is written to the debug log */
      temp.append("eam.ldap.Passwd : " + (this.dirPasswd == null ? null : "****") + "\n");
      temp.append("eam.ldap.baseDN : " + this.dirBaseDN + "\n");
    }
    temp.append("eam.combind.alg : " + this.eamCombindAlg + "\n");
    temp.append("eam.default.decision : " + this.eamDefaultDecision + "\n");
    temp.append("eam.notapplicable : " + this.eamNotApplicable + "\n");
    temp.append("eam.indeterminate : " + this.eamIndeterminate + "\n");

    // aliveUrl is not included in this output.
    temp.append("agent.monitorurl : " + this.monitorUrl + "\n");
    temp.append("agent.forceLogouturl : " + this.forceLogoutUrl + "\n");

    return temp.toString();
  }

}
