/*
 * Carries one stored operator. DatabaseHelper.getOperatorList fills every field from the column of
 * the same name, and the adapters show ServiceName.
 */
package com.allmodulelib.BeansLib;

public class OperatorListGeSe {
    /**
     * All fields start null. The "Select Operator" row that BasePage.OperatorList puts first sets
     * only ServiceName, so code reading its other fields gets null.
     */
    private String OprID, ServiceName, SMSCode, ServiceId, PlansLink, Oprcuscarno;

    public String getOprID() {
        return OprID;
    }

    public void setOprID(String oprID) {
        OprID = oprID;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public String getSMSCode() {
        return SMSCode;
    }

    public void setSMSCode(String SMSCode) {
        this.SMSCode = SMSCode;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String serviceId) {
        ServiceId = serviceId;
    }

    public String getPlansLink() {
        return PlansLink;
    }

    public void setPlansLink(String plansLink) {
        PlansLink = plansLink;
    }

    public String getOprcuscarno() {
        return Oprcuscarno;
    }

    public void setOprcuscarno(String oprcuscarno) {
        Oprcuscarno = oprcuscarno;
    }
}
