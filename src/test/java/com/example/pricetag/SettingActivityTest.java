/*
 * Robolectric tests that launch SettingActivity with a device extra, press its buttons and radios,
 * and check the frames recorded for the tag, the toasts, the view states and the saved
 * preferences. Work the activity posts to the main looper runs only when a test idles it, and work
 * on its own threads is awaited through waitFor, which polls while idling. Each test uses its own
 * tag address, so recorded frames are not shared between tests.
 */
package com.example.pricetag;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.pricetag.ui.RoundedRectProgressBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.Tag;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import labelserver.LabelServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh address per test instance keeps the tag looked up below apart from other tests'
     * tags.
     */
    private final String address = "tag-" + System.nanoTime();
    private final Tag tag = Tag.of(address);
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    /** Launches the screen the way the host does, for the tag "Tag1" with client id "client-7". */
    private ActivityController<SettingActivity> launch() {
        // Carries the device, its name and a client id; tests later expect "Tag1 " before each
        // status text and "client-7" in the client id field.
        Intent intent = new Intent(app, SettingActivity.class)
                .putExtra(SettingActivity.EXTRA_DEVICE, new BleDevice(address, "Tag1"))
                .putExtra(SettingActivity.EXTRA_BLENAME, "Tag1")
                .putExtra(SettingActivity.EXTRA_BLECLIENTID, "client-7");
        controller = Robolectric.buildActivity(SettingActivity.class, intent);
        // Taken before any lifecycle step, so a test can check the screen between create and
        // resume.
        activity = controller.get();
        return controller;
    }

    private SettingActivity open() {
        // setup runs create, start and resume; idling then runs what those steps posted, such as
        // the connection result.
        launch().setup();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private BleDevice device() {
        // Reads back the same BleDevice the intent carried, so tests disconnect exactly the device
        // the activity connected.
        return activity.getIntent().getParcelableExtra(SettingActivity.EXTRA_DEVICE);
    }

    private <V extends View> V view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void setText(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // Idled after the click so posted UI changes and toasts are visible to the next assert.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Presses a button of the most recent dialog; which is one of the DialogInterface.BUTTON_
     * constants.
     */
    private void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each pass so
        // tasks posted by worker threads run; the final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private int icon() {
        // Identifies the status image by the drawable resource it was created from, so tests can
        // assert ble_yellow, ble_green or ble_red.
        return shadowOf(((ImageView) view(R.id.iv_client_status)).getDrawable()).getCreatedFromResId();
    }

    private static String setDevice(String member) {
        // Expected frame for one member plus an empty Token: "\"QueryCycle\":{\"cycle\":5}" gives
        // +SET-DEVICE:{"QueryCycle":{"cycle":5},"Token":""} ending in CR LF.
        return "+SET-DEVICE:{" + member + ",\"Token\":\"\"}\r\n";
    }

    private int visible(int... ids) {
        int mask = 0;
        for (int i = 0; i < ids.length; i++) {
            boolean shown = view(ids[i]).getVisibility() == View.VISIBLE;
            // Bit i stands for ids[i], so the first id is the lowest bit; for ids a, b, c with
            // only a and c visible the mask is 0b101.
            mask |= shown ? 1 << i : 0;
        }
        return mask;
    }

    @Test
    public void openingConnectsShowsTheStateAndReadiesTheTag() throws Exception {
        // create alone leaves the link connecting and yellow; connected and green appear only
        // after start, resume and an idle.
        launch().create();
        assertEquals("Tag1 " + activity.getString(R.string.device_connecting), text(R.id.tv_ble_status));
        assertEquals(R.drawable.ble_yellow, icon());
        controller.start().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals("Tag1 " + activity.getString(R.string.device_connected), text(R.id.tv_ble_status));
        assertEquals(R.drawable.ble_green, icon());
        assertEquals("client-7", text(R.id.edt_clientid));
        assertTrue(tag.notifying);
        // The MTU change completes asynchronously, so it is polled instead of asserted at once.
        waitFor(() -> tag.mtu == 500);
    }

    @Test
    public void protocolRadiosShowAndHideTheFieldGroups() {
        open();
        int[] groups = {R.id.tv_task_address_caption, R.id.layout_task_address, R.id.tv_queryCycle,
                R.id.layout_queryCycle, R.id.tv_mqtt_address, R.id.layout_mqtt_address,
                R.id.tv_report_address, R.id.layout_report_address};
        ((RadioButton) view(R.id.rbtn_mqtt)).setChecked(true);
        // Read from bit 0 upward in the order of groups: MQTT shows the task, MQTT and report
        // pairs but hides the cycle pair; HTTP shows only the task and cycle pairs; HTTP-SERVER
        // hides all four.
        assertEquals(0b11110011, visible(groups));
        ((RadioButton) view(R.id.rbtn_http)).setChecked(true);
        assertEquals(0b00001111, visible(groups));
        ((RadioButton) view(R.id.rbtn_http_server)).setChecked(true);
        assertEquals(0, visible(groups));
    }

    @Test
    public void backClosesAndStopDisconnectsAndReleases() {
        open();
        click(R.id.iv_back_setting);
        assertTrue(activity.isFinishing());
        // Stopping disconnects, which sets the red disconnected status.
        controller.pause().stop();
        assertEquals("Tag1 " + activity.getString(R.string.device_disconnected), text(R.id.tv_ble_status));
        assertEquals(R.drawable.ble_red, icon());
        // Blanks the status and disconnects again; the text staying blank shows the stopped
        // activity no longer reacts to connection changes.
        setText(R.id.tv_ble_status, "");
        Ble.<BleDevice>getInstance().disconnect(device());
        assertEquals("", text(R.id.tv_ble_status));
    }

    @Test
    public void selectWifiListsEachNetworkOnceAndFillsTheName() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A duplicated Shop, an empty SSID and Cafe; the list must hold Shop and Cafe once each,
        // in that order.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Shop", "00:00:00:00:00:01", "[WPA2]", -40, 2412),
                ShadowScanResult.newInstance("Shop", "00:00:00:00:00:02", "[WPA2]", -50, 2412),
                ShadowScanResult.newInstance("", "00:00:00:00:00:03", "[WPA2]", -60, 2412),
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:04", "[ESS]", -70, 2437)));
        open();
        click(R.id.btn_select_wifi);
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Without fine location permission the list comes up empty.
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.btn_select_wifi);
        list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is Cafe, since the duplicate and the empty name were dropped.
        list.performItemClick(null, 1, 1);
        assertEquals("Cafe", text(R.id.txt_wifi_name));
    }

    @Test
    public void setWifiSendsOneFrameOrFailsWhenDisconnected() throws Exception {
        open();
        // Quotes in the SSID check that the frame escapes them instead of breaking the JSON.
        setText(R.id.txt_wifi_name, "Shop \"A\"");
        setText(R.id.txt_wifi_pwd, "pw");
        click(R.id.btn_set_wifi);
        assertEquals(List.of(setDevice("\"WiFi\":{\"ssid\":\"Shop \\\"A\\\"\",\"passwd\":\"pw\"}")), tag.frames);
        String frame = tag.frames.get(0);
        // Strips the +SET-DEVICE: prefix and the two-character CR LF tail, then parses the rest to
        // prove the escaped name round-trips.
        JSONObject json = new JSONObject(frame.substring("+SET-DEVICE:".length(), frame.length() - 2));
        assertEquals("Shop \"A\"", json.getJSONObject("WiFi").getString("ssid"));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        // Once disconnected, a tap sends nothing and toasts Fail.
        Ble.<BleDevice>getInstance().disconnect(device());
        click(R.id.btn_set_wifi);
        assertEquals(1, tag.frames.size());
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());

        // An activity built with no intent extras has no device, so the tap fails too; the three
        // toasts are Done, Fail and Fail.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(R.id.btn_set_wifi);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeMovesByTenWithinRangeAndSendsTheBarValue() {
        open();
        RoundedRectProgressBar bar = view(R.id.volume_bar);
        click(R.id.btn_volume_up);
        assertEquals(60, bar.progress);
        // Set to 95 so the next step of ten would reach 105; the frame carries the clamped 100,
        // and 5 minus ten likewise sends 0.
        bar.setProgress(95);
        click(R.id.btn_volume_up);
        bar.setProgress(5);
        click(R.id.btn_volume_down);
        assertEquals(0, bar.progress);
        assertEquals(List.of(setDevice("\"Hardware\":{\"volume\":60}"), setDevice("\"Hardware\":{\"volume\":100}"),
                setDevice("\"Hardware\":{\"volume\":0}")), tag.frames);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brightnessMovesByTenAndSendsTheBarValue() {
        open();
        // Brightness starts at 50, so one step down gives 40.
        click(R.id.btn_brightness_down);
        assertEquals(40, ((RoundedRectProgressBar) view(R.id.brightness_bar)).progress);
        assertEquals(List.of(setDevice("\"Hardware\":{\"brightness\":40}")), tag.frames);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the app-settings button, which must return at once, and waits for its toast. */
    private void sendAppSettings() throws InterruptedException {
        // Counted first so the wait below looks for a toast newer than any earlier one.
        int toasts = ShadowToast.shownToastCount();
        long start = System.nanoTime();
        view(R.id.btn_set_appinfo).performClick();
        // 150 ms in nanoseconds; the tap must return that fast, so the frames have to go out off
        // the main thread.
        assertTrue(System.nanoTime() - start < 150_000_000L);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void appSettingsSendTheProtocolsFramesInOrder() throws Exception {
        open();
        setText(R.id.edt_appid, "id1");
        setText(R.id.edt_appsecret, "s1");
        setText(R.id.edt_task_address, "task:8080");
        // A cycle typed as "5s" still goes out as the number 5.
        setText(R.id.edt_queryCycle, "5s");
        setText(R.id.edt_mqtt_address, "mqtt:1883");
        setText(R.id.edt_report_address, "info:80");
        String app = setDevice("\"Application\":{\"appID\":\"id1\",\"appSecret\":\"s1\"}");
        String task = setDevice("\"RemoteServer\":{\"hosts\":\"task:8080\"}");
        String cycle = setDevice("\"QueryCycle\":{\"cycle\":5}");

        ((RadioButton) view(R.id.rbtn_http_server)).setChecked(true);
        // HTTP-SERVER sends only the sign-in and protocol frames; HTTP adds the task server and
        // cycle; MQTT adds the MQTT and item info servers after those, always in this order.
        sendAppSettings();
        assertEquals(List.of(app, setDevice("\"AppProtocol\":{\"protocol\":\"HTTP-SERVER\"}")), tag.frames);
        // Cleared so each protocol's frames are compared on their own.
        tag.frames.clear();
        ((RadioButton) view(R.id.rbtn_http)).setChecked(true);
        sendAppSettings();
        assertEquals(List.of(app, setDevice("\"AppProtocol\":{\"protocol\":\"HTTP\"}"), task, cycle), tag.frames);
        tag.frames.clear();
        ((RadioButton) view(R.id.rbtn_mqtt)).setChecked(true);
        sendAppSettings();
        assertEquals(List.of(app, setDevice("\"AppProtocol\":{\"protocol\":\"MQTT\"}"), task, cycle,
                setDevice("\"MqttServer\":{\"hosts\":\"mqtt:1883\"}"),
                setDevice("\"ItemInfoServer\":{\"hosts\":\"info:80\"}")), tag.frames);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeSendsOnlyAfterOk() throws Exception {
        open();
        setText(R.id.edt_upgrade, "fw:80");
        click(R.id.btn_upgrade);
        // Cancelling must send nothing; the 100 ms sleep leaves time for a stray send to show up.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        Thread.sleep(100);
        assertTrue(tag.frames.isEmpty());
        click(R.id.btn_upgrade);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The send runs off the main thread, so its Done toast is polled.
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(setDevice("\"Upgrade\":{\"address\":\"fw:80\"}")), tag.frames);
    }

    @Test
    public void loopSendRepeatsUntilPressedAgain() throws Exception {
        open();
        click(R.id.btn_upgrade_loop);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // At least three frames proves the send repeats.
        waitFor(() -> tag.frames.size() >= 3);
        assertEquals("Stop Send", text(R.id.btn_upgrade_loop));
        click(R.id.btn_upgrade_loop);
        assertEquals("Loop Send", text(R.id.btn_upgrade_loop));
        // The first sleep lets a send already under way land; the count must then stay put for 200
        // ms.
        Thread.sleep(100);
        int sent = tag.frames.size();
        Thread.sleep(200);
        assertEquals(sent, tag.frames.size());

        click(R.id.btn_upgrade_loop);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> tag.frames.size() > sent);
        // Destroying while the loop runs must end it; java.util.Timer threads are named Timer-N,
        // so none with that prefix may remain.
        controller.pause().stop().destroy();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
    }

    @Test
    public void addDeviceShowsTheServersReplyAndSkipsAnEmptyUsername() throws Exception {
        LabelServer server = new LabelServer(0);
        // Stopped in finally so a failed assert does not leave the server running.
        try {
            open();
            setText(R.id.edt_server_address, "http://127.0.0.1:" + server.getPort());
            setText(R.id.edt_username, "alice");
            click(R.id.btn_adddevice);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The toast shows the raw reply body, here JSON with code 0, and the server recorded
            // the username under the intent's client id.
            assertEquals(0, new JSONObject(ShadowToast.getTextOfLatestToast()).getInt("code"));
            assertEquals("alice", server.labels.get("client-7"));

            setText(R.id.edt_username, "");
            click(R.id.btn_adddevice);
            // An empty username must skip the request: after 200 ms and an idle the single earlier
            // toast is still the only one.
            Thread.sleep(200);
            shadowOf(getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void addDeviceWithNoServerToastsTheFailure() throws Exception {
        LabelServer server = new LabelServer(0);
        // Stopped before use, so nothing listens on its port and the Presenter's exception text
        // reaches the toast.
        server.stop();
        open();
        setText(R.id.edt_server_address, "http://127.0.0.1:" + server.getPort());
        setText(R.id.edt_username, "alice");
        click(R.id.btn_adddevice);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }

    @Test
    public void deleteSendsTheResDeleteFrame() {
        open();
        click(R.id.btn_delete);
        // Uses +SET-RES with action delete, and unlike the +SET-DEVICE frames its Token is not
        // empty.
        assertEquals(List.of("+SET-RES:{\"action\":\"delete\",\"Token\":\"1270\"}\r\n"), tag.frames);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formIsSavedOnStopAndRestoredOnTheNextStart() {
        open();
        int[] fields = {R.id.txt_wifi_name, R.id.txt_wifi_pwd, R.id.edt_appid, R.id.edt_appsecret,
                R.id.edt_task_address, R.id.edt_queryCycle, R.id.edt_mqtt_address, R.id.edt_report_address,
                R.id.edt_upgrade, R.id.edt_username, R.id.edt_server_address};
        for (int id : fields) {
            // Each field gets a value built from its own id, so a value restored into the wrong
            // view fails the compare.
            setText(id, "v" + id);
        }
        // The cycle field gets a number instead, since the saved form holds the cycle as an int.
        setText(R.id.edt_queryCycle, "9");
        click(R.id.btn_volume_up);
        click(R.id.btn_brightness_down);
        ((RadioButton) view(R.id.rbtn_mqtt)).setChecked(true);
        // The stop saves the form; the next open builds a fresh controller and activity.
        controller.pause().stop().destroy();

        open();
        for (int id : fields) {
            assertEquals(id == R.id.edt_queryCycle ? "9" : "v" + id, text(id));
        }
        assertEquals(60, ((RoundedRectProgressBar) view(R.id.volume_bar)).progress);
        assertEquals(40, ((RoundedRectProgressBar) view(R.id.brightness_bar)).progress);
        assertTrue(((RadioButton) view(R.id.rbtn_mqtt)).isChecked());
        // The restored MQTT choice also restores visibility: the MQTT pair shows and the cycle
        // pair stays hidden.
        assertEquals(View.VISIBLE, view(R.id.layout_mqtt_address).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_queryCycle).getVisibility());
    }

    @Test
    public void unreadableSavedDataGivesTheDefaults() {
        // PriceTag and PricetagData are the preference file and key the form is kept under; the
        // string stored here does not read back as a form, so every field falls back to the
        // PricetagBean defaults.
        app.getSharedPreferences("PriceTag", Context.MODE_PRIVATE).edit()
                .putString("PricetagData", "bm90IGEgYmVhbg==").commit();
        open();
        assertEquals("5", text(R.id.edt_queryCycle));
        assertEquals(50, ((RoundedRectProgressBar) view(R.id.volume_bar)).progress);
        assertTrue(((RadioButton) view(R.id.rbtn_http)).isChecked());
        assertEquals("", text(R.id.edt_appid));
    }

    @Test
    public void notificationFromTheTagIsDecoded() {
        open();
        // The expected log keeps the CR but not the LF of the sent text.
        tag.send("hello\r\n");
        assertTrue(ShadowLog.getLogsForTag("SettingActivity").stream()
                .anyMatch(log -> log.msg.equals("onReadSuccess: hello\r")));
    }

    @Test
    public void publicCommandsWriteTheirFrames() {
        open();
        // Each command returns true when written while connected; after the disconnect below
        // SetBluetooth returns false.
        assertTrue(activity.SetDevicePassword("1234"));
        assertTrue(activity.SetBluetooth("Shelf-2"));
        assertTrue(activity.SetResExitWait());
        assertTrue(activity.GetInfo("AppID"));
        // SetResExitWait writes a +SET-RES play frame and GetInfo a +GET-DEVICE frame naming the
        // requested types, both with an empty Token.
        assertEquals(List.of(setDevice("\"DevicePassword\":{\"password\":\"1234\"}"),
                setDevice("\"Bluetooth\":{\"newname\":\"Shelf-2\"}"),
                "+SET-RES:{\"action\":\"play\",\"Token\":\"\"}\r\n",
                "+GET-DEVICE:{\"types\":\"AppID\",\"Token\":\"\"}\r\n"), tag.frames);
        Ble.<BleDevice>getInstance().disconnect(device());
        assertFalse(activity.SetBluetooth("Shelf-3"));
    }
}
