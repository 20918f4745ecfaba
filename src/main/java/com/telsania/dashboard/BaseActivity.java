/*
 * Each screen built on this class gets its layout placed inside a drawer, whose member and balance
 * text refresh on each resume. RechargesWebServiceCall builds the RCH request from the session
 * proof, sends it through BasePage.serviceCall and reports back to the calling screen through
 * clearControl. paymentOption puts a wallet-or-gateway choice before that same call.
 */
package com.telsania.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.sRequestClass;
import com.paymentgateway.PaymentGateway;
import com.telsania.Interfaces.clearControl;
import com.telsania.R;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's screen base: each screen's layout sits in a drawer that shows the member and balance. */
public class BaseActivity extends BasePage {

    public DrawerLayout fullLayout;

    @Override
    public void setContentView(int layoutResID) {
        // The drawer is inflated first and the screen's layout goes into its content_frame, so
        // subclasses call setContentView as usual and fullLayout holds the whole tree.
        fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) fullLayout.findViewById(R.id.content_frame), true);
        super.setContentView(fullLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHomeUI(this);
    }

    public void updateHomeUI(Context ctx) {
        ((TextView) fullLayout.findViewById(R.id.txtMember)).setText("Member : " + ResponseString.getMobno());
        ((TextView) fullLayout.findViewById(R.id.txtBalance)).setText("Balance : " + ResponseString.getBalance());
    }

    /** The MobileRecharge call; the screen ctx is told to reset on success and to re-enable otherwise. */
    public void RechargesWebServiceCall(final Context ctx, String mobile, double amount, String msgtype, String method, String opcode) {
        // ctx must implement clearControl; the cast runs before any request, so any other context
        // throws at once.
        final clearControl control = (clearControl) ctx;
        // Appends the recharge fields inside the proof's MRREQ; amount is a double, so 199 is sent
        // as 199.0.
        String data = sRequestClass.getProof("RCH").replace("</MRREQ>", "<CUSTMOBNO>" + mobile + "</CUSTMOBNO>"
                + "<AMOUNT>" + amount + "</AMOUNT><RCHTYPE>" + msgtype + "</RCHTYPE><SERCODE>" + opcode + "</SERCODE></MRREQ>");
        serviceCall(ctx, data, method, new ServiceReply() {
            @Override
            public void onReply(JSONObject resp) throws JSONException {
                // STCODE 0 is the only success; any other code goes through onFailure, the same
                // path as a transport error.
                if (resp.getInt("STCODE") != 0) {
                    onFailure(resp.getString("STMSG"));
                    return;
                }
                // The new balance is stored before the screen resets; e.g. a 199 recharge against
                // 1000.00 comes back as 801.00.
                ResponseString.setBalance(resp.getString("BAL"));
                toastValidationMessage(ctx, resp.getString("STMSG"), R.drawable.confirmation);
                control.onClearControl();
            }

            @Override
            public void onFailure(String message) {
                toastValidationMessage(ctx, message, R.drawable.error);
                control.selectCall(1);
            }
        });
    }

    /** Lets the member pay from the wallet (the recharge is sent) or through the payment gateway. */
    public void paymentOption(final Context ctx, String mobile, double amount, String msgtype, String method, String opcode) {
        new AlertDialog.Builder(ctx).setTitle("Pay from")
                .setItems(new String[]{"Wallet", "Payment Gateway"}, (dialog, which) -> {
                    // Item 0 is the wallet. For item 1, pay is called and only a true result sends
                    // the recharge. The short-circuit keeps pay from running for the wallet.
                    if (which == 0 || PaymentGateway.pay(amount)) {
                        RechargesWebServiceCall(ctx, mobile, amount, msgtype, method, opcode);
                    } else {
                        toastValidationMessage(ctx, PaymentGateway.UNPAID_MESSAGE, R.drawable.error);
                        ((clearControl) ctx).selectCall(1);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
