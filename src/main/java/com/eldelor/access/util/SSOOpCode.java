/*
 * Defines the numeric codes of the SSO protocol: a version number, packet continuation flags,
 * handshake steps, admin, user, server, report and key operations as shorts, request and redirect
 * codes as ints, and millisecond time units. lookup turns an operation code back into its constant
 * name for logs. It covers only part of the constants: the handshake, key, live-check, sync and
 * 0xc1 to 0xf0 group codes have no case, so they come back as decimal text. For example
 * lookup(0x41) gives "OP_STAT_REPORT", while lookup(OP_DATA_TRANS) gives "5".
 */
package com.eldelor.access.util;

public class SSOOpCode
{

    // Protocol Version
    public static final int PROTOCOL_VERSION_ONE = 1;

    // Flag
    public static final int F_LAST_PACKET = 0;
    public static final int F_NEXT_PACKET = 1;

    // HandShake
    public static final short OP_CLIENT_HELLO = 1;
    public static final short OP_SERVER_HELLO = 2;
    public static final short OP_KEY_EXCHANGE = 3;
    public static final short OP_FINISHED = 4;
    public static final short OP_DATA_TRANS = 5;
    public static final short OP_HS_ALERT = 6;

    // Administrator & User
    public static final short OP_ADM_LOGIN = 0x10;
    public static final short OP_ADM_LOGOUT = 0x11;
    public static final short OP_ADM_PASS = 0x12;
    public static final short OP_ADM_ADD = 0x13;
    public static final short OP_ADM_DEL = 0x14;
    public static final short OP_ADM_VIEW = 0x15;
    public static final short OP_ADM_MOD = 0x16;
    public static final short OP_ADM_LIST = 0x17;

    public static final short OP_USR_VIEW = 0x20;
    public static final short OP_USR_LIST = 0x21;
    public static final short OP_USR_FIND = 0x22;

    // Server
    public static final short OP_SVR_ADD = 0x30;
    public static final short OP_SVR_DEL = 0x31;
    public static final short OP_SVR_VIEW = 0x32;
    public static final short OP_SVR_MOD = 0x33;
    public static final short OP_SVR_LIST = 0x34;

    // Report
    public static final short OP_AUDIT_REPORT = 0x40;
    public static final short OP_STAT_REPORT = 0x41;

    public static final short OP_KEY_ADD = 0x50;
    public static final short OP_KEY_DEL = 0x51;
    public static final short OP_KEY_MOD = 0x52;

    public static final short OP_LIVE_CHECK = 0x53;
    public static final short OP_SYNC_KEY = 0x54;

    // Hidden
    public static final short OP_SEVICE_STOP = (short)0x99;

    // Lifetime of Constants
    public static final long MINUTE = 60L * 1000L;
    /**
     * Time units are in milliseconds: HOUR is 3600 * 1000 = 3,600,000 and DAY is 86,400,000.
     */
    public static final long HOUR = 3600L * 1000L;
    public static final long DAY = 86400L * 1000L;

    /**
     * These codes are ints, not shorts, yet share one switch in lookup with the short codes, so
     * every value must stay distinct.
     */
    public static final int OP_REQUEST = 0xA0;
    public static final int OP_PASS = 0xA1;
    public static final int OP_REDIRECTION = 0xB1;
    public static final int OP_RD_COOKIE = 0xB2;


    /**
     * None of these codes has a case in lookup, so lookup(OP_QADD) returns "193".
     */
    public static final int OP_QADD = 0xc1;
    public static final int OP_QRM = 0xc2;
    public static final int OP_QMOD = 0xc3;
    public static final int OP_CADD = 0xd1;
    public static final int OP_CRM = 0xd2;
    public static final int OP_CMOD = 0xd3;

    public static final int OP_CQADD = 0xe1;

    public static final int OP_VERIFY = 0xf1;

    /**
     * Short constants widen to int for the case labels, so both sets of codes can be matched
     * against one int argument; Java rejects duplicate case values at compile time.
     */
    public static String lookup(int nId)
    {
        switch (nId)
        {
        case OP_ADM_LOGIN:
            return "OP_ADM_LOGIN";

        case OP_ADM_LOGOUT:
            return "OP_ADM_LOGOUT";

        case OP_ADM_PASS:
            return "OP_ADM_PASS";

        case OP_ADM_ADD:
            return "OP_ADM_ADD";

        case OP_ADM_DEL:
            return "OP_ADM_DEL";

        case OP_ADM_VIEW:
            return "OP_ADM_VIEW";

        case OP_ADM_MOD:
            return "OP_ADM_MOD";

        case OP_ADM_LIST:
            return "OP_ADM_LIST";

        // (short)0x99 keeps the value 153 because it fits in a short, so lookup(153) reaches this
        // case.
        case OP_SEVICE_STOP:
            return "OP_SEVICE_STOP";

        case OP_SVR_ADD:
            return "OP_SVR_ADD";

        case OP_SVR_DEL:
            return "OP_SVR_DEL";

        case OP_SVR_VIEW:
            return "OP_SVR_VIEW";

        case OP_SVR_MOD:
            return "OP_SVR_MOD";

        case OP_SVR_LIST:
            return "OP_SVR_LIST";

        case OP_USR_VIEW:
            return "OP_USR_VIEW";

        case OP_USR_LIST:
            return "OP_USR_LIST";

        case OP_USR_FIND:
            return "OP_USR_FIND";

        case OP_REQUEST:
            return "OP_REQUEST";

        case OP_PASS:
            return "OP_PASS";

        case OP_REDIRECTION:
            return "OP_REDIRECTION";

        case OP_AUDIT_REPORT:
            return "OP_AUDIT_REPORT";

        case OP_STAT_REPORT:
            return "OP_STAT_REPORT";

        case OP_RD_COOKIE:
            return "OP_RD_COOKIE";

        case OP_VERIFY:
            return "OP_VERIFY";
        // Unknown codes come back as their decimal value, never null, e.g. lookup(0x54) gives
        // "84".
        default:
            return String.valueOf(nId);

        }
    }

}
