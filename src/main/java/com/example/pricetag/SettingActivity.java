/*
 * Provides a settings screen for one Bluetooth LE device handed over through the launching Intent.
 * It connects with the Ble library, turns form fields into text command frames written to the
 * device, and keeps the form contents between visits in SharedPreferences. onCreate looks up the
 * views, then initData loads the stored PricetagBean, fills the form and starts the connection,
 * then initListener wires the buttons to the Set* writers. onStop and onDestroy store the form
 * back and drop the connection and its callbacks, while onResume runs initData again. A
 * Timer-driven loop can resend the upgrade command, and showHandler updates the loop button's look
 * on the main thread.
 */
package com.example.pricetag;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.pricetag.base.BaseView;
import com.example.pricetag.base.mvp.Contract;
import com.example.pricetag.base.mvp.Presenter;
import com.example.pricetag.bean.PricetagBean;
import com.example.pricetag.ui.RoundedRectProgressBar;
import com.example.pricetag.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Serves as the Contract.View for the Presenter made in initData: getAddDeviceResponse and
 * showToastMsg only show the given text as a toast, and the loading hooks do nothing. It also owns
 * the BLE session for bleDevice from connect to teardown.
 */
public class SettingActivity extends AppCompatActivity implements BaseView, Contract.View {
    private static final String TAG = "SettingActivity";
    /**
     * Intent extra keys read in initData: the device parcelable, the name shown in the status
     * line, and a client id.
     */
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_BLENAME = "bleName";
    public static final String EXTRA_BLECLIENTID = "bleClientId";
    private RoundedRectProgressBar volumeBar;
    private RoundedRectProgressBar brightnessBar;
    /**
     * Library singleton from Ble.getInstance(). Every connect, write and callback cancellation in
     * this screen goes through it.
     */
    private Ble<BleDevice> ble;
    /**
     * Null when the Intent carries no device. In that case initData skips connecting and every
     * writer below returns false without writing.
     */
    private BleDevice bleDevice;
    private String bleName;
    private String clientid;
    private Contract.Presenter presenter;
    /**
     * Chooses what the loop button does: cancel the running upgrade loop when true, or ask for
     * confirmation and start it when false.
     */
    private boolean isLooping;
    /**
     * Bean returned by getPricetagData. savePricetagData overwrites its fields from the form
     * before storing it.
     */
    PricetagBean pricetagData;
    Button btn_adddevice;
    Button btn_exit_wait;
    Button btn_delete;
    Button btn_upgrade_loop;
    Button btn_set_wifi;
    Button btn_upgrade;
    Button btn_set_appinfo;
    RadioGroup rg_protocol;
    RadioButton rbtn_mqtt;
    RadioButton rbtn_http;
    RadioButton rbtn_http_server;
    EditText edt_wifi_pwd;
    EditText edt_clientid;
    EditText edt_code;
    EditText edt_appid;
    EditText edt_task_address;
    EditText edt_queryCycle;
    EditText edt_mqtt_address;
    EditText edt_iteminfo_address;
    EditText edt_server_address;
    EditText edt_appsecret;
    EditText edt_username;
    EditText edt_upgrade_address;
    LinearLayout layout_task_address;
    LinearLayout layout_queryCycle;
    LinearLayout layout_mqtt_address;
    LinearLayout layout_report_address;
    TextView tv_ble_status;
    TextView tv_task_address_caption;
    TextView tv_queryCycle;
    TextView tv_mqtt_address;
    TextView tv_report_address;
    TextView tv_wifi_name;

    ImageView iv_client_status;
    PriceTagPerson tagPerson;
    /**
     * SSIDs shown in the Wi-Fi picker. initWifiList rebuilds the list each time the picker opens,
     * and the picker's selected index points into it.
     */
    final List<String> optionsWifis = new ArrayList<>();

    /**
     * Non-null only while the upgrade loop is scheduled. cancelLightLoop cancels it and sets it
     * back to null.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView must come first because initData and initListener both use the view fields it
        // assigns.
        initView();
        initData();
        initListener();
    }
    /**
     * Mirrors the link state into the status text and the coloured icon. When the link is ready it
     * turns on notifications and asks for a larger MTU.
     */
    private BleConnectCallback<BleDevice> connectCallback = new BleConnectCallback<BleDevice>() {

        @Override
        public void onConnectionChanged(BleDevice device) {
            Log.e(TAG, "onConnectionChanged: " + device.getConnectionState() + Thread.currentThread().getName());
            // The states are tested in the order connected, connecting, disconnected. A state
            // matching none of them leaves the text and icon as they were.
            if (device.isConnected()) {
                tv_ble_status.setText(bleName + " " + getResources().getString(R.string.device_connected));
                iv_client_status.setImageResource(R.drawable.ble_green);
            } else if (device.isConnecting()) {
                tv_ble_status.setText(bleName + " " + getResources().getString(R.string.device_connecting));
                iv_client_status.setImageResource(R.drawable.ble_yellow);
            } else if (device.isDisconnected()) {
                tv_ble_status.setText(bleName + " " + getResources().getString(R.string.device_disconnected));
                iv_client_status.setImageResource(R.drawable.ble_red);
            }
        }

        // Failures, cancels and service discovery are only logged. The status line changes only
        // through onConnectionChanged.
        @Override
        public void onConnectFailed(BleDevice device, int errorCode) {
            super.onConnectFailed(device, errorCode);
            Log.e(TAG, "onConnectFailed: " + device.getBleName() + " " + errorCode);
        }

        @Override
        public void onConnectCancel(BleDevice device) {
            super.onConnectCancel(device);
            Log.e(TAG, "onConnectCancel: " + device.getBleName());
        }

        @Override
        public void onServicesDiscovered(BleDevice device, BluetoothGatt gatt) {
            super.onServicesDiscovered(device, gatt);
            Log.e(TAG, "onServicesDiscovered: " + device.getBleName());
        }

        @Override
        public void onReady(BleDevice device) {
            super.onReady(device);
            // The MTU request runs on a new thread after a 300 ms sleep, so onReady itself does
            // not block. enableNotify below is called at once, before the MTU request goes out.
            new Thread(() -> {
                try {
                    Thread.sleep(300);
                    // Asks for an MTU of 500. The outcome goes to mtuCallback, which only calls
                    // the base method.
                    ble.setMTU(device.getBleAddress(), 500, mtuCallback);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
            // Notifications are enabled every time the link becomes ready. Incoming values are
            // only logged and never change the form.
            ble.enableNotify(device, true, new BleNotifyCallback<BleDevice>() {
                @Override
                public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
                    UUID uuid = characteristic.getUuid();
                    BleLog.e(TAG, "onChanged==uuid:" + uuid.toString());
                    BleLog.e(TAG, "onChanged==data:" + ByteUtils.bytesToHexString(characteristic.getValue()));

                    byte[] data = characteristic.getValue();
                    // The length passed is one less than the packet size. The decoded text is used
                    // only for the log line.
                    String bufText = ByteUtils.bytesToUtf8(data, data.length-1);
                    BleLog.e(TAG, "onReadSuccess: " + bufText);
                }

                @Override
                public void onNotifySuccess(BleDevice device) {
                    super.onNotifySuccess(device);
                    BleLog.e(TAG, "onNotifySuccess: " + device.getBleName());
                }


            });
        }

    };
    private BleMtuCallback<BleDevice> mtuCallback = new BleMtuCallback<BleDevice>() {
        @Override
        public void onMtuChanged(BleDevice device, int mtu, int status) {
            super.onMtuChanged(device, mtu, status);
        }
    };

    /**
     * Passed to every write. onWriteSuccess is empty, so the Done/Fail toasts come only from the
     * boolean that ble.write returns.
     */
    private BleWriteCallback<BleDevice> writeCallback = new BleWriteCallback<BleDevice>() {

        @Override
        public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {

        }

    };

    /**
     * Logs a read characteristic's value twice: once as UTF-8 text and once as its raw byte
     * values.
     */
    private BleReadCallback<BleDevice> readCallback = new BleReadCallback<BleDevice>() {

        @Override
        public void onReadSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
            super.onReadSuccess(device, characteristic);

            byte[] data = characteristic.getValue();
            BleLog.w(TAG, "onReadSuccess: " + new String(data, StandardCharsets.UTF_8));
            BleLog.w(TAG, "onReadSuccess: " + Arrays.toString(data));
        }

    };
    private void initView() {

        tv_ble_status = findViewById(R.id.tv_ble_status);
        volumeBar = findViewById(R.id.volume_bar);
        brightnessBar = findViewById(R.id.brightness_bar);

        tv_wifi_name = findViewById(R.id.txt_wifi_name);
        edt_wifi_pwd = findViewById(R.id.txt_wifi_pwd);
        edt_appid = findViewById(R.id.edt_appid);
        edt_appsecret = findViewById(R.id.edt_appsecret);
        edt_task_address = findViewById(R.id.edt_task_address);
        edt_mqtt_address = findViewById(R.id.edt_mqtt_address);
        // The report-address field is stored in edt_iteminfo_address, and the MQTT branch sends it
        // as the item-info server.
        edt_iteminfo_address = findViewById(R.id.edt_report_address);
        edt_queryCycle = findViewById(R.id.edt_queryCycle);
        edt_upgrade_address = findViewById(R.id.edt_upgrade);

        tv_task_address_caption = findViewById(R.id.tv_task_address_caption);
        layout_task_address = findViewById(R.id.layout_task_address);
        tv_mqtt_address = findViewById(R.id.tv_mqtt_address);
        layout_mqtt_address = findViewById(R.id.layout_mqtt_address);
        tv_queryCycle = findViewById(R.id.tv_queryCycle);
        layout_queryCycle = findViewById(R.id.layout_queryCycle);
        tv_report_address = findViewById(R.id.tv_report_address);
        layout_report_address = findViewById(R.id.layout_report_address);

        btn_set_wifi = findViewById(R.id.btn_set_wifi);
        btn_set_appinfo = findViewById(R.id.btn_set_appinfo);
        btn_upgrade = findViewById(R.id.btn_upgrade);

        edt_server_address = findViewById(R.id.edt_server_address);
        edt_username = findViewById(R.id.edt_username);
        edt_clientid = findViewById(R.id.edt_clientid);

        btn_adddevice = findViewById(R.id.btn_adddevice);

        rg_protocol = findViewById(R.id.rg_protocol);
        rbtn_mqtt = findViewById(R.id.rbtn_mqtt);
        rbtn_http = findViewById(R.id.rbtn_http);
        rbtn_http_server = findViewById(R.id.rbtn_http_server);

        btn_exit_wait = findViewById(R.id.btn_delete);
        btn_delete = findViewById(R.id.btn_delete);

        btn_upgrade_loop = findViewById(R.id.btn_upgrade_loop);
        iv_client_status = findViewById(R.id.iv_client_status);

    }

    /**
     * Reads the Intent extras, loads and shows the stored settings, and creates the presenter. If
     * a device was passed, it starts connecting with connectCallback. It runs from onCreate and
     * again from every onResume, so the form is refilled from storage and connect is called each
     * time the screen returns.
     */
    private void initData() {
        edt_clientid.setText(clientid);

        ble = Ble.getInstance();

        bleDevice = getIntent().getParcelableExtra(EXTRA_DEVICE);
        bleName = getIntent().getStringExtra(EXTRA_BLENAME);
        clientid = getIntent().getStringExtra(EXTRA_BLECLIENTID);

        // getPricetagData never returns null: it falls back to a new PricetagBean, so
        // dispPricetagData always receives an object.
        pricetagData = getPricetagData();
        dispPricetagData(pricetagData);
        presenter = new Presenter(this);
        // Without a device, the screen still shows and saves settings, but nothing connects and
        // every write reports Fail.
        if (bleDevice == null) return;
        ble.connect(bleDevice, connectCallback);

    }

    private void initListener() {

        // Shows only the fields the chosen protocol uses. MQTT needs the MQTT, report and task
        // addresses; HTTP needs the task address and the query cycle; HTTP server needs none of
        // them.
        rg_protocol.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rbtn_mqtt:
                        tv_mqtt_address.setVisibility(View.VISIBLE);
                        layout_mqtt_address.setVisibility(View.VISIBLE);
                        tv_report_address.setVisibility(View.VISIBLE);
                        layout_report_address.setVisibility(View.VISIBLE);
                        tv_queryCycle.setVisibility(View.GONE);
                        layout_queryCycle.setVisibility(View.GONE);
                        tv_task_address_caption.setVisibility(View.VISIBLE);
                        layout_task_address.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbtn_http:
                        tv_mqtt_address.setVisibility(View.GONE);
                        layout_mqtt_address.setVisibility(View.GONE);
                        tv_report_address.setVisibility(View.GONE);
                        layout_report_address.setVisibility(View.GONE);
                        tv_queryCycle.setVisibility(View.VISIBLE);
                        layout_queryCycle.setVisibility(View.VISIBLE);
                        tv_task_address_caption.setVisibility(View.VISIBLE);
                        layout_task_address.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbtn_http_server:
                        tv_mqtt_address.setVisibility(View.GONE);
                        layout_mqtt_address.setVisibility(View.GONE);
                        tv_report_address.setVisibility(View.GONE);
                        layout_report_address.setVisibility(View.GONE);
                        tv_queryCycle.setVisibility(View.GONE);
                        layout_queryCycle.setVisibility(View.GONE);
                        tv_task_address_caption.setVisibility(View.GONE);
                        layout_task_address.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
        findViewById(R.id.iv_back_setting).setOnClickListener(e -> {
            finish();
        });

        // The value sent is read back from the bar after setProgress, so it is whatever the bar
        // stored, not necessarily the old value - 10. Each button press moves the value by 10.
        findViewById(R.id.btn_volume_down).setOnClickListener(e -> {
            volumeBar.setProgress(volumeBar.progress - 10);
            boolean res = SetVolume(volumeBar.progress);
            showToastForBleWrite(res);
        });
        findViewById(R.id.btn_volume_up).setOnClickListener(e -> {
            volumeBar.setProgress(volumeBar.progress + 10);
            boolean res = SetVolume(volumeBar.progress);
            showToastForBleWrite(res);
        });

        findViewById(R.id.btn_brightness_down).setOnClickListener(e -> {
            brightnessBar.setProgress(brightnessBar.progress - 10);
            boolean res = SetBrightness(brightnessBar.progress);
            showToastForBleWrite(res);
        });
        findViewById(R.id.btn_brightness_up).setOnClickListener(e -> {
            brightnessBar.setProgress(brightnessBar.progress + 10);
            boolean res = SetBrightness(brightnessBar.progress);

            showToastForBleWrite(res);
        });

        // Refills the SSID list from getWifiList before building the picker, so the picker shows
        // what that call returned at that moment. An empty result opens an empty picker.
        findViewById(R.id.btn_select_wifi).setOnClickListener(view -> {
            // 条件选择器
            initWifiList();
            OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 is the index into optionsWifis. Only the name text changes; the
                    // password field keeps whatever it holds.
                    tv_wifi_name.setText(optionsWifis.get(options1));
                }
            })
                    .setTitleText(getResources().getString(R.string.set_wifi_btn_select_wifi))
                    .setContentTextSize(16)//设置滚轮文字大小
                    .build();

            pvOptions.setPicker(optionsWifis);
            pvOptions.show();
        });

        findViewById(R.id.btn_set_wifi).setOnClickListener(view -> {
            // Sends the SSID text as shown, whether it came from the picker or from stored
            // settings.
            boolean res = SetWifi(tv_wifi_name.getText().toString(),edt_wifi_pwd.getText().toString());
            showToastForBleWrite(res);
        });

        // Sends the settings as separate BLE commands with a 200 ms pause after each, on a worker
        // thread so that the pauses do not block the UI thread. The order is app info, then
        // protocol, then the protocol's own servers. The toast reports only the last write made:
        // the protocol for HTTP-server, the query cycle for HTTP, and the item-info server for MQTT.
        findViewById(R.id.btn_set_appinfo).setOnClickListener(view -> new Thread(() -> {
            SetApplication(edt_appid.getText().toString(),edt_appsecret.getText().toString());
            delay(200);

            // HTTP is the default when no radio button is checked.
            String Protocol = PricetagBean.ProHttp;
            switch (rg_protocol.getCheckedRadioButtonId()) {
                case R.id.rbtn_mqtt:
                    Protocol = PricetagBean.ProMqtt;
                    break;
                case R.id.rbtn_http:
                    Protocol = PricetagBean.ProHttp;
                    break;
                case R.id.rbtn_http_server:
                    Protocol = PricetagBean.ProHttp_server;
                    break;
                default:
                    break;
            }
            boolean res = SetAppProtocol(Protocol);
            delay(200);
            if (Protocol.equals(PricetagBean.ProHttp_server)){
                showToastForBleWrite(res);
                return;
            }

            // This is reached for HTTP and MQTT. Both send the task address and the query cycle,
            // and for MQTT the cycle is taken from the current text of its hidden field.
            SetRemoteServer(edt_task_address.getText().toString());
            delay(200);
            // Empty or non-numeric text keeps 5. For example, "abc" sends 5 and "30" sends 30.
            int time = 5;
            try {
                time =Integer.valueOf(edt_queryCycle.getText().toString());
            } catch(Exception e){}

            res = SetQueryCycle(time);
            delay(200);

            if (Protocol.equals(PricetagBean.ProMqtt)) {
                SetMqttServer(edt_mqtt_address.getText().toString());
                delay(200);

                res = SetItemInfoServer(edt_iteminfo_address.getText().toString());
                delay(200);
            }

            showToastForBleWrite(res);
        }).start());
        // The upgrade write happens only after the user confirms, and then on the new thread that
        // showAskAlert's OK handler starts.
        findViewById(R.id.btn_upgrade).setOnClickListener(view -> {
            showAskAlert("", getResources().getString(R.string.ask_firmware_upgrade), () -> {
                boolean res = SetUpgrade(edt_upgrade_address.getText().toString());
                showToastForBleWrite(res);
            });
        });
        // Nothing is posted while the username is empty. The server address is read later, inside
        // doPostAddEasyLabel.
        findViewById(R.id.btn_adddevice).setOnClickListener(view -> {
            if(edt_username.getText().toString().isEmpty()){
                return;
            }
            doPostAddEasyLabel(edt_username.getText().toString(),edt_clientid.getText().toString());
        });
        // Sends the resource-delete command and toasts whether the write succeeded.
        findViewById(R.id.btn_delete).setOnClickListener(view -> {
            boolean res = clearDeviceRes();
            showToastForBleWrite(res);
        });
        // The button toggles. While looping, it stops the loop at once; otherwise it asks for
        // confirmation first. The confirmed start runs on a worker thread, so the button's look is
        // changed through showHandler rather than directly.
        findViewById(R.id.btn_upgrade_loop).setOnClickListener(v -> {
           if (isLooping){
               cancelLightLoop();
           } else{
               showAskAlert("", getResources().getString(R.string.ask_firmware_upgrade), () -> {
                   startLightLoop();
               });
           }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        savePricetagData(pricetagData);

        if (bleDevice != null) {
            if (bleDevice.isConnecting()) {
                ble.cancelConnecting(bleDevice);
            } else if (bleDevice.isConnected()) {
                ble.disconnect(bleDevice);
            }
            ble.cancelCallback(connectCallback);
            ble.cancelCallback(writeCallback);
            ble.cancelCallback(mtuCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        savePricetagData(pricetagData);
        cancelLightLoop();
        if (bleDevice != null) {
            if (bleDevice.isConnecting()) {
                ble.cancelConnecting(bleDevice);
            } else if (bleDevice.isConnected()) {
                ble.disconnect(bleDevice);
            }
            ble.cancelCallback(connectCallback);
            ble.cancelCallback(writeCallback);
            ble.cancelCallback(mtuCallback);
        }
    }

    /**
     * Supplies the Token field for every command frame. clearDeviceRes is the one caller that
     * replaces the value it returns.
     */
    public String CreateToken(){
        return "";
    }

    /**
     * All Set* commands share one frame: "+SET-DEVICE:{" + the object's string form +
     * ",\"Token\":\"" + token + "\"}\r\n", encoded as UTF-8. Each returns false without writing
     * when no device was passed in or it is not connected, and otherwise returns ble.write's result.
     */
    public boolean SetWifi(String name, String password){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        WiFiPerson wiFiPerson = new WiFiPerson();
        wiFiPerson.setSsid(name);
        wiFiPerson.setPasswd(password);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+wiFiPerson+",\"Token\":\"" + TokenStr + "\"}\r\n";

        // UTF-8 is a charset every Java platform must support, so the catch is not reached in
        // practice and sendData is set.
        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Same frame as the others, but built from toVolume rather than the object's default string
     * form. The frame text and its hex bytes are logged before the write.
     */
    public boolean SetVolume(int volume){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        HardwarePerson hardwarePerson = new HardwarePerson();
        hardwarePerson.setVolume(volume);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+hardwarePerson.toVolume()+",\"Token\":\"" + TokenStr + "\"}\r\n";

        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("SetVolume", SendStr);
        Log.i("SetVolume", ByteUtils.bytesToHexString(sendData));
        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Mirrors SetVolume, using toBrightness and logging the frame text and hex bytes before
     * writing.
     */
    public boolean SetBrightness(int brightness){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        HardwarePerson hardwarePerson = new HardwarePerson();
        hardwarePerson.setBrightness(brightness);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+hardwarePerson.toBrightness()+",\"Token\":\"" + TokenStr + "\"}\r\n";
        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("SetBrightness", SendStr);
        Log.i("SetBrightness", ByteUtils.bytesToHexString(sendData));

        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * First write of the app-info sequence. Its result is not kept there; the toast depends only
     * on a later write.
     */
    public boolean SetApplication(String AppID, String AppSecret){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        ApplicationPerson applicationPerson = new ApplicationPerson();
        applicationPerson.setAppID(AppID);
        applicationPerson.setAppSecret(AppSecret);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+applicationPerson+",\"Token\":\"" + TokenStr + "\"}\r\n";

        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Protocol is one of the three PricetagBean constants chosen from the radio group, with HTTP
     * as the fallback.
     */
    public boolean SetAppProtocol(String Protocol){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        AppProtocolPerson appProtocolPerson = new AppProtocolPerson();
        appProtocolPerson.setProtocol(Protocol);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+appProtocolPerson+",\"Token\":\"" + TokenStr + "\"}\r\n";

        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("SetAppProtocol", SendStr);
        Log.i("SetAppProtocol", ByteUtils.bytesToHexString(sendData));

        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Carries the task address field's text, sent for HTTP and MQTT but not for HTTP server.
     */
    public boolean SetRemoteServer(String hosts){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        RemoteServerPerson remoteServerPerson = new RemoteServerPerson();
        remoteServerPerson.setHosts(hosts);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+remoteServerPerson+",\"Token\":\"" + TokenStr + "\"}\r\n";

        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("SetRemoteServer", SendStr);
        Log.i("SetRemoteServer", ByteUtils.bytesToHexString(sendData));
        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Sent only when MQTT is the chosen protocol, just before the item-info server.
     */
    public boolean SetMqttServer(String hosts){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        MqttServerPerson mqttServerPerson = new MqttServerPerson();
        mqttServerPerson.setHosts(hosts);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+mqttServerPerson+",\"Token\":\"" + TokenStr + "\"}\r\n";

        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("SetMqttServer", SendStr);
        Log.i("SetMqttServer", ByteUtils.bytesToHexString(sendData));
        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Last write of the MQTT branch, carrying the report-address field's text.
     */
    public boolean SetItemInfoServer(String hosts){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        ItemInfoServerPerson itemInfoServerPerson = new ItemInfoServerPerson();
        itemInfoServerPerson.setHosts(hosts);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+itemInfoServerPerson+",\"Token\":\"" + TokenStr + "\"}\r\n";

        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("SetItemInfoServer", SendStr);

        Log.i("SetItemInfoServer", ByteUtils.bytesToHexString(sendData));
        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Builds the standard frame around an object holding the given device password.
     */
    public boolean SetDevicePassword(String password){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        DevicePasswordPerson devicePasswordPerson = new DevicePasswordPerson();
        devicePasswordPerson.setPassword(password);
        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+devicePasswordPerson+",\"Token\":\"" + TokenStr + "\"}\r\n";
        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Builds the standard frame around an object holding a new Bluetooth name.
     */
    public boolean SetBluetooth(String newname){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        BluetoothPerson bluetoothPerson = new BluetoothPerson();
        bluetoothPerson.setNewname(newname);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+bluetoothPerson+",\"Token\":\"" + TokenStr + "\"}\r\n";

        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * cycle arrives already parsed: it is 5 when the field did not hold an integer. It is not
     * range-checked before sending.
     */
    public boolean SetQueryCycle(int cycle){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        QueryCycleParson queryCycleParson = new QueryCycleParson();
        queryCycleParson.setCycle(cycle);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+queryCycleParson+",\"Token\":\"" + TokenStr + "\"}\r\n";

        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("SetQueryCycle", SendStr);
        Log.i("SetQueryCycle", ByteUtils.bytesToHexString(sendData));
        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Called once from the upgrade button and repeatedly from the loop timer's thread. Each call
     * reads the address again and writes a new frame.
     */
    public boolean SetUpgrade(String address){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        UpgradePerson upgradePerson = new UpgradePerson();
        upgradePerson.setAddress(address);

        String TokenStr = CreateToken();
        String SendStr = "+SET-DEVICE:"+"{"+upgradePerson+",\"Token\":\"" + TokenStr + "\"}\r\n";

        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("SetUpgrade", SendStr);
        Log.i("SetUpgrade", ByteUtils.bytesToHexString(sendData));
        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Uses the +SET-RES prefix with a fixed play action instead of a settings object.
     */
    public boolean SetResExitWait(){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        String TokenStr = CreateToken();
        String SendStr = "+SET-RES:{\"action\":\"play\",\"Token\":\"" + TokenStr + "\"}\r\n";
        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Sends the +SET-RES delete action. Unlike the other writers, it puts a fixed token string in
     * the frame in place of CreateToken's value.
     */
    public boolean clearDeviceRes(){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        String TokenStr = CreateToken();
        TokenStr = "1270";
        String SendStr = "+SET-RES:{\"action\":\"delete\",\"Token\":\"" + TokenStr + "\"}\r\n";
        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("clearDeviceRes", SendStr);
        Log.i("clearDeviceRes", ByteUtils.bytesToHexString(sendData));
        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Writes a +GET-DEVICE request naming AppID. The boolean only reports the write; incoming
     * notifications are only logged by the callback set in onReady.
     */
    public boolean GetInfo(String type){
        if(bleDevice == null || !bleDevice.isConnected()){
            return false;
        }

        String TokenStr = CreateToken();
        String SendStr = "+GET-DEVICE:"+"{\"types\":\"AppID\",\"Token\":\"" + TokenStr + "\"}\r\n";

        byte[] sendData = null;
        try {
            sendData = SendStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ble.write(bleDevice, sendData, writeCallback);
    }

    /**
     * Appends /openapi/addeasylabel to the server field's text as it is. For example, abc becomes
     * abc/openapi/addeasylabel, and a trailing slash in the field gives a double slash. The
     * username and client id go to the presenter as parameters.
     */
    private void doPostAddEasyLabel(String username,String clientid){

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("username", username);
        paramsMap.put("clientid", clientid);

        String server_address = edt_server_address.getText().toString();
        presenter.addDeviceRequest(server_address + "/openapi/addeasylabel", paramsMap);
    }

    /**
     * Fills the form from the stored settings. Visibility is set here as well as in the radio
     * listener, because on first start initData runs before initListener registers that listener,
     * so setChecked alone would not update the layout. Keep both visibility tables identical. If
     * the stored protocol matches none of the three, no radio is checked and the layout stays as
     * inflated.
     */
    private void dispPricetagData(PricetagBean pricetagData){
       if (pricetagData.getWifiSSID()!= ""){
            tv_wifi_name.setText(pricetagData.getWifiSSID());
        }
        if (pricetagData.getWifiPassword()!= ""){
            edt_wifi_pwd.setText(pricetagData.getWifiPassword());
        }
        if (pricetagData.getAppID()!= ""){
            edt_appid.setText(pricetagData.getAppID());
        }
        if (pricetagData.getAppSecret()!= ""){
            edt_appsecret.setText(pricetagData.getAppSecret());
        }
        if (pricetagData.getTaskAddress()!= ""){
            edt_task_address.setText(pricetagData.getTaskAddress());
        }
        // The query cycle and, below, the two bars are set unconditionally, unlike the text fields
        // around them.
        edt_queryCycle.setText(String.valueOf(pricetagData.getQueryCycle()));
        if (pricetagData.getMqttAddress()!= ""){
            edt_mqtt_address.setText(pricetagData.getMqttAddress());
        }
        if (pricetagData.getIteminfoAddress()!= ""){
            edt_iteminfo_address.setText(pricetagData.getIteminfoAddress());
        }
        if (pricetagData.getUpgradeAddress()!= ""){
            edt_upgrade_address.setText(pricetagData.getUpgradeAddress());
        }
        volumeBar.setProgress(pricetagData.getVolume());
        brightnessBar.setProgress(pricetagData.getBrightness());
       if (pricetagData.getAppProtocol().equals(PricetagBean.ProMqtt)){
            rbtn_mqtt.setChecked(true);
            tv_mqtt_address.setVisibility(View.VISIBLE);
            layout_mqtt_address.setVisibility(View.VISIBLE);
            tv_report_address.setVisibility(View.VISIBLE);
            layout_report_address.setVisibility(View.VISIBLE);
            tv_queryCycle.setVisibility(View.GONE);
            layout_queryCycle.setVisibility(View.GONE);
            tv_task_address_caption.setVisibility(View.VISIBLE);
            layout_task_address.setVisibility(View.VISIBLE);
        } else if (pricetagData.getAppProtocol().equals(PricetagBean.ProHttp)){
            rbtn_http.setChecked(true);
            tv_mqtt_address.setVisibility(View.GONE);
            layout_mqtt_address.setVisibility(View.GONE);
            tv_report_address.setVisibility(View.GONE);
            layout_report_address.setVisibility(View.GONE);
            tv_queryCycle.setVisibility(View.VISIBLE);
            layout_queryCycle.setVisibility(View.VISIBLE);
            tv_task_address_caption.setVisibility(View.VISIBLE);
            layout_task_address.setVisibility(View.VISIBLE);
        } else if (pricetagData.getAppProtocol().equals(PricetagBean.ProHttp_server)){
            rbtn_http_server.setChecked(true);
            tv_mqtt_address.setVisibility(View.GONE);
            layout_mqtt_address.setVisibility(View.GONE);
            tv_report_address.setVisibility(View.GONE);
            layout_report_address.setVisibility(View.GONE);
            tv_queryCycle.setVisibility(View.GONE);
            layout_queryCycle.setVisibility(View.GONE);
            tv_task_address_caption.setVisibility(View.GONE);
            layout_task_address.setVisibility(View.GONE);
        }

        if (pricetagData.getUsername()!= ""){
            edt_username.setText(pricetagData.getUsername());
        }

       if (pricetagData.getServerAddress()!= ""){
           edt_server_address.setText(pricetagData.getServerAddress());
       }
    }

    /**
     * Copies every form field into the bean, serialises it with Java object serialisation,
     * Base64-encodes the bytes and stores them under the PricetagData key of the private PriceTag
     * preferences.
     */
    private void savePricetagData(PricetagBean pricetagData){
        pricetagData.setWifiSSID(tv_wifi_name.getText().toString());
        pricetagData.setWifiPassword(edt_wifi_pwd.getText().toString());
        pricetagData.setAppID(edt_appid.getText().toString());
        pricetagData.setAppSecret(edt_appsecret.getText().toString());
        pricetagData.setTaskAddress(edt_task_address.getText().toString());
        // Non-integer text stores 5, the same fallback the app-info sender uses.
        int queryCycle = 5;
        try {
            queryCycle = Integer.valueOf(edt_queryCycle.getText().toString());
        } catch (NumberFormatException e) {}
        pricetagData.setQueryCycle(queryCycle);
        pricetagData.setMqttAddress(edt_mqtt_address.getText().toString());
        pricetagData.setIteminfoAddress(edt_iteminfo_address.getText().toString());
        pricetagData.setUpgradeAddress(edt_upgrade_address.getText().toString());
        pricetagData.setVolume(volumeBar.progress);
        pricetagData.setBrightness(brightnessBar.progress);

        // Same radio-to-protocol mapping as the app-info button, with HTTP when nothing is
        // checked.
        String Protocol = PricetagBean.ProHttp;
        switch (rg_protocol.getCheckedRadioButtonId()) {
            case R.id.rbtn_mqtt:
                Protocol = PricetagBean.ProMqtt;
                break;
            case R.id.rbtn_http:
                Protocol = PricetagBean.ProHttp;
                break;
            case R.id.rbtn_http_server:
                Protocol = PricetagBean.ProHttp_server;
                break;
            default:
                break;
        }
        pricetagData.setAppProtocol(Protocol);
        pricetagData.setUsername(edt_username.getText().toString());
        pricetagData.setServerAddress(edt_server_address.getText().toString());

        SharedPreferences msharedPreferences = getSharedPreferences("PriceTag", MODE_PRIVATE);

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(pricetagData);
            String sBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = msharedPreferences.edit();
            editor.putString("PricetagData", sBase64);
            // commit writes synchronously, so the value is stored before onStop or onDestroy goes
            // on to disconnect.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses savePricetagData. Any exception, for example when nothing has been stored yet or
     * the stored class no longer matches, leaves the new PricetagBean as the result.
     */
    private PricetagBean getPricetagData(){

        SharedPreferences msharedPreferences = getSharedPreferences("PriceTag", MODE_PRIVATE);
        PricetagBean pricetagData = new PricetagBean();
        try {
            String pricetagBase64 = msharedPreferences.getString("PricetagData","");
            byte[] base64Bytes = Base64.decode(pricetagBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            pricetagData =(PricetagBean) ois.readObject();
        } catch(Exception e){
            e.printStackTrace();
        }

        return pricetagData;
    }

    /**
     * Blocks the calling thread. It is used only from the app-info worker thread, between writes.
     * An interrupt ends the pause early and is only logged.
     */
    public void delay(int time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears optionsWifis and refills it with the SSIDs of getWifiList's results, in the order
     * that list holds them.
     */
    private void initWifiList(){
        optionsWifis.clear();
        List<ScanResult> Wifis = getWifiList();
        for(int i = 0;i < Wifis.size(); i++){
            optionsWifis.add(Wifis.get(i).SSID);
        }
    }

    /**
     * Posts to the UI thread so the worker threads started by the app-info button and by
     * showAskAlert can call it. true shows Done and false shows Fail.
     */
    public void showToastForBleWrite(boolean res){
        String msg;
        if(res){
            msg = "Done";
        } else {
            msg = "Fail";
        }

        runOnUiThread(()->{
            Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
        });

    }

    /**
     * Posts the given text as a short toast on the UI thread, so it can be called from any thread.
     */
    public void showToast(String msg){

        runOnUiThread(()->{
            Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
        });

    }

    /**
     * Builds and shows the dialog on the UI thread. OK runs handle on a new thread, keeping BLE
     * writes and sleeps off the UI thread. Cancel only closes the dialog, and handle never runs.
     */
    public void showAskAlert(String title, String msg, Runnable handle){
        runOnUiThread(()->{
        new AlertDialog.Builder(SettingActivity.this)
                .setTitle(title)
                .setMessage(msg)

                .setPositiveButton("OK", (dialogInterface, i) -> {
                    new Thread(handle).start();
                })
                .setNegativeButton("Cancel", null)
                .create().show();
        });
    }

    /*
     * 获取WIFI列表
     * */
    public List<ScanResult> getWifiList(){

        // Requests a new scan but reads the results straight away, so the list is whatever results
        // the system holds at that moment.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();//开启扫描

        List<ScanResult> listResult = new ArrayList<>();

        // Without fine-location permission the method returns an empty list. The permission is not
        // requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return listResult;
        }
        //得到扫描结果
        List<ScanResult> scanResults = wifiManager.getScanResults();

        if (scanResults != null && scanResults.size() > 0) {

            // Keeps the first result for each SSID-plus-capabilities pair. Two access points named
            // X with the same security appear once, while X open and X secured appear twice.
            // Results with an empty SSID are dropped.
            HashMap<String, Integer> firstIndexByKey = new HashMap<String, Integer>();
            for (int i = 0; i < scanResults.size(); i++) {  //循环遍历把搜到wifi-ssid进行保存

                ScanResult scanResult = scanResults.get(i);
                Log.e("wifi", "搜索的wifi-ssid:" + scanResult.SSID);
                if (!scanResult.SSID.isEmpty()) {

                    String key = scanResult.SSID + " " + scanResult.capabilities;

                    if (!firstIndexByKey.containsKey(key)) {
                        firstIndexByKey.put(key, i);
                        listResult.add(scanResult);
                    }
                }
            }

        } else {
            Log.e("wifi","没有搜索到wifi");
        }
        return listResult;
    }

    /**
     * Handler base for showHandler that keeps its activity only through a WeakReference.
     */
    private static class NoLeakHandler extends Handler {

        private NoLeakHandler(SettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        WeakReference<SettingActivity> activityRef;
    }

    /**
     * The loading hooks are empty, so no progress is shown while the add-device request runs.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToastMsg(String msg) {
        showToast(msg);
    }

    @Override
    public void getAddDeviceResponse(String msg) {
        showToast(msg);
    }

    /**
     * Created with the activity on the main thread, so its messages are handled there. Message 1
     * gives the loop button its stop look and message 2 restores its start look.
     */
    Handler showHandler = new NoLeakHandler(this) {
        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what){
                case 1: { //开始循环发送
                    btn_upgrade_loop.setBackground(getDrawable(R.color.colorWarn));
                    btn_upgrade_loop.setText("Stop Send");
                }break;
                case 2: { //结束循环发送
                    btn_upgrade_loop.setBackground(getDrawable(R.drawable.selector_btn_click_bg));
                    btn_upgrade_loop.setText("Loop Send");
                }break;
            }
        }
    };

    /**
     * Starts a java.util.Timer that sends the upgrade command every 50 ms, beginning 100 ms after
     * the call. Only one timer exists at a time, so a second call while it runs only re-sends
     * message 1 to the handler. isLooping becomes true here, once the timer is scheduled, so a tick
     * still running when the loop is cancelled cannot set it back.
     */
    public void startLightLoop(){
        try {
            showHandler.sendEmptyMessage(1);

            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    // java.util.Timer runs every tick one after another on its own background
                    // thread, so SetUpgrade here is called off the main thread. With fixed-delay
                    // scheduling, a slow write pushes later ticks back instead of overlapping
                    // them.
                    boolean sending = false;

                    @Override
                    public void run() {
                        if (sending) return;
                        sending = true;

                        SetUpgrade(edt_upgrade_address.getText().toString());

                        sending = false;
                    }
                }, 100, 50);//初始启动时间, 时间间隔(50ms)
                isLooping = true;
            }

        }catch (Exception e){
            isLooping = false;
        }
    }

    /**
     * Cancels and drops the timer if one exists, then always marks the loop stopped and asks
     * showHandler to restore the button. Timer.cancel does not interrupt a tick already running,
     * so that tick finishes its write.
     */
    private void cancelLightLoop(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isLooping = false;

        showHandler.sendEmptyMessage(2);
    }
}
