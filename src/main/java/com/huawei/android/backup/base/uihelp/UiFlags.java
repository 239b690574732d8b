/*
 * Holds six independent boolean flags and one string tag as process-wide static state, each with a
 * plain setter and getter.
 */
package com.huawei.android.backup.base.uihelp;

public class UiFlags {

    /**
     * Every flag starts false and is shared by all callers in the process, so a value set in one
     * place is seen everywhere until it is set again.
     */
    private static boolean flagFour = false;

    private static boolean flagFive = false;

    private static boolean flagThree = false;

    private static boolean flagTwo = false;

    private static boolean flagOne = false;

    private static boolean flagSix = false;

    /**
     * Starts as an empty string. setTag stores any value, including null, so getTag can return
     * null.
     */
    private static String tag = "";

    public static void setFlagFour(boolean val) {
        flagFour = val;
    }

    public static boolean getFlagFour() {
        return flagFour;
    }

    public static void setFlagFive(boolean val) {
        flagFive = val;
    }

    public static boolean getFlagFive() {
        return flagFive;
    }

    public static void setFlagThree(boolean val) {
        flagThree = val;
    }

    public static boolean getFlagThree() {
        return flagThree;
    }

    public static void setFlagTwo(boolean val) {
        flagTwo = val;
    }

    public static boolean getFlagTwo() {
        return flagTwo;
    }

    public static void setFlagSix(boolean val) {
        flagSix = val;
    }

    public static boolean getFlagSix() {
        return flagSix;
    }

    public static void setFlagOne(boolean val) {
        flagOne = val;
    }

    public static boolean getFlagOne() {
        return flagOne;
    }

    public static void setTag(String val) {
        tag = val;
    }

    public static String getTag() {
        return tag;
    }
}
