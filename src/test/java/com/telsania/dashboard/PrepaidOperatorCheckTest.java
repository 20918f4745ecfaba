/*
 * Drives PrepaidOperatorCheck and its neighbours through Robolectric, against a RechargeService
 * started on a free port before each test and stopped after it. setUp points CommonSettingGeSe at
 * the service and resets the static session, since ResponseString and PaymentGateway keep state
 * across tests. Replies arrive on networking threads, so pumpUntil sleeps and idles the main
 * looper until a condition holds, failing after ten seconds. select and confirmRecharge idle once
 * for work the UI posts itself. Outcomes are checked through shadows of toasts, dialogs and
 * started intents.
 */
package com.telsania.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.Constants;
import com.paymentgateway.PaymentGateway;
import com.sun.net.httpserver.HttpServer;
import com.telsania.CrashingReport.ExceptionHandler;
import com.telsania.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import rechargeservice.RechargeService;

/** The screen's jobs, through the app as it starts, against the replacement service on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidOperatorCheckTest {

    private RechargeService service;

    @Before
    public void setUp() throws IOException {
        service = RechargeService.start(0);
        CommonSettingGeSe.setURL("http://127.0.0.1:" + service.port() + RechargeService.BASE);
        // The default member is type 5, RT level 5, with no ATS and no SMS pin. Tests that want
        // other values call session again before open, since a screen opened afterwards shows
        // them.
        session("5", "5", false, false);
        ResponseString.setPGAvailable("0");
        // The gateway answers unpaid unless a test sets it paid.
        PaymentGateway.setPaidForTest(false);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Sets every field the screen reads, so no value from an earlier test carries over; 1234 is
     * the pin that a correct SMS pin entry must match.
     */
    private static void session(String memberType, String rtLevel, boolean ats, boolean smsPin) {
        ResponseString.setMobno("9000000001");
        ResponseString.setSmspwd("1234");
        ResponseString.setBalance("1000.00");
        ResponseString.setMemberType(memberType);
        ResponseString.setRTLevel(rtLevel);
        ResponseString.setATSStatus(ats);
        ResponseString.setRequiredSmsPin(smsPin);
    }

    private static PrepaidOperatorCheck open() {
        // Granted before building so the screen attaches its operators at once; the test that
        // needs the permission request builds the activity without this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return Robolectric.buildActivity(PrepaidOperatorCheck.class).setup().get();
    }

    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms so networking threads can answer, then runs what they posted to
        // the main looper. The closing assert fails the test once ten seconds pass without the
        // condition.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Matches only the latest toast, so an earlier toast with the same text would satisfy it
        // at once; refusedOrBadRepliesShowMessages resets ShadowToast for that reason.
        pumpUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void select(PrepaidOperatorCheck a, int position) {
        a.oprlist.setSelection(position);
        // The looper runs once so that callbacks the selection posted have run before callers read
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a number and waits until the service's lookup has selected its operator. */
    private static void lookUp(PrepaidOperatorCheck a, String number, int position) throws InterruptedException {
        a.txtCustomerMob.setText(number);
        // Waits for both the selected position and a non-empty circle name, which the lookup reply
        // sets.
        pumpUntil(() -> a.oprlist.getSelectedItemPosition() == position && !a.circleName.isEmpty());
    }

    private static String toast(int id) {
        // Resolves the app's string so the assertions follow the resource text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static AlertDialog confirmRecharge(PrepaidOperatorCheck a) {
        // The click opens the confirmation; its positive button and one idle then start the
        // recharge or the payment choice.
        a.rechargeButton.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return confirm;
    }

    @Test
    public void opensWithTitleOperatorsAndSession() {
        session("6", "5", true, true);
        PrepaidOperatorCheck a = open();
        CharSequence title = a.getSupportActionBar().getTitle();
        assertEquals("Prepaid Recharge", title.toString());
        // The title text carries a white ForegroundColorSpan.
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(0xFFFFFFFF, spans[0].getForegroundColor());
        // Five rows: the "Select Operator" placeholder plus four stored operators, the last at
        // position 4.
        assertEquals(5, a.oprlist.getAdapter().getCount());
        assertEquals("Select Operator", a.spinnerAdapter.getItem(0).getServiceName());
        assertEquals("BSNL", a.spinnerAdapter.getItem(4).getServiceName());
        // With ATS and SMS pin on, both the type row and the pin field show; the second session
        // below turns both off, and both are gone.
        assertEquals(View.VISIBLE, a.rtypeLayout.getVisibility());
        assertEquals(View.VISIBLE, a.smspin_textInputLayout.getVisibility());
        // The screen turns the session's member type and RT level strings into these ints.
        assertEquals(6, Constants.membertype);
        assertEquals(5, Constants.rtlevel);
        assertEquals("Balance : 1000.00", ((TextView) a.findViewById(R.id.txtBalance)).getText().toString());

        session("5", "5", false, false);
        a = open();
        assertEquals(View.GONE, a.rtypeLayout.getVisibility());
        assertEquals(View.GONE, a.smspin_textInputLayout.getVisibility());
    }

    @Test
    public void permissionAnswerAttachesOperatorsOrShowsError() {
        // Built without the grant, so the screen asks for the image permission and attaches no
        // adapter yet.
        PrepaidOperatorCheck a = Robolectric.buildActivity(PrepaidOperatorCheck.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        assertNull(a.oprlist.getAdapter());

        // A denial toasts the reason and attaches nothing; a later grant under the same request
        // code 1 attaches all five rows.
        a.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Compulsary for Image Save", ShadowToast.getTextOfLatestToast());
        assertNull(a.oprlist.getAdapter());

        a.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(5, a.oprlist.getAdapter().getCount());
    }

    @Test
    public void lookupSelectsOperatorAndKeepsCircle() throws InterruptedException {
        PrepaidOperatorCheck a = open();
        // This number resolves to position 3; the screen keeps the looked-up number in tempmob and
        // the circle in circleName.
        lookUp(a, "9925123456", 3);
        assertEquals("VI", a.spinnerAdapter.getItem(3).getServiceName());
        assertEquals("Gujarat", a.circleName);
        assertEquals("9925123456", a.tempmob);
    }

    @Test
    public void refusedOrBadRepliesShowMessages() throws Exception {
        PrepaidOperatorCheck a = open();
        // A number the service does not recognise gives its refusal toast, leaves circleName empty
        // and keeps the selection at the placeholder.
        a.txtCustomerMob.setText("8000000000");
        awaitToast("Operator not found for this number");
        assertEquals("", a.circleName);
        assertEquals(0, a.oprlist.getSelectedItemPosition());

        // A second server on the loopback answers every path with 200 and an HTML page. With no
        // braces in it, the body holds no JSON to parse, and the screen shows error_occured.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        try {
            CommonSettingGeSe.setURL("http://127.0.0.1:" + bad.getAddress().getPort() + "/");
            // Cleared so that an older toast cannot satisfy awaitToast.
            ShadowToast.reset();
            a.txtCustomerMob.setText("9876543210");
            awaitToast(toast(R.string.error_occured));
        } finally {
            bad.stop(0);
        }

        // the circle list (Volley) with no service listening
        service.stop();
        // Same port, but nothing is listening. The expected text ends in checkinternet, which
        // ErrorChecking gives for a NoConnectionError.
        CommonSettingGeSe.setURL("http://127.0.0.1:" + service.port() + RechargeService.BASE);
        select(a, 1);
        a.btnsimpleplan.performClick();
        awaitToast("571 " + toast(R.string.checkinternet));
    }

    @Test
    public void choosingOperatorKeepsItsDataAndCustomerCare() {
        // ATS is on before open. Operator 1 then shows its customer care number and hides the type
        // row; operator 2 reverses both, and tSelect follows.
        ResponseString.setATSStatus(true);
        PrepaidOperatorCheck a = open();
        select(a, 1);
        // The chosen operator's values land in mOpcode, ServiceID and oprPlanLink.
        assertEquals("RA", a.mOpcode);
        assertEquals("101", a.ServiceID);
        assertEquals("https://plans.service-host.example/airtel", a.oprPlanLink);
        assertEquals(View.VISIBLE, a.linearLayout.getVisibility());
        assertEquals("121", a.txtcus_num.getText().toString());
        assertEquals(View.GONE, a.rtypeLayout.getVisibility());
        assertTrue(a.tSelect);

        select(a, 2);
        assertEquals(View.GONE, a.linearLayout.getVisibility());
        assertEquals(View.VISIBLE, a.rtypeLayout.getVisibility());
        assertFalse(a.tSelect);
    }

    @Test
    public void contactIconPicksNumber() {
        PrepaidOperatorCheck a = open();
        // One pixel inside the right edge, where the contact icon sits; lifting there starts a
        // contact pick with request code 3.
        float iconX = a.txtCustomerMob.getRight() - 1;
        assertTrue(a.txtCustomerMob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, iconX, 1, 0)));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(3, pick.requestCode);

        Uri row = Uri.parse("content://com.android.contacts/data/7");
        // A fake row for that URI: moveToFirst succeeds, every column reads as the formatted
        // number, and close does nothing, so getContactData's try-with-resources can close it.
        shadowOf(a.getContentResolver()).setCursor(row, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "+91 70123-45678";
            }

            @Override
            public void close() {
            }
        });
        shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(row));
        // getContactData keeps the digits only, 917012345678, and then the last ten.
        assertEquals("7012345678", a.txtCustomerMob.getText().toString());
    }

    @Test
    public void viewPlansOpensLinkOrTellsWhy() {
        PrepaidOperatorCheck a = open();
        // With no operator the screen asks for one, and operator 3 has no plan link. Operator 1
        // starts ViewPlans with its link, which the WebView then loads.
        a.btnViewPlan.performClick();
        assertEquals(toast(R.string.plsselectoperatoroption), ShadowToast.getTextOfLatestToast());
        select(a, 3);
        a.btnViewPlan.performClick();
        assertEquals("URL Not Available", ShadowToast.getTextOfLatestToast());

        select(a, 1);
        a.btnViewPlan.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewPlans.class.getName(), started.getComponent().getClassName());
        ViewPlans plans = Robolectric.buildActivity(ViewPlans.class, started).setup().get();
        WebView web = plans.findViewById(R.id.webview);
        assertEquals("https://plans.service-host.example/airtel", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void rechargeClearsFormAndUpdatesBalance() throws InterruptedException {
        PrepaidOperatorCheck a = open();
        lookUp(a, "9876543210", 1);
        a.txtAmount.setText("199");
        a.rechargeButton.performClick();
        // Clicking disables the button before the confirmation shows.
        assertFalse(a.rechargeButton.isClickable());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation lists operator, type, number and amount, one per line.
        assertEquals("Operator : Airtel\nType : Top-up\nMobile No : 9876543210\nAmount : 199",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success message carries the service's reference. The drawer then shows 1000.00 less
        // 199, the form is reset and the button is enabled again.
        awaitToast("Top-up recharge of Rs 199.00 to 9876543210 (Airtel) successful, ref 1001");
        assertEquals("801.00", ResponseString.getBalance());
        assertEquals("Balance : 801.00", ((TextView) a.findViewById(R.id.txtBalance)).getText().toString());
        assertEquals("", a.txtCustomerMob.getText().toString());
        assertEquals("", a.txtAmount.getText().toString());
        assertEquals(0, a.oprlist.getSelectedItemPosition());
        assertTrue(a.rechargeButton.isClickable());
    }

    @Test
    public void rechargeChecksRunInOrder() {
        ResponseString.setRequiredSmsPin(true);
        PrepaidOperatorCheck a = open();
        // Checks run in a fixed order and stop at the first problem: operator, empty number, a
        // five-digit number, empty amount, zero amount, then SMS pin.
        a.rechargeButton.performClick();
        assertEquals(toast(R.string.plsselectoperatoroption), ShadowToast.getTextOfLatestToast());
        select(a, 2);
        a.rechargeButton.performClick();
        assertEquals(toast(R.string.plsentermobileno), ShadowToast.getTextOfLatestToast());
        a.txtCustomerMob.setText("70123");
        a.rechargeButton.performClick();
        assertEquals(toast(R.string.plsenterdigitmobno), ShadowToast.getTextOfLatestToast());
        a.txtCustomerMob.setText("7012345678");
        a.rechargeButton.performClick();
        assertEquals(toast(R.string.plsenteramnt), ShadowToast.getTextOfLatestToast());
        a.txtAmount.setText("0");
        a.rechargeButton.performClick();
        assertEquals(toast(R.string.plsentercrectamnt), ShadowToast.getTextOfLatestToast());
        a.txtAmount.setText("155");
        a.pin.setText("9999");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.rechargeButton.performClick();
        assertEquals(a.ErrorSMSPin, ShadowToast.getTextOfLatestToast());
        // A wrong pin toasts ErrorSMSPin and opens no confirmation, so the latest dialog is still
        // the earlier one.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // 1234 matches the session pin; cancelling the confirmation makes the button clickable
        // again.
        a.pin.setText("1234");
        a.rechargeButton.performClick();
        assertFalse(a.rechargeButton.isClickable());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.rechargeButton.isClickable());
    }

    @Test
    public void refusedRechargeShowsMessageAndReenablesButton() throws InterruptedException {
        PrepaidOperatorCheck a = open();
        lookUp(a, "7012345678", 2);
        // 5000 exceeds the 1000.00 balance and the service refuses. The message is toasted and the
        // button re-enabled, while the number and balance are kept.
        a.txtAmount.setText("5000");
        confirmRecharge(a);
        awaitToast("Insufficient balance");
        assertTrue(a.rechargeButton.isClickable());
        assertEquals("7012345678", a.txtCustomerMob.getText().toString());
        assertEquals("1000.00", ResponseString.getBalance());
    }

    @Test
    public void paymentOptionGatewayUnpaidThenWallet() throws InterruptedException {
        // With member type 6 and PGAvailable 1, confirming leads to a second dialog, the payment
        // choice.
        session("6", "5", false, false);
        ResponseString.setPGAvailable("1");
        PrepaidOperatorCheck a = open();
        lookUp(a, "9447123456", 4);
        a.txtAmount.setText("107");
        AlertDialog confirm = confirmRecharge(a);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(options != confirm);
        // Item 1 is the gateway, which answers unpaid: the gateway's message shows, the button
        // comes back and no recharge runs.
        shadowOf(options).clickOnItem(1);
        assertEquals(PaymentGateway.UNPAID_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertTrue(a.rechargeButton.isClickable());
        assertEquals("1000.00", ResponseString.getBalance());

        confirmRecharge(a);
        // Item 0, the wallet, sends the recharge: 1000.00 less 107 leaves 893.00.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        awaitToast("Top-up recharge of Rs 107.00 to 9447123456 (BSNL) successful, ref 1001");
        assertEquals("893.00", ResponseString.getBalance());

        // Once the gateway reports paid, item 1 sends the recharge too, under the service's next
        // reference.
        PaymentGateway.setPaidForTest(true);
        lookUp(a, "9447000001", 4);
        a.txtAmount.setText("197");
        confirmRecharge(a);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        awaitToast("Top-up recharge of Rs 197.00 to 9447000001 (BSNL) successful, ref 1002");
    }

    @Test
    public void rOffersFillAmount() throws InterruptedException {
        PrepaidOperatorCheck a = open();
        a.boroffer.performClick();
        // Offers first need a number. After a failed lookup, an operator picked by hand still gets
        // plsentermobileno; after a successful lookup the offers open.
        assertEquals("Please Enter Customer Number", ShadowToast.getTextOfLatestToast());
        a.txtCustomerMob.setText("5876543210");
        awaitToast("Operator not found for this number");
        a.boroffer.performClick();
        assertEquals(toast(R.string.plsselectoperatoroption), ShadowToast.getTextOfLatestToast());
        select(a, 1);
        a.boroffer.performClick();
        assertEquals(toast(R.string.plsentermobileno), ShadowToast.getTextOfLatestToast());

        lookUp(a, "9876543210", 1);
        a.boroffer.performClick();
        // The offers arrive over the network, so this waits for the dialog that holds the list.
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.product_listview) != null);
        ListView offers = ShadowDialog.getLatestDialog().findViewById(R.id.product_listview);
        assertEquals(1, offers.getAdapter().getCount());
        // Tapping the only offer puts its amount into the field.
        offers.performItemClick(null, 0, 0);
        assertEquals("299", a.txtAmount.getText().toString());

        lookUp(a, "7012345678", 2);
        // Kept so the wait below ignores the previous offers dialog.
        Dialog single = ShadowDialog.getLatestDialog();
        a.boroffer.performClick();
        pumpUntil(() -> ShadowDialog.getLatestDialog() != single && ShadowDialog.getLatestDialog().findViewById(R.id.product_listview) != null);
        offers = ShadowDialog.getLatestDialog().findViewById(R.id.product_listview);
        assertEquals(2, offers.getAdapter().getCount());
        // This number has two offers, and the second one's amount is taken.
        offers.performItemClick(null, 1, 1);
        assertEquals("666", a.txtAmount.getText().toString());
    }

    private static void tapPlanAmount(PrepaidOperatorCheck a, String amount) throws InterruptedException {
        // The plans dialog appears only after the service replies.
        pumpUntil(() -> a.dialog_viewweb != null && a.dialog_viewweb.isShowing());
        WebView web = a.dialog_viewweb.findViewById(R.id.webview);
        // The page is loaded as base64 data; the MIME decoder tolerates line breaks in it.
        String page = new String(Base64.getMimeDecoder().decode(shadowOf(web).getLastLoadData().data), StandardCharsets.UTF_8);
        // The amount must appear as a table cell before it is tapped.
        assertTrue(page, page.contains("<td>" + amount + "</td>"));
        // This is the object the page reaches as "Android".
        PrepaidOperatorCheck.WebAppInterface bridge = (PrepaidOperatorCheck.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // The WebView calls its JavaScript interface on a thread of its own, not the UI thread.
        Thread javaBridge = new Thread(() -> bridge.onTextClicked(amount, "integer"));
        javaBridge.start();
        javaBridge.join();
        // It leaves the views to the UI thread: nothing has changed before the main looper runs.
        assertEquals("", a.txtAmount.getText().toString());
        // Once the looper runs, the amount is filled in and the dialog closed.
        pumpUntil(() -> amount.equals(a.txtAmount.getText().toString()) && !a.dialog_viewweb.isShowing());
    }

    @Test
    public void simplePlanOfKnownCircle() throws InterruptedException {
        PrepaidOperatorCheck a = open();
        // A looked-up number with a known circle opens the plans at once.
        lookUp(a, "9876543210", 1);
        a.btnsimpleplan.performClick();
        tapPlanAmount(a, "719");
    }

    @Test
    public void simplePlanThroughCircleList() throws InterruptedException {
        PrepaidOperatorCheck a = open();
        lookUp(a, "9447123456", 4);
        // With circle "Other", the plan button opens a five-row circle list first; picking row 2
        // opens that circle's plans.
        assertEquals("Other", a.circleName);
        a.btnsimpleplan.performClick();
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.product_listview) != null);
        ListView circles = ShadowDialog.getLatestDialog().findViewById(R.id.product_listview);
        assertEquals(5, circles.getAdapter().getCount());
        assertEquals("Karnataka", ((TextView) circles.getAdapter().getView(2, null, circles)).getText().toString());
        circles.performItemClick(null, 2, 2);
        tapPlanAmount(a, "397");
    }

    @Test
    public void menuShowsLastRechargeStatusAndSignsOut() throws InterruptedException {
        PrepaidOperatorCheck a = open();
        // A PopupMenu only supplies an empty Menu to fill.
        Menu menu = new PopupMenu(a, a.oprlist).getMenu();
        a.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_recharge_status));
        // With RT level 7 the status item is left out while sign-out stays.
        Constants.rtlevel = 7;
        Menu signout = new PopupMenu(a, a.oprlist).getMenu();
        a.onCreateOptionsMenu(signout);
        assertNull(signout.findItem(R.id.action_recharge_status));
        assertNotNull(signout.findItem(R.id.action_signout));

        lookUp(a, "9876543210", 1);
        a.txtAmount.setText("299");
        confirmRecharge(a);
        awaitToast("Top-up recharge of Rs 299.00 to 9876543210 (Airtel) successful, ref 1001");
        // After a recharge, the status item shows the service's last recharge message in an alert.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_recharge_status));
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString().equals("Top-up recharge of Rs 299.00 to 9876543210 (Airtel) successful, ref 1001"));

        // Sign-out empties the number and pin and finishes the screen.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_signout));
        assertEquals("", ResponseString.getMobno());
        assertEquals("", ResponseString.getSmspwd());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesDrawerThenReturnsHome() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // The home button starts the prepaid screen.
        home.findViewById(R.id.btnPrepaid).performClick();
        assertEquals(PrepaidOperatorCheck.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        PrepaidOperatorCheck a = open();
        a.fullLayout.openDrawer(Gravity.START, false);
        assertTrue(a.fullLayout.isDrawerOpen(Gravity.START));
        // The first back press, with the drawer open, only closes the drawer.
        a.onBackPressed();
        // Robolectric draws no frames: step the drawer's close animation to its end by hand
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.fullLayout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.fullLayout.isDrawerOpen(Gravity.START));
        assertFalse(a.isFinishing());
        // The second back press starts HomePage with CLEAR_TOP and finishes this screen.
        a.onBackPressed();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void crashHandlerInstalledOnceRecordsAndHandsOn() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // This recording handler becomes the one that ExceptionHandler finds as previous.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            open();
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(installed instanceof ExceptionHandler);
            // A second open leaves the same instance in place, so the handler is installed once,
            // not chained again.
            open();
            assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());
            RuntimeException crash = new IllegalStateException("crash");
            // The crash is logged under the Crashlytics tag and then passed on to the recording
            // handler.
            installed.uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            assertSame(crash, ShadowLog.getLogsForTag("Crashlytics").get(0).throwable);
        } finally {
            // Restores the handler so later tests run with the usual one.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
