/*
 * Holds one R-offer; AdapterRofferPlan shows its amount after "Rs " and shows its description.
 */
package com.allmodulelib.BeansLib;

public class RofferGeSe {
    private String Amount, Description;

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
