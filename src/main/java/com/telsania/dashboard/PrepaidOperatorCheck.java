/*
 * Runs the prepaid mobile recharge screen: a ten-digit number, typed or picked from contacts, is
 * sent to a SOAP endpoint that returns its operator and circle, which then select the operator
 * spinner and fill circleName. The amount can come from three sources, each behind a validated
 * button: an offer list for the number, a circle-based plan page shown in a WebView whose numeric
 * clicks come back through a JavaScript bridge, or the operator's plan link opened in ViewPlans.
 * The recharge button checks the form, shows a confirmation dialog and, on confirm, passes the
 * number, amount, msgtype and mOpcode to the inherited RechargesWebServiceCall or paymentOption.
 * Fields carry state between these paths: the selected operator's code, service id and plan link,
 * the last looked-up number and circle, and the recharge button's clickable flag, which is turned
 * off on submit and back on by CANCEL, selectCall or onClearControl.
 */
package com.telsania.dashboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CircleListGeSe;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.OperatorListGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.BeansLib.RofferGeSe;
import com.allmodulelib.Constants;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.sRequestClass;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.telsania.CrashingReport.ExceptionHandler;
import com.telsania.Interfaces.clearControl;
import com.telsania.R;
import com.telsania.adapter.AdapterRofferPlan;
import com.telsania.adapter.MplanCircleAdapter;
import com.telsania.adapter.SPAdapterRecharge;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrepaidOperatorCheck extends BaseActivity implements clearControl {

    EditText txtCustomerMob,txtAmount,pin;
    TextInputLayout smspin_textInputLayout;
    RadioButton r0,r1;
    Spinner oprlist;
    /**
     * msgtype is "0" for a top-up and "1" for a scheme recharge and goes out with the recharge
     * call; oprName is the selected operator's display name, shown in the confirmation text.
     */
    String msgtype,oprName;
    /**
     * Set from the amount field only when that field is non-empty, so validation compares the
     * latest typed value against zero.
     */
    double amount;
    LinearLayout rtypeLayout;
    Button rechargeButton,boroffer,btnViewPlan,btnsimpleplan;
    /**
     * Plan page link of the selected operator; btnViewPlan opens ViewPlans only when it is
     * non-null and non-empty, and onClearControl resets it.
     */
    String oprPlanLink = "";
    AlertDialog.Builder builder,infoBuilder;
    ArrayList<OperatorListGeSe> PrepaidList;
    SPAdapterRecharge spinnerAdapter;
    MplanCircleAdapter MPSAdapter;
    DatabaseHelper db;
    /**
     * ServiceID is the selected operator's service id and is sent as SERID in the offer and
     * simple-plan requests. tempmob holds the last number whose operator lookup succeeded, so the
     * text watcher does not repeat a lookup for it. circleName holds the circle from that lookup,
     * and any edit to the number clears it. TAG is used in network error logs and in the
     * permission error toast.
     */
    String prepaidServiceType,ServiceID = "", TAG="555",tempmob = "",circleName = "";
    /**
     * True when ATS is on and the selected operator's id is in restrictedOprId; the submit handler
     * then forces a top-up and ignores the radio buttons.
     */
    boolean tSelect;
    /**
     * Operator ids compared by exact string match in checkArray; when one of them is selected and
     * ATS is on, the top-up/scheme radios are hidden.
     */
    public static String[] restrictedOprId={"1","4","3","5","6","9","17","18"};
    LinearLayout linearLayout;
    TextView txtcus_num;
    /**
     * Kept as a field so WebAppInterface can dismiss the plan dialog after a numeric click; it is
     * replaced each time viewplanweb_dialog runs.
     */
    Dialog dialog_viewweb=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepaid_operatorcheck);

        // The instanceof check installs the crash handler only once, so recreating the activity
        // does not wrap a new handler around the old one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        }

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(getColor(com.allmodulelib.R.color.statusBarColor)));
        bar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+getResources().getString(R.string.lbl_prepaidrecharge)+"</font>"));
        db = new DatabaseHelper(this);
        prepaidServiceType = getResources().getString(R.string.prepaidserviceid);
        r0 = findViewById(R.id.radio0);
        r1 = findViewById(R.id.radio1);

        txtCustomerMob = findViewById(R.id.pCustomermobile);
        txtAmount = findViewById(R.id.pAmount);
        pin= findViewById(R.id.pPin);
        smspin_textInputLayout= findViewById(R.id.pin);
        oprlist = findViewById(R.id.oprList);
        rtypeLayout = findViewById(R.id.rtypeRadio);
        boroffer = findViewById(R.id.btnRoffer);
        btnsimpleplan = findViewById(R.id.btnsimpleplan);
        btnViewPlan = findViewById(R.id.btn_view_plan);
        txtcus_num = findViewById(R.id.txtcus_num);
        linearLayout = findViewById(R.id.linearLayout);

        if ("https://www.service-host.example/mRechargewsa/".toLowerCase().contains("www.other-host.example")) {
            oprlist.setVisibility(View.GONE);
        }

        // The operator list is loaded before the permission check, so the adapter can be built
        // from it either right away or later in onRequestPermissionsResult.
        PrepaidList =  OperatorList(PrepaidOperatorCheck.this,prepaidServiceType,"pr",TAG);
        String [] PERMISSIONS;
        // From API 33 (TIRAMISU) the media image permission is requested; older versions request
        // the two external storage permissions instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = new String[]{
                    android.Manifest.permission.READ_MEDIA_IMAGES,
            };
        }
        else{
            PERMISSIONS = new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }
        // Request code 1 has to match the case handled in onRequestPermissionsResult. Until
        // permission is granted the spinner has no adapter from this path.
        if (!hasPermissions(this,PERMISSIONS )){
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        else {
            spinnerAdapter = new SPAdapterRecharge(PrepaidOperatorCheck.this, R.layout.spinner_item_row, PrepaidList, "pr");
            oprlist.setAdapter(spinnerAdapter);
        }
        try {
            // Both values must be non-empty before either is parsed, so a half-filled profile
            // leaves both constants as they were. A non-numeric value throws
            // NumberFormatException, which is logged and also leaves the constants unchanged; for
            // example "3" and "2" give membertype 3 and rtlevel 2.
            if ((!ResponseString.getMemberType().equalsIgnoreCase("")) && (!ResponseString.getRTLevel().equalsIgnoreCase(""))) {
                Constants.membertype = Integer.parseInt(ResponseString.getMemberType());
                Constants.rtlevel = Integer.parseInt(ResponseString.getRTLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        builder = new AlertDialog.Builder(PrepaidOperatorCheck.this);
        infoBuilder = new AlertDialog.Builder(PrepaidOperatorCheck.this);

        // Sets the starting visibility of the top-up/scheme radio group; onItemSelected later
        // hides it again for restricted operators.
        if (ResponseString.getATSStatus()) {

            rtypeLayout.setVisibility(View.VISIBLE);

        }
        else {

            rtypeLayout.setVisibility(View.GONE);
        }

        txtCustomerMob.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lookup runs only when the field holds exactly 10 characters and differs from
                // tempmob. Every other edit, including retyping the number already looked up, just
                // clears circleName, so the simple-plan button falls back to the circle list.
                if (txtCustomerMob.getText().toString().length() == 10 && !tempmob.equals(txtCustomerMob.getText().toString())) {
                    circleName = "";
                    OperatorCheck(txtCustomerMob.getText().toString());
                } else {
                    circleName = "";
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        oprlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Fires on the first selection after setAdapter and again after setSelection in
                // OperatorCheck, so the operator code, name, plan link and service id always
                // follow the current spinner item. Position 0 counts as no operator everywhere in
                // this class.
                OperatorListGeSe operatorListGeSe = spinnerAdapter.getItem(position);
                mOpcode = operatorListGeSe.getSMSCode();
                oprName=operatorListGeSe.getServiceName();
                oprPlanLink = operatorListGeSe.getPlansLink();
                ServiceID = operatorListGeSe.getServiceId();

                if (ResponseString.getATSStatus()) {
                    // Only checked while ATS is on; with ATS off, tSelect keeps its last value and
                    // is not read by the submit handler.
                    if (checkArray(restrictedOprId,operatorListGeSe.getOprID())) {
                        tSelect = true;
                        rtypeLayout.setVisibility(View.GONE);
                    } else {
                        tSelect = false;
                        rtypeLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The customer care row is shown only when the operator supplies a non-empty
                // number.
                if(operatorListGeSe.getOprcuscarno() == null || operatorListGeSe.getOprcuscarno().isEmpty()){
                    linearLayout.setVisibility(View.GONE);
                }else{
                    linearLayout.setVisibility(View.VISIBLE);
                    txtcus_num.setText(operatorListGeSe.getOprcuscarno());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtCustomerMob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // Index 2 of the compound drawables is the right-hand one. A tap counts as
                    // hitting it when its raw X is at or beyond the field's right edge minus the
                    // drawable width; for example, right 1000 and width 60 means X of 940 or more.
                    // Request code 3 is matched in onActivityResult.
                    if(event.getRawX() >= (txtCustomerMob.getRight() - txtCustomerMob.getCompoundDrawables()[2].getBounds().width())){
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 3);
                        return true;
                    }
                }
                return false;
            }
        });

        btnViewPlan.setOnClickListener((view) -> {
            if (oprPlanLink != null && !oprPlanLink.isEmpty()) {
                Intent intent = new Intent(this, ViewPlans.class);
                intent.putExtra("link", oprPlanLink);
                startActivity(intent);
            } else {
                // Tells apart a selected operator that has no plan link from no operator being
                // selected at all.
                if(oprlist.getSelectedItemPosition() > 0) {
                    toastValidationMessage(PrepaidOperatorCheck.this, "URL Not Available", com.allmodulelib.R.drawable.error);
                } else {
                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(R.string.plsselectoperatoroption), com.allmodulelib.R.drawable.error);
                }
            }
        });

        // The PIN field and its wrapper are shown only when the profile requires an SMS PIN, and
        // the submit handler checks the PIN only in that case.
        if (ResponseString.getRequiredSmsPin()){
            smspin_textInputLayout.setVisibility(View.VISIBLE);
            pin.setVisibility(View.VISIBLE);
        }
        else{
            smspin_textInputLayout.setVisibility(View.GONE);
            pin.setVisibility(View.GONE);
        }

        rechargeButton = findViewById(R.id.button4);
        rechargeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Parsed before validation, so an empty field leaves amount at its previous value;
                // the empty-field check below runs before the amount is compared with zero.
                if (txtAmount.getText().toString().length() != 0)
                    amount = Double.parseDouble(txtAmount.getText().toString());

                // Checks run in a fixed order and only the first failure is shown: operator, empty
                // number, number length, empty amount, then an amount of zero or less.
                if(oprlist.getSelectedItemPosition()==0) {
                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(R.string.plsselectoperatoroption), com.allmodulelib.R.drawable.error);
                } else if(txtCustomerMob.getText().toString().length() == 0){
                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.plsentermobileno), com.allmodulelib.R.drawable.error);
                    txtCustomerMob.requestFocus(0);
                } else if(txtCustomerMob.getText().toString().length() != 10){
                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.plsenterdigitmobno), com.allmodulelib.R.drawable.error);
                } else if(txtAmount.getText().toString().length() ==0){
                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.plsenteramnt), com.allmodulelib.R.drawable.error);
                } else if(amount <=0){
                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.plsentercrectamnt), com.allmodulelib.R.drawable.error);
                }
                else {

                    if (ResponseString.getRequiredSmsPin()) {
                        String entrpin = pin.getText().toString();

                        // The PIN is checked before the button is disabled, so a wrong PIN returns
                        // without needing to re-enable it.
                        if (!checkSMSPin(PrepaidOperatorCheck.this, entrpin)) {
                            toastValidationMessage(PrepaidOperatorCheck.this, ErrorSMSPin, com.allmodulelib.R.drawable.error);
                            pin.requestFocus();
                            return;
                        }
                    }

                    // Disabled so repeated taps cannot open several confirmations or send
                    // duplicate recharges. It is re-enabled by CANCEL, by selectCall or by
                    // onClearControl.
                    rechargeButton.setClickable(false);

                    String type = null;
                    if (ResponseString.getATSStatus()) {

                        // Restricted operators always go as a top-up. Otherwise the radios decide,
                        // and r1 is checked last, so it wins if both are checked.
                        if (tSelect) {
                            msgtype="0";
                            type = getResources().getString(R.string.lbl_topup);
                        } else {

                            if (r0.isChecked()) {

                                msgtype="0";
                                type = getResources().getString(R.string.lbl_topup);
                            }
                            if (r1.isChecked()){

                                msgtype="1";
                                type = getResources().getString(R.string.lbl_scheme);
                            }
                        }
                    } else {

                        msgtype="0";
                        type = getResources().getString(R.string.lbl_topup);
                    }
                    try {
                        // msg is the inherited message field that becomes the confirmation dialog
                        // text.
                        msg = "Operator : " + oprName + "\nType : " + type+ "\nMobile No : " + txtCustomerMob.getText().toString()
                                + "\nAmount : " + txtAmount.getText().toString();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.error_occured), com.allmodulelib.R.drawable.error);
                        rechargeButton.setClickable(true);
                    }

                    builder.setTitle(R.string.app_name);
                    builder.setIcon(com.allmodulelib.R.drawable.confirmation);
                    builder.setMessage(msg);
                    builder.setPositiveButton("CONFIRM",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setClickable(false);
                                    dialog.dismiss();
                                    // A member type above the retailer level, with the payment
                                    // gateway flag "1", goes through paymentOption; every other
                                    // case calls RechargesWebServiceCall directly. The amount is
                                    // parsed again from the text field at confirm time.
                                    if (Constants.membertype > Constants.rtlevel) {
                                        if(ResponseString.getPGAvailable().equals("1")){
                                            paymentOption(PrepaidOperatorCheck.this,txtCustomerMob.getText().toString(),
                                                    Double.parseDouble(txtAmount.getText().toString()),msgtype,"MobileRecharge",mOpcode);
                                        }
                                        else{
                                            RechargesWebServiceCall(PrepaidOperatorCheck.this,txtCustomerMob.getText().toString(),
                                                    Double.parseDouble(txtAmount.getText().toString()),msgtype,"MobileRecharge",mOpcode);
                                        }
                                    } else {
                                        RechargesWebServiceCall(PrepaidOperatorCheck.this,txtCustomerMob.getText().toString(),
                                                Double.parseDouble(txtAmount.getText().toString()),msgtype,"MobileRecharge",mOpcode);
                                    }
                                }
                            });

                    builder.setNegativeButton("CANCEL",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    rechargeButton.setClickable(true);
                                    dialog.dismiss();
                                }
                            });

                    // Not cancelable, so the dialog can only be closed through CONFIRM or CANCEL,
                    // and CANCEL is where the recharge button is re-enabled.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        });
        boroffer.setOnClickListener(new BrowsePlanClickListener());
        // A stored circle other than "OTHER", compared without case, goes straight to the simple
        // plan; for example "Delhi" fetches plans at once, while "other" or an empty circle first
        // asks for the circle list.
        btnsimpleplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtAmount.requestFocus();
                if(oprlist.getSelectedItemPosition()==0) {
                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(R.string.plsselectoperatoroption), com.allmodulelib.R.drawable.error);
                } else if(!circleName.isEmpty() && !circleName.toUpperCase().equals("OTHER")) {
                    getSimplePlan(circleName);
                } else {
                    GetMplanCircleList();
                }
            }
        });
        // Moves focus to the amount field when the spinner is touched; returning false lets the
        // spinner still open its list.
        oprlist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                txtAmount.requestFocus();
                return false;
            }
        });

    }

    /**
     * Fetches the circle list with Volley, unlike the other requests here, and shows no progress
     * dialog. On success it opens viewplan_dialog, where choosing a circle leads to getSimplePlan.
     */
    public void GetMplanCircleList()
    {
        try {
            String tempstr = sRequestClass.getProof("GCRL");

                String xml =  soapRequestdata( tempstr,"GetMplanCircleList");
                String URL = CommonSettingGeSe.getURL() + "OtherService.asmx";

                StringRequest circleListRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {


                    @Override
                    public void onResponse(String result) {
                        if (result != null && !result.isEmpty()) {

                            try {
                                // The SOAP reply wraps the JSON, so the text from the first "{" to
                                // the last "}" is cut out; for example "<r>{"MRRESP":{...}}</r>"
                                // becomes "{"MRRESP":{...}}". A reply with no brace makes
                                // substring throw, which the catch below turns into an error
                                // toast.
                                result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                                JSONObject jsonObject = new JSONObject(result);
                                Log.d("jsonObject  group2", "" + jsonObject);


                                jsonObject = jsonObject.getJSONObject("MRRESP");
                                String status = jsonObject.getString("STCODE");
                                ResponseString.setStcode(status);
                                Object object = jsonObject.get("STMSG");

                                // STCODE "0" means success. STMSG can then be an array or a single
                                // object, and both are turned into the same list of circle names.
                                if (status.equals("0")) {
                                    ArrayList<CircleListGeSe> circleListGeSeList = new ArrayList<CircleListGeSe>();
                                    if (object instanceof JSONArray) {
                                        JSONArray jsonarray = jsonObject.getJSONArray("STMSG");

                                        for (int i = 0; i < jsonarray.length(); i++) {
                                            JSONObject jsonobject = jsonarray.getJSONObject(i);

                                            CircleListGeSe circleListGeSe = new CircleListGeSe();

                                            circleListGeSe.setCircleName(jsonobject.getString("CIRNM"));
                                            circleListGeSeList.add(circleListGeSe);
                                        }

                                    } else if (object instanceof JSONObject) {


                                        JSONObject jsonobject = jsonObject.getJSONObject("STMSG");
                                        CircleListGeSe circleListGeSe = new CircleListGeSe();

                                        circleListGeSe.setCircleName(jsonobject.getString("CIRNM"));
                                        circleListGeSeList.add(circleListGeSe);
                                    }
                                    viewplan_dialog(circleListGeSeList);
                                } else {
                                    // On a non-zero status STMSG holds the error text, which is
                                    // stored and shown with the "571" prefix.
                                    ResponseString.setStmsg(jsonObject.getString("STMSG"));
                                    Toast.makeText(PrepaidOperatorCheck.this, "571" + " " + ResponseString.getStmsg(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(PrepaidOperatorCheck.this, "571" + " " + getResources().getString(com.allmodulelib.R.string.error_occured), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("571", "Error: " + error.getMessage());
                        Crashlytics.logException(error);

                        Toast.makeText(PrepaidOperatorCheck.this, "571" + " " + ErrorChecking(PrepaidOperatorCheck.this, "571", error), Toast.LENGTH_LONG).show();
                    }
                }) {

                    @Override
                    public String getBodyContentType() {
                        return "application/soap+xml";
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // The SOAP envelope built before the request is sent as the raw body, with
                        // the soap+xml content type above.
                        return xml.getBytes();
                    }
                };

                // Adding request to request queue
                circleListRequest.setRetryPolicy(new DefaultRetryPolicy(connectTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Queued under a tag so the shared queue can find or cancel this request by name.
                AppController.getInstance().addToRequestQueue(circleListRequest, "CircleList_Req");
            }
            catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Lists the returned circles; choosing one fetches the simple plan for that circle name and
     * closes the list.
     */
    void viewplan_dialog(ArrayList<CircleListGeSe> circleListGeSeList) {
        final Dialog dialog_viewplan = new Dialog(PrepaidOperatorCheck.this,R.style.DialogSlideAnim);
        dialog_viewplan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_viewplan.setContentView(com.allmodulelib.R.layout.product_fragment_layout);
        dialog_viewplan.setCancelable(true);
        ListView prodList = dialog_viewplan.findViewById(com.allmodulelib.R.id.product_listview);
        prodList.setDividerHeight(1);
        MPSAdapter = new MplanCircleAdapter(PrepaidOperatorCheck.this, com.allmodulelib.R.layout.listview_raw, circleListGeSeList);
        prodList.setAdapter(MPSAdapter);
        prodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CircleListGeSe circleList = MPSAdapter.getItem(position);
               getSimplePlan(circleList.getCircleName());
                dialog_viewplan.dismiss();
            }
        });
        prodList.setTextFilterEnabled(true);
        dialog_viewplan.show();
    }

    /**
     * Looks up the offers for the typed number and operator, then shows them in roffer_dialog.
     */
    private void browseROffer() {
        try {
            // Accepts only 10 digits starting with 6 to 9; "9876543210" passes, while "5876543210"
            // or a 9-digit number shows the enter-mobile message.
            if (txtCustomerMob.getText().toString().trim().isEmpty() || (!txtCustomerMob.getText().toString().matches("^[6-9][0-9]{9}$"))) {

                txtCustomerMob.requestFocus();
                toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.plsentermobileno), com.allmodulelib.R.drawable.error);
            } else {
                if (!isInternetConnected(PrepaidOperatorCheck.this)) {
                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.checkinternet), com.allmodulelib.R.drawable.error);
                } else {

                    showProgressDialog(PrepaidOperatorCheck.this);

                    // The request XML carries the request type, the logged-in account's mobile and
                    // SMS password, the selected operator's ServiceID and the customer's number,
                    // and is then wrapped by soapRequestdata.
                    String data = "<MRREQ>";
                    data += "<REQTYPE>GPROD</REQTYPE>";
                    data += "<MOBILENO>" + ResponseString.getMobno().trim() + "</MOBILENO>";
                    data += "<SMSPWD>" + ResponseString.getSmspwd().trim() + "</SMSPWD>";
                    data += "<SERID>" + ServiceID + "</SERID>";
                    data += "<MOBILE>" + txtCustomerMob.getText().toString() + "</MOBILE>";
                    data += "</MRREQ>";

                    String envelope = soapRequestdata(data,"GetPrepaidROffer_Dynamic");

                    String URL = CommonSettingGeSe.getURL() + "OtherService.asmx";

                    AndroidNetworking.post(URL)
                            .setContentType("application/soap+xml")
                            .addByteBody(envelope.getBytes())
                            .setTag("GetPrepaidROffer_Dynamic")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsString(new StringRequestListener() {
                                public void onResponse(String response) {
                                    if (!response.isEmpty()) {

                                        try {

                                            String result = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                            JSONObject jsonObject = new JSONObject(result);
                                            jsonObject = jsonObject.getJSONObject("MRRESP");
                                            // STCODE is read as an int; 0 means STMSG holds the
                                            // offers as an array or a single object, and anything
                                            // else means STMSG is the error text shown to the
                                            // user.
                                            int resultCode = jsonObject.getInt("STCODE");
                                            String status = jsonObject.getString("STMSG");
                                            if (resultCode == 0) {
                                                Object object = jsonObject.get("STMSG");
                                                ArrayList<RofferGeSe> rofferGeSeList = new ArrayList<RofferGeSe>();
                                                if (object instanceof JSONArray) {
                                                    JSONArray jsonarray = jsonObject.getJSONArray("STMSG");

                                                    for (int i = 0; i < jsonarray.length(); i++) {
                                                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                                                        RofferGeSe rofferGeSe = new RofferGeSe();

                                                        rofferGeSe.setAmount(jsonobject.getString("RS"));
                                                        rofferGeSe.setDescription(jsonobject.getString("DESC"));
                                                        rofferGeSeList.add(rofferGeSe);
                                                    }
                                                } else {

                                                    JSONObject jsonobject = jsonObject.getJSONObject("STMSG");
                                                    RofferGeSe rofferGeSe = new RofferGeSe();

                                                    rofferGeSe.setAmount(jsonobject.getString("RS"));
                                                    rofferGeSe.setDescription(jsonobject.getString("DESC"));
                                                    rofferGeSeList.add(rofferGeSe);
                                                }
                                                roffer_dialog(rofferGeSeList);
                                            } else {
                                                toastValidationMessage(PrepaidOperatorCheck.this, status, com.allmodulelib.R.drawable.error);
                                            }
                                            // The progress dialog opened before the request is
                                            // closed on every response path: success, error
                                            // status, parse failure, empty reply and network
                                            // error.
                                            closeProgressDialog();
                                        } catch (Exception e) {
                                            closeProgressDialog();
                                            e.printStackTrace();
                                            toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.error_occured), com.allmodulelib.R.drawable.error);
                                        }
                                    } else {
                                        closeProgressDialog();
                                    }
                                }

                                public void onError(ANError anError) {
                                    if (anError.getErrorCode() != 0) {
                                        Log.d(TAG, anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
                                    } else {
                                        Log.d(TAG, anError.getErrorDetail());
                                    }
                                    closeProgressDialog();
                                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.error_occured), com.allmodulelib.R.drawable.error);
                                }
                            });
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the offers in a list; tapping one copies its amount into the amount field and closes
     * the dialog.
     */
    void roffer_dialog(final ArrayList<RofferGeSe> rofferGeSeList){

        final Dialog dialog_roffer = new Dialog(PrepaidOperatorCheck.this, R.style.DialogSlideAnim);
        dialog_roffer.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_roffer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_roffer.setContentView(com.allmodulelib.R.layout.product_fragment_layout);
        dialog_roffer.setCancelable(true);
        ListView prodList = dialog_roffer.findViewById(com.allmodulelib.R.id.product_listview);
        prodList.setDividerHeight(1);
        AdapterRofferPlan mroffer = new AdapterRofferPlan(PrepaidOperatorCheck.this, R.layout.roffer_plan_row, rofferGeSeList);
        prodList.setAdapter(mroffer);
        prodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                txtAmount.setText(rofferGeSeList.get(position).getAmount());
                dialog_roffer.dismiss();
            }
        });
        prodList.setTextFilterEnabled(true);
        dialog_roffer.show();
    }

    /**
     * Checks that a number is entered and an operator chosen before browsing offers. While offline
     * nothing is shown here, and browseROffer checks the number format and connection again.
     */
    class BrowsePlanClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            txtAmount.requestFocus();
            if(txtCustomerMob.getText().toString().trim().isEmpty()){
                toastValidationMessage(PrepaidOperatorCheck.this, "Please Enter Customer Number", com.allmodulelib.R.drawable.error);
            }else if(oprlist.getSelectedItemPosition() == 0) {
                toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(R.string.plsselectoperatoroption), com.allmodulelib.R.drawable.error);
            }else{
                if (isInternetConnected(PrepaidOperatorCheck.this)) {
                    browseROffer();
                }
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Uses >= here, while the confirm handler uses > to pick the payment path, so a member
        // whose type equals the retailer level gets the retailer menu and is still sent to the
        // direct recharge call.
        if (Constants.membertype >= Constants.rtlevel) {
            inflater.inflate(com.allmodulelib.R.menu.menu_rt, menu);
        } else {
            inflater.inflate(com.allmodulelib.R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles sign-out and last recharge status; every item, handled or not, reports itself
        // consumed by returning true.
        if(item.getItemId()== R.id.action_signout){
            logout(PrepaidOperatorCheck.this);
        }
        else if(item.getItemId()== com.allmodulelib.R.id.action_recharge_status){
            lastRechargeStatus(PrepaidOperatorCheck.this);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a back press with the drawer closed leaves the
        // screen.
        if (fullLayout != null && fullLayout.isDrawerOpen(Gravity.START)) {
            fullLayout.closeDrawer(Gravity.START);
            return;
        }
        // CLEAR_TOP brings back an existing HomePage instead of stacking a new one, and finish
        // removes this screen.
        Intent intent = new Intent(PrepaidOperatorCheck.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog when the screen leaves the foreground so it does not stay
        // open over other screens.
        closeProgressDialog();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Code 3 is the contact pick started from the mobile field's drawable. Setting the text
        // fires the text watcher, so a 10-digit contact number starts an operator lookup.
        if (reqCode == 3) {
            if (resultCode == RESULT_OK) {
                String number = getContactData(data); //call method to get the Contact Data
                txtCustomerMob.setText(number);
            }
        }


    }
    /**
     * Looks up the operator and circle for a 10-digit number and selects the matching spinner
     * entry. It refuses to run when no operator list is loaded, because the match needs that list.
     */
    public void OperatorCheck( String Mobile){

        if(PrepaidList==null || PrepaidList.isEmpty()) {
            toastValidationMessage(PrepaidOperatorCheck.this, "Operator data not found", com.allmodulelib.R.drawable.error);
            return;
        }
        try {
            showProgressDialog(PrepaidOperatorCheck.this);

            String data = "<MRREQ>";
            data += "<REQTYPE>MOPRCH</REQTYPE>";
            data += "<MOBILENO>" + ResponseString.getMobno().trim() + "</MOBILENO>";
            data += "<SMSPWD>" + ResponseString.getSmspwd().trim() + "</SMSPWD>";
            data += "<MOBNO>" + Mobile + "</MOBNO>";
            data += "</MRREQ>";

            String envelope = soapRequestdata(data,"MobileOperatorCheck");

            String URL = CommonSettingGeSe.getURL() + "OtherService.asmx";

            AndroidNetworking.post(URL)
                    .setContentType("application/soap+xml")
                    .addByteBody(envelope.getBytes())
                    .setTag("MobileOperatorCheck")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        public void onResponse(String response) {
                            if (!response.isEmpty()) {
                                try {
                                    String result = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    JSONObject jsonObject = new JSONObject(result);
                                    jsonObject = jsonObject.getJSONObject("MRRESP");
                                    int resultCode = jsonObject.getInt("STCODE");
                                    String status = jsonObject.getString("STMSG");
                                    if (resultCode == 0) {
                                        // tempmob is stored only on success, so after a failed
                                        // lookup the same number is tried again the next time the
                                        // field reaches 10 characters.
                                        tempmob = txtCustomerMob.getText().toString();
                                        jsonObject = jsonObject.getJSONObject("STMSG");
                                        String operator = jsonObject.getString("OPER");
                                        circleName = jsonObject.getString("CIRC");
                                        // The returned name "Vodafone", in any case, is renamed
                                        // "VI" before matching the spinner entries.
                                        if(!operator.isEmpty() && operator.toUpperCase().equals("Vodafone".toUpperCase())){
                                            operator = "VI";
                                        }

                                        // A fresh adapter resets the selection to position 0
                                        // before searching, so a number with no matching operator
                                        // leaves no operator chosen.
                                        spinnerAdapter = new SPAdapterRecharge(PrepaidOperatorCheck.this, R.layout.spinner_item_row, PrepaidList, "pr");
                                        oprlist.setAdapter(spinnerAdapter);
                                        for (int i = 0; i < oprlist.getCount(); i++) {

                                            // Names are trimmed and lower-cased and matched in
                                            // either direction, and the first match wins; for
                                            // example "Airtel" matches "Airtel Prepaid" because
                                            // the item contains the operator. setSelection then
                                            // fires onItemSelected, which loads the operator code,
                                            // link and service id.
                                            if (operator.trim().toLowerCase().contains(spinnerAdapter.getItem(i).getServiceName().trim().toLowerCase())
                                                    || spinnerAdapter.getItem(i).getServiceName().trim().toLowerCase().contains(operator.trim().toLowerCase())) {
                                                oprlist.setSelection(i);
                                                txtAmount.requestFocus();
                                                break;
                                            }
                                        }
                                    } else {
                                        // On a failed lookup the circle is cleared and the spinner
                                        // is reset, so no operator from an earlier number stays
                                        // selected.
                                        circleName = "";
                                        toastValidationMessage(PrepaidOperatorCheck.this, status, com.allmodulelib.R.drawable.error);
                                        spinnerAdapter = new SPAdapterRecharge(PrepaidOperatorCheck.this, R.layout.spinner_item_row, PrepaidList, "pr");
                                        oprlist.setAdapter(spinnerAdapter);
                                    }
                                    closeProgressDialog();
                                } catch (Exception e) {
                                    circleName = "";
                                    closeProgressDialog();
                                    e.printStackTrace();
                                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.error_occured), com.allmodulelib.R.drawable.error);
                                }
                            } else {
                                circleName = "";
                                closeProgressDialog();
                            }
                        }

                        public void onError(ANError anError) {
                            circleName = "";
                            if (anError.getErrorCode() != 0) {
                                Log.d(TAG, anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
                            } else {
                                Log.d(TAG, anError.getErrorDetail());
                            }
                            closeProgressDialog();
                            toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.error_occured), com.allmodulelib.R.drawable.error);
                        }
                    });
        } catch (Exception e) {
            closeProgressDialog();
            e.printStackTrace();
            toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.error_occured), com.allmodulelib.R.drawable.error);
        }
    }

    @Override
    public void selectCall(int mMsg) {

        rechargeButton.setClickable(true);
    }

    @Override
    public void onClearControl() {

        rechargeButton.setClickable(true);
        updateHomeUI(PrepaidOperatorCheck.this);
        oprlist.setAdapter(spinnerAdapter);
        txtCustomerMob.setText("");
        txtAmount.setText("");
        oprPlanLink="";
        pin.setText("");
        txtCustomerMob.requestFocus();
    }

    /**
     * Exact, case-sensitive string match over the array through List.contains; a value not in the
     * array, null included, gives false.
     */
    public static boolean checkArray(String[] array, String val) {
        return Arrays.asList(array).contains(val);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // Only the first result is checked. For request 1 on API 33 and above that is the
                // media image permission, and on older versions the write storage permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    try {
                        spinnerAdapter = new SPAdapterRecharge(PrepaidOperatorCheck.this, R.layout.spinner_item_row, PrepaidList, "pr");
                        oprlist.setAdapter(spinnerAdapter);
                    }catch (Exception e) {
                        toastValidationMessage(PrepaidOperatorCheck.this, TAG + " - " + getResources().getString(com.allmodulelib.R.string.error_occured), com.allmodulelib.R.drawable.error);
                        e.printStackTrace();
                    }
                }
                else {

                    // On denial the spinner gets no adapter from this path; a later successful
                    // operator lookup builds one in OperatorCheck.
                    toastValidationMessage(PrepaidOperatorCheck.this,"Permission Compulsary for Image Save",com.allmodulelib.R.drawable.error);
                }
                break;
            }

        }
    }

    /**
     * Fetches the plan page for the selected operator's ServiceID in the given circle and shows it
     * in viewplanweb_dialog.
     */
    public void getSimplePlan( String Circle){
        try {
            showProgressDialog(PrepaidOperatorCheck.this);

            String data = "<MRREQ>";
            data += "<REQTYPE>GSPLAN</REQTYPE>";
            data += "<MOBILENO>" + ResponseString.getMobno().trim() + "</MOBILENO>";
            data += "<SMSPWD>" + ResponseString.getSmspwd().trim() + "</SMSPWD>";
            data += "<SERID>" + ServiceID + "</SERID>";
            data += "<CIRCLE>" + Circle + "</CIRCLE>";
            data += "</MRREQ>";

            String envelope = soapRequestdata(data,"GetSimplePlan");

            String URL = CommonSettingGeSe.getURL() + "OtherService.asmx";

            AndroidNetworking.post(URL)
                    .setContentType("application/soap+xml")
                    .addByteBody(envelope.getBytes())
                    .setTag("GetSimplePlan")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        public void onResponse(String response) {
                            if (!response.isEmpty()) {

                                try {
                                    String result = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    JSONObject jsonObject = new JSONObject(result);
                                    jsonObject = jsonObject.getJSONObject("MRRESP");
                                    int resultCode = jsonObject.getInt("STCODE");
                                    String status = jsonObject.getString("STMSG");
                                    if (resultCode == 0) {
                                        // On success STMSG holds the plan HTML encoded in Base64,
                                        // which is decoded into UTF-8 text; a decode error lands
                                        // in the catch and shows the generic error.
                                        byte[] b = Base64.decode(status, Base64.DEFAULT);
                                        String planHtml = new String(b, "UTF-8");
                                        viewplanweb_dialog(planHtml);
                                    } else {
                                        toastValidationMessage(PrepaidOperatorCheck.this, status, com.allmodulelib.R.drawable.error);
                                    }
                                    closeProgressDialog();
                                } catch (Exception e) {
                                    closeProgressDialog();
                                    e.printStackTrace();
                                    toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.error_occured), com.allmodulelib.R.drawable.error);
                                }
                            } else {
                                closeProgressDialog();
                            }
                        }
                        public void onError(ANError anError) {
                            if (anError.getErrorCode() != 0) {
                                Log.d(TAG, anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
                            } else {
                                Log.d(TAG, anError.getErrorDetail());
                            }
                            closeProgressDialog();
                            toastValidationMessage(PrepaidOperatorCheck.this, getResources().getString(com.allmodulelib.R.string.error_occured), com.allmodulelib.R.drawable.error);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the plan HTML in a WebView and turns clicks on numbers into an amount through
     * WebAppInterface.
     */
    void viewplanweb_dialog(String planHtml) {
        dialog_viewweb = new Dialog(PrepaidOperatorCheck.this, R.style.DialogSlideAnim);
        dialog_viewweb.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_viewweb.setContentView(R.layout.view_plans_layout);
        dialog_viewweb.setCancelable(true);
        WebView myWebView = dialog_viewweb.findViewById(R.id.webview);
        // JavaScript has to be on both for the injected click script and for the "Android" bridge
        // it calls.
        myWebView.getSettings().setJavaScriptEnabled(true);

        // Add JavaScript interface
        myWebView.addJavascriptInterface(new WebAppInterface(PrepaidOperatorCheck.this), "Android");

        // Set a WebViewClient to enable interactions with web pages
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Inject JavaScript to detect clicks on text elements
                String javascript = "javascript:(function() {" +
                        "  document.body.addEventListener('click', function(e) {" +
                        "    var clickedText = e.target.innerText.trim();" +
                        "    var type = 'string';" +  // Default type
                        "    if (!isNaN(clickedText) && clickedText !== '') {" +  // Check if it's a number
                        "      if (clickedText.indexOf('.') !== -1) {" +  // If it has a decimal point, it's a double
                        "        type = 'double';" +
                        "      } else {" +
                        "        type = 'integer';" +  // Otherwise, it's an integer
                        "      }" +
                        "    }" +
                        "    Android.onTextClicked(clickedText, type);" +  // Pass the clicked text and its type to Android
                        "  });" +
                        "})()";
                // Loading a javascript: URL runs the script in the current page without navigating
                // away from it.
                myWebView.loadUrl(javascript);
            }
        });

        final String mimeType = "text/html";
        final String encoding = "base64";

        // Encode the HTML data you want to display
        String encodedData = Base64.encodeToString(planHtml.getBytes(), Base64.NO_PADDING);

        // Load the encoded data into the WebView
        myWebView.loadData(encodedData, mimeType, encoding);

        dialog_viewweb.show();
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context context) {
            mContext = context;
        }

        // This method will be called when a text element is clicked in the web view
        @JavascriptInterface
        public void onTextClicked(String text, String type) {
            // Only numeric clicks fill the amount and close the plan dialog. Clicks on plain text
            // do nothing. The WebView calls this on a thread of its own, so the views are touched
            // on the UI thread.
            if (type.equals("integer") || type.equals("double")) {
                runOnUiThread(() -> {
                    txtAmount.setText(text);

                    // The null and isShowing checks keep a late click from dismissing a dialog
                    // that is gone or already closed.
                    if (dialog_viewweb != null && dialog_viewweb.isShowing()) {
                        dialog_viewweb.dismiss();
                    }
                });
            }
        }
    }
}
