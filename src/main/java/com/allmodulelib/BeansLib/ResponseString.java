/*
 * Static fields form one process-wide session. The member's number and SMS pin feed
 * sRequestClass.getProof and checkSMSPin, and the balance feeds the drawer in
 * BaseActivity.updateHomeUI. The balance is replaced after each recharge the service accepts, and
 * logout empties five of the fields. Nothing ties these fields to an activity, so tests set them
 * before opening a screen.
 */
package com.allmodulelib.BeansLib;

/** The signed-in member's session and the last answer of the service. */
public class ResponseString {
    /**
     * Strings start empty, not null, so getProof's trim and the drawer text work before any
     * sign-in.
     */
    private static String MemberType = "", RTLevel = "", PGAvailable = "", Mobno = "", Smspwd = "", Balance = "";
    private static String Stcode = "", Stmsg = "";
    /**
     * False until set; the test's session helper sets both before a screen opens.
     */
    private static boolean ATSStatus, RequiredSmsPin;

    public static String getMemberType() {
        return MemberType;
    }

    public static void setMemberType(String memberType) {
        MemberType = memberType;
    }

    public static String getRTLevel() {
        return RTLevel;
    }

    public static void setRTLevel(String RTLevel) {
        ResponseString.RTLevel = RTLevel;
    }

    public static String getPGAvailable() {
        return PGAvailable;
    }

    public static void setPGAvailable(String PGAvailable) {
        ResponseString.PGAvailable = PGAvailable;
    }

    public static String getMobno() {
        return Mobno;
    }

    public static void setMobno(String mobno) {
        Mobno = mobno;
    }

    public static String getSmspwd() {
        return Smspwd;
    }

    public static void setSmspwd(String smspwd) {
        Smspwd = smspwd;
    }

    public static String getBalance() {
        return Balance;
    }

    public static void setBalance(String balance) {
        Balance = balance;
    }

    public static void setStcode(String stcode) {
        Stcode = stcode;
    }

    public static String getStmsg() {
        return Stmsg;
    }

    public static void setStmsg(String stmsg) {
        Stmsg = stmsg;
    }

    public static boolean getATSStatus() {
        return ATSStatus;
    }

    public static void setATSStatus(boolean ATSStatus) {
        ResponseString.ATSStatus = ATSStatus;
    }

    public static boolean getRequiredSmsPin() {
        return RequiredSmsPin;
    }

    public static void setRequiredSmsPin(boolean requiredSmsPin) {
        RequiredSmsPin = requiredSmsPin;
    }
}
