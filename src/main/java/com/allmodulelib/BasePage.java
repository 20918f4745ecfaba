/*
 * Holds what the recharge screens share: one progress dialog, an icon toast, connectivity and
 * permission checks, the stored operator list, contact picking, sign-out and the service call.
 * serviceCall is the route to the service: it shows the dialog, wraps data with soapRequestdata
 * and posts it to OtherService.asmx under CommonSettingGeSe's URL. It then closes the dialog and
 * gives a ServiceReply either the MRRESP object or an error text. Requests such as
 * lastRechargeStatus start from sRequestClass.getProof, which reads the number and pin that logout
 * clears.
 */
package com.allmodulelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.OperatorListGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The library's screen base: the helpers that the recharge screens share. */
public class BasePage extends AppCompatActivity {

    public String mOpcode, msg;
    public String ErrorSMSPin = "Please enter correct SMS pin";
    public int connectTimeout = 30000;
    private ProgressDialog progressDialog;

    public void toastValidationMessage(Context ctx, String text, int iconRes) {
        TextView view = new TextView(ctx);
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(24, 16, 24, 16);
        view.setBackgroundColor(0xFFFFFFFF);
        view.setTextColor(0xFF212121);
        view.setCompoundDrawablePadding(16);
        // The icon sits before the text with 16 px between them, on a white background with dark
        // grey text.
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    public void showProgressDialog(Context ctx) {
        // A new dialog is made only when none is showing, so two overlapping calls share one
        // dialog and the first close dismisses it for both.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        // Does nothing when no dialog exists or it is already gone, so both serviceCall callbacks
        // can call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isInternetConnected(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns false at the first permission not granted; with no names given the loop never runs
     * and the answer is true.
     */
    public static boolean hasPermissions(Context ctx, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The SOAP 1.2 envelope that carries the request to METHOD of OtherService.asmx. */
    public String soapRequestdata(String data, String method) {
        // htmlEncode turns the request into element text, e.g. <MRREQ> becomes &lt;MRREQ&gt;;
        // method is inserted unescaped as the element's name.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap12:Body><" + method + " xmlns=\"http://tempuri.org/\"><sRequest>" + TextUtils.htmlEncode(data)
                + "</sRequest></" + method + "></soap12:Body></soap12:Envelope>";
    }

    public String ErrorChecking(Context ctx, String code, VolleyError error) {
        // Maps the Volley error type to text: no connection gives checkinternet, a timeout gives a
        // fixed sentence, and a server error with a response gives its status, e.g. "Server error
        // 500". Anything else, including a ServerError without a response, gives error_occured.
        Log.d(code, "Volley error", error);
        if (error instanceof NoConnectionError) {
            return ctx.getString(R.string.checkinternet);
        } else if (error instanceof TimeoutError) {
            return "Connection timed out, please try again";
        } else if (error instanceof ServerError && error.networkResponse != null) {
            return "Server error " + error.networkResponse.statusCode;
        }
        return ctx.getString(R.string.error_occured);
    }

    public boolean checkSMSPin(Context ctx, String pin) {
        // An exact comparison with no trimming; a null pin throws.
        return pin.equals(ResponseString.getSmspwd());
    }

    /** The stored operators of that service type behind a "Select Operator" entry; empty when none is stored. */
    public ArrayList<OperatorListGeSe> OperatorList(Context ctx, String serviceType, String kind, String tag) {
        ArrayList<OperatorListGeSe> list = new DatabaseHelper(ctx).getOperatorList(serviceType);
        // The placeholder is added only when operators exist, so in a spinner position 0 is
        // "Select Operator" and the first operator is at 1. An empty list stays empty.
        if (!list.isEmpty()) {
            OperatorListGeSe select = new OperatorListGeSe();
            select.setServiceName("Select Operator");
            list.add(0, select);
        }
        return list;
    }

    /** The number of the picked phone row, digits only, the last 10. */
    public String getContactData(Intent data) {
        String number = "";
        // Queries only the number column of the picked row; no cursor or no row leaves the number
        // empty, and the cursor is closed either way.
        try (Cursor c = getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                number = c.getString(0).replaceAll("\\D", "");
            }
        }
        // E.g. "+91 70123-45678" gives 917012345678, twelve digits, of which 7012345678 is kept;
        // numbers of ten digits or fewer stay whole.
        return number.length() > 10 ? number.substring(number.length() - 10) : number;
    }

    public void lastRechargeStatus(final Context ctx) {
        // Sends only the proof, as LRCHST; the reply's STMSG appears in an alert and a failure in
        // an error toast.
        serviceCall(ctx, sRequestClass.getProof("LRCHST"), "GetLastRechargeStatus", new ServiceReply() {
            @Override
            public void onReply(JSONObject resp) throws JSONException {
                new AlertDialog.Builder(ctx).setTitle(R.string.app_name).setMessage(resp.getString("STMSG"))
                        .setPositiveButton("OK", null).show();
            }

            @Override
            public void onFailure(String message) {
                toastValidationMessage(ctx, message, R.drawable.error);
            }
        });
    }

    public void logout(Context ctx) {
        // Empties five session fields; finishAffinity then closes this activity and those below it
        // in the task, so ctx must be an Activity.
        ResponseString.setMobno("");
        ResponseString.setSmspwd("");
        ResponseString.setBalance("");
        ResponseString.setMemberType("");
        ResponseString.setRTLevel("");
        ((Activity) ctx).finishAffinity();
    }

    /** What a call of the recharge service answers: its MRRESP object, or a message when none came. */
    public interface ServiceReply {
        /**
         * A JSONException thrown here reaches serviceCall's catch and becomes onFailure with
         * error_occured.
         */
        void onReply(JSONObject resp) throws JSONException;

        void onFailure(String message);
    }

    /** Posts data to METHOD of the recharge service behind a progress dialog. */
    public void serviceCall(Context ctx, String data, String method, ServiceReply reply) {
        // The dialog goes up before the post and comes down first in each callback, before reply
        // runs.
        showProgressDialog(ctx);
        AndroidNetworking.post(CommonSettingGeSe.getURL() + "OtherService.asmx")
                .setContentType("application/soap+xml")
                .addByteBody(soapRequestdata(data, method).getBytes())
                .setTag(method)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    public void onResponse(String response) {
                        closeProgressDialog();
                        try {
                            // Cuts from the first { to the last }, so JSON wrapped in SOAP
                            // survives. A body without braces gives substring(-1, 0), which throws
                            // into the catch.
                            String result = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            // Exceptions from inside onReply land in the same catch, so onFailure
                            // can follow a partly run onReply.
                            reply.onReply(new JSONObject(result).getJSONObject("MRRESP"));
                        } catch (Exception e) {
                            reply.onFailure(ctx.getString(R.string.error_occured));
                        }
                    }

                    public void onError(ANError anError) {
                        closeProgressDialog();
                        // The code and detail are logged under the method name; the member sees
                        // only error_occured.
                        Log.d(method, anError.getErrorCode() + "-" + anError.getErrorDetail());
                        reply.onFailure(ctx.getString(R.string.error_occured));
                    }
                });
    }
}
