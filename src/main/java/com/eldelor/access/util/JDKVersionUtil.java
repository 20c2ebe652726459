/*
 * Works out once, when the class is initialized, which of six runtime levels is present by probing
 * for a series of core classes. The static getters only read the flags that this probe sets.
 */
package com.eldelor.access.util;

/**
 * @Class Name: JDKVersionUtil
 * @Description
 */
public class JDKVersionUtil {

    private static boolean jdk10 = false;
    private static boolean jdk11 = false;
    private static boolean jdk12 = false;
    private static boolean jdk13 = false;
    private static boolean jdk14 = false;
    private static boolean jdk15 = false;

    static {
        // Each flag is set before its probe and cleared once the class is found, so the first
        // missing class leaves its own flag true and the catch ends the chain; if every class
        // loads, jdk15 is set. Exactly one flag ends up true, so each getter reports one exact
        // level rather than a minimum level.
        try {
            jdk10 = true;
            Class.forName("java.lang.Void");
            jdk10 = false;

            jdk11 = true;
            Class.forName("java.lang.ThreadLocal");
            jdk11 = false;

            jdk12 = true;
            Class.forName("java.lang.StrictMath");
            jdk12 = false;

            jdk13 = true;
            Class.forName("java.lang.CharSequence");
            jdk13 = false;

            jdk14 = true;
            Class.forName("java.lang.ProcessBuilder");
            jdk14 = false;

            jdk15 = true;
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * @Method Name: isJdk10
     * @Description
     * @return
     */
    public static boolean isJdk10() {
        return jdk10;
    }

    /**
     * @Method Name: isJdk11
     * @Description
     * @return
     */
    public static boolean isJdk11() {
        return jdk11;
    }

    /**
     * @Method Name: isJdk12
     * @Description
     * @return
     */
    public static boolean isJdk12() {
        return jdk12;
    }

    /**
     * @Method Name: isJdk13
     * @Description
     * @return
     */
    public static boolean isJdk13() {
        return jdk13;
    }

    /**
     * @Method Name: isJdk14
     * @Description
     * @return
     */
    public static boolean isJdk14() {
        return jdk14;
    }

    /**
     * @Method Name: isJdk15
     * @Description
     * @return
     */
    public static boolean isJdk15() {
        return jdk15;
    }

}
