package com.allmodulelib;

import com.allmodulelib.BeansLib.ResponseString;

public class sRequestClass {

    /** The request of the given type that carries only the signed-in member's number and SMS pin. */
    public static String getProof(String reqType) {
        return "<MRREQ><REQTYPE>" + reqType + "</REQTYPE>"
                + "<MOBILENO>" + ResponseString.getMobno().trim() + "</MOBILENO>"
                + "<SMSPWD>" + ResponseString.getSmspwd().trim() + "</SMSPWD></MRREQ>";
    }
}
