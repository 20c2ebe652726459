/*
 * Holds one shared log4j logger and two static switches that gate every level check. Each is*
 * method returns false until setUseLog4j(true) is called, and init only loads the property file
 * when that switch is already on, so setUseLog4j must run first. setExtLog makes isDebug test the
 * INFO level instead of DEBUG.
 */
package com.eldelor.access.util;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

public class SSOLogger
{
    public static Logger logger = Logger.getLogger("com.eldelor.access.util");
    private static boolean bUseLog4j = false;
    private static boolean bExtLog = false;

    public SSOLogger()
    {
    }

    public static void init(String szPropertyFile)
    {
        if (SSOLogger.bUseLog4j == true)
        {
            // configure loads the file once; configureAndWatch also starts a log4j thread that
            // re-reads it when it changes.
            PropertyConfigurator.configure(szPropertyFile);
            PropertyConfigurator.configureAndWatch(szPropertyFile);
        }
    }

    public static void setUseLog4j(boolean bUse)
    {
        bUseLog4j = bUse;
    }
    public static void setExtLog(boolean bUse)
    {
        bExtLog = bUse;
    }
    public static boolean isDebug()
    {
        if (bUseLog4j == true)
        {
            // With extended logging, debug-guarded code runs whenever INFO is enabled, which suits
            // callers that log at info level inside isDebug() checks.
            if (bExtLog == true)
                return logger.isEnabledFor(Priority.INFO);
            else
                return logger.isEnabledFor(Priority.DEBUG);
        } else
            return false;
    }

    public static boolean isInfo()
    {
        if (bUseLog4j == true)
            return logger.isEnabledFor(Priority.INFO);
        else
            return false;
    }

    public static boolean isWarn()
    {
        if (bUseLog4j == true)
            return logger.isEnabledFor(Priority.WARN);
        else
            return false;
    }
    public static boolean isError()
    {
        if (bUseLog4j == true)
            return logger.isEnabledFor(Priority.ERROR);
        else
            return false;
    }
    public static boolean isFatal()
    {
        if (bUseLog4j == true)
            return logger.isEnabledFor(Priority.FATAL);
        else
            return false;
    }
}
