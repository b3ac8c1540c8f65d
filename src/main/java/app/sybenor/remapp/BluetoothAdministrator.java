/*
 * Runs the app's Bluetooth LE link to the device and a blocking request and reply exchange over
 * it, with the connection state held in static fields shared by callers and by the scan and GATT
 * callbacks. refreshDevices scans for 15 seconds, and the scan callback opens a GATT connection to
 * each new device. onServicesDiscovered keeps the device whose service UUID appears in
 * Constants.REMAPP_SERVICE_UUID, turns on notifications for its read characteristic and stores its
 * write characteristic. sendMessage then holds a lock while throwMessage writes a frame, waits for
 * a notification to release a semaphore permit, and reads the reply through catchResponse.
 * initialize must run before instance() or enable, because enable starts an activity from the
 * stored one.
 */
package app.sybenor.remapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothAdministrator {
    private Activity activity;
    /**
     * Null until init() runs, and also null on a device without Bluetooth, which is why each use
     * below checks it first.
     */
    private static BluetoothAdapter btAdapter;

    /**
     * Set only by initialize; instance() returns null before that.
     */
    static BluetoothAdministrator _instance = null;

    /**
     * Eight serial bytes taken from a pairing reply by setSerialNumber; null until a valid reply
     * arrives, in which case getSerialNumber falls back to StartActivity.serialNumber.
     */
    static byte[] serialNumber = null;

    private static boolean enabled = false;
    /**
     * Set true once onServicesDiscovered finds the write characteristic, and set false when the
     * kept gatt reports any state other than connected.
     */
    private static boolean connected = false;
    /**
     * These four handles are all filled by onServicesDiscovered; throwMessage refuses to send
     * while any of them is null.
     */
    private static BluetoothGatt remappGatt = null;
    private static BluetoothGattService remappService = null;
    private static BluetoothGattCharacteristic remappCharacteristicRead = null;
    private static BluetoothGattCharacteristic remappCharacteristicWrite = null;
    /**
     * Addresses of the devices already given a connection, so a device reported again by the scan
     * gets no second one.
     */
    private static Set<String> devicesConnected = new HashSet<>();

    /**
     * Starts with zero permits; a reply notification adds one, and sendMessage waits on it.
     */
    private static Semaphore locker = new Semaphore(0);
    /**
     * Holds a whole write, wait and read exchange, so two callers cannot interleave and take each
     * other's replies.
     */
    private static ReentrantLock mutex = new ReentrantLock();

    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The activity is set before enable() because enable launches the system prompt from it.
     */
    public static void initialize(Activity _activity) {
        _instance = new BluetoothAdministrator();
        _instance.setActivity(_activity);
        _instance.enable();
    }

    //<editor-fold desc="Basics">
    public static BluetoothAdministrator instance() {
        // Null until initialize has run.
        return _instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Enable bluetooth and open preferences window
     */
    public void enable() {
        if (!enabled) {
            init();
        }

        // Shows the system request to turn Bluetooth on with request code 1; this class does not
        // read the result.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        int REQUEST_ENABLE_BT = 1;
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
    /**
     * Disable bluetooth
     */
    public void disable() {
        if (!enabled) {
            init();
        }

        // On a device without an adapter this is a no-op.
        if (btAdapter != null) {
            btAdapter.disable();
        }
    }

    /**
     * Checks if bluetooth is enabled
     * @return status
     */
    public static boolean isEnabled() {
        if (!enabled) {
            init();
        }

        // Reports false when there is no adapter.
        if (btAdapter != null)
            return btAdapter.isEnabled();
        return false;
    }

    /**
     * Invokes BluetoothGatt's hidden refresh() method by reflection to drop the cached service
     * list. Any reflection failure is logged and falls through to the final message, as does a
     * null gatt.
     */
    public static void refreshDeviceCache() {
        System.out.println("Refreshing device cache...");

        try {
            if (remappGatt != null) {
                Method refresh = remappGatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    refresh.invoke(remappGatt);
                    System.out.println("Done device cache refresh.");
                    return;
                }
            }
        }
        catch (Exception e) {
            Log.e("ContentValues", "An exception occurred while refreshing device");
        }

        System.out.println("Cannot refresh cache!");
    }
    /**
     * Re-reads the default adapter on every call.
     */
    public static void init() {
        btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Stop the scanning for BLE devices
     */
    public void stopScan() {
        // getBluetoothLeScanner gives no scanner while the adapter is off, hence the isEnabled
        // check.
        if (btAdapter != null && btAdapter.isEnabled()) {
            BluetoothLeScanner scanner = btAdapter.getBluetoothLeScanner();
            scanner.stopScan(leScanCallback);
        }
    }

    /**
     * Refresh list of BLE devices
     */
    public void refreshDevices() {
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread. The scan starts after 1 ms and stops after 15000 ms,
        // unless onServicesDiscovered stops it earlier. Both tasks check isEnabled again because
        // the adapter may be switched off in between.
        if (btAdapter != null) {
            BluetoothLeScanner scanner = btAdapter.getBluetoothLeScanner();
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Starting scan...");
                    if (btAdapter.isEnabled()) {
                        scanner.startScan(leScanCallback);
                    }
                }
            }, 1);

            int SCAN_PERIOD = 15000;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Scan finished.");
                    if (btAdapter.isEnabled()) {
                        scanner.stopScan(leScanCallback);
                    }
                }
            }, SCAN_PERIOD);
        }
    }

    /**
     * Return the UUIDs of the device by name
     */
    public String getUuids(String name) {
        // Collects the UUIDs of every bonded device with exactly this name, joined by commas, for
        // example "uuidA,uuidB". Returns an empty string when Bluetooth is off or nothing matches.
        StringBuilder ret = new StringBuilder();

        if (isEnabled()) {
            Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
            for (BluetoothDevice device : devices) {
                if (Objects.equals(device.getName(), name)) {
                    ParcelUuid[] uuids = device.getUuids();
                    // A device whose UUIDs are not cached yet has none to add.
                    if (uuids == null)
                        continue;
                    for (int i = 0; i < uuids.length; i++) {
                        // The first UUID starts the string, so no leading comma appears.
                        if (ret.length() == 0) {
                            ret = new StringBuilder(uuids[i].toString());
                        } else {
                            ret.append(",").append(uuids[i].toString());
                        }
                    }
                }
            }
        }

        return ret.toString();
    }

    public static byte[] sendPairMessage(byte[] bytes) {
        // Pairing messages use the fixed Constants.PAIR_SERIAL_NUMBER in the CRC, because the
        // device serial is not known yet.
        return sendMessage(bytes, true, true);
    }

    public static byte[] sendMessage(byte[] bytes) {
        return sendMessage(bytes, true, false);
    }
    //</editor-fold>

    //<editor-fold desc="Validation">
    public static boolean throwMessage(byte[] bytes, boolean addCRC, boolean isPairMessage) {
        System.out.print("Preparing message: ");
        for(int i = 0; i < bytes.length; i++)
            System.out.printf("%02x ", bytes[i]);
        System.out.println();

        if (remappGatt == null || remappService == null ||
                remappCharacteristicWrite == null || remappCharacteristicRead == null) {
           System.out.println("Not connected!");
           return false;
        }

        if (isEnabled()) {
            // Two extra bytes are reserved only when a CRC is appended.
            int newSize = bytes.length + (addCRC ? 2 : 0);

            byte[] newMessage = new byte[newSize];
            System.arraycopy(bytes, 0, newMessage, 0, bytes.length);

            if (addCRC) {
                byte[] crc = ByteUtil.calcCRC(bytes, getSerialNumber(isPairMessage));
                if (crc != null) {
                    newMessage[newSize - 2] = crc[0];
                    newMessage[newSize - 1] = crc[1];
                }
                else {
                    System.out.println("Null CRC");
                    return false;
                }
            }

            // Clears the cached read value first. If no notification arrives, catchResponse then
            // sees an empty value, and fixResponse turns that into null.
            remappCharacteristicRead.setValue("");
            remappCharacteristicWrite.setValue(newMessage);
            if (remappGatt != null) {
                // The boolean from writeCharacteristic is not checked.
                remappGatt.writeCharacteristic(remappCharacteristicWrite);

                return true;
            }

            System.out.println("Dead object remappGatt!");
            return false;
        }

        System.out.println("Not enabled!");
        return false;
    }
    //</editor-fold>

    //<editor-fold desc="Communication">
    /**
     * Send a message to the device
     */
    public static byte[] sendMessage(byte[] bytes, boolean addCRC, boolean isPairMessage) {
        // Returns null when there is no serial number, when throwMessage fails, or when no reply
        // value is cached.
        byte[] ret = null;

        // For a normal message this is null unless pairing succeeded or StartActivity.serialNumber
        // has exactly 8 characters.
        byte[] serialNumber = getSerialNumber(isPairMessage);
        if (serialNumber == null)
            return ret;

        try {
            mutex.lock();

            if (throwMessage(bytes, addCRC, isPairMessage)) {
                System.out.println("Acquiring locker. Waiting ...");
                try {
                    // Waits up to Constants.SEND_TIMEOUT ms for onCharacteristicChanged to release
                    // a permit. The boolean result is not used, so after a timeout the code still
                    // goes on to read.
                    locker.tryAcquire(Constants.SEND_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    locker.release();
                    System.out.println(e);
                }

                try {
                    // A further Constants.BT_SAFE_TIME ms pause always follows, before the reply
                    // is read.
                    Thread.sleep(Constants.BT_SAFE_TIME);
                } catch (InterruptedException e) {
                    System.out.println(e);
                }

                System.out.println("Catching response...");
                ret = catchResponse();
            }
        }
        finally {
            // Unlocking in finally frees the lock even if throwMessage or catchResponse throws.
            mutex.unlock();
        }

        System.out.println(ByteUtil.byteArrayToHex(ret));
        return ret;
    }

    /**
     * Catch response
     */
    public static byte[] catchResponse() {

        byte[] ret;

        // readCharacteristic only starts an asynchronous read, so getValue right after it returns
        // the value already cached, normally the one the notification delivered. It must only be
        // called once remappGatt is set, as sendMessage ensures through throwMessage.
        remappGatt.readCharacteristic(remappCharacteristicRead);
        ret = remappCharacteristicRead.getValue();
        if (ret != null) {
            // Strips the 0xFF padding at the start and one trailing newline.
            ret = ByteUtil.fixResponse(ret);
        }
        else {
            System.out.println("Null response!");
        }

        return ret;
    }

    public static boolean isConnected() {
        return connected;
    }
    //</editor-fold>

    public static void pairDevice(Activity parent) {
        // Sends Constants.PAIR_MESSAGE under the fixed pairing serial and stores the serial taken
        // from the reply; a null or short reply clears it.
        System.out.print("Sending pair message: ");
        System.out.println(ByteUtil.byteArrayToHex(Constants.PAIR_MESSAGE));
        byte[] ret = sendPairMessage(Constants.PAIR_MESSAGE);
        System.out.print("pairDevice->Serial number: ");
        System.out.println(ByteUtil.byteArrayToHex(ret));
        setSerialNumber(parent, ret);
    }

    public static void setSerialNumber(Activity parent, byte[] value) {
        if (value == null) {
            serialNumber = null;
            return;
        }
        // Replies shorter than 12 bytes are rejected and leave no serial number.
        if (value.length < 12) {
            serialNumber = null;
            return;
        }

        serialNumber = new byte[8];
        StringBuilder sn = new StringBuilder();
        // Bytes 2 to 9 are the serial. For example, a reply {x, y, 'A', 'B', 'C', 'D', 'E', 'F',
        // 'G', 'H', c0, c1} stores "ABCDEFGH".
        for (int i = 2; i < 10; i++) {
            sn.append(((char) value[i]));
            serialNumber[i-2] = value[i];
        }

        System.out.print("setSerialNumber->Serial number: ");
        System.out.print(sn);
        System.out.print(" (");
        System.out.print(ByteUtil.byteArrayToHex(serialNumber));
        System.out.println(")");

        // Persists the text form under the key "SerialNumber".
        Preferences.setPreference(parent, "SerialNumber", sn.toString());
    }

    /**
     * The order is the fixed pairing serial for pair messages, then the bytes from the last
     * pairing, then the 8 characters of StartActivity.serialNumber, each cast to a byte
     * ("ABCDEFGH" gives 0x41 to 0x48). Any other length gives null.
     */
    public static byte[] getSerialNumber(boolean isPairMessage) {
        if (isPairMessage)
            return Constants.PAIR_SERIAL_NUMBER;

        if (serialNumber != null)
            return serialNumber;

        String sn = StartActivity.serialNumber;
        byte[] ret = new byte[8];
        if (sn.length() == 8) {
            for(int i = 0; i < 8; i++) {
                ret[i] = (byte) sn.charAt(i);
            }
        }
        else {
            ret = null;
        }
        return ret;
    }

    //<editor-fold desc="BLE Scanning Callbacks">
    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord != null) {
                BluetoothDevice device = result.getDevice();
                // Connects once to every device that reports a scan record, with autoConnect
                // enabled; the service match happens later in onServicesDiscovered.
                if (devicesConnected.add(device.getAddress()))
                    device.connectGatt(activity.getBaseContext(), true, gattCallback);
            }
        }
    };
    //</editor-fold>

    //<editor-fold desc="BLE Gatt Callbacks">
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // Starts discovery once connected. A dropped link is no longer connected; autoConnect
            // brings the same gatt back, and discovery then marks it connected again.
            if (newState == BluetoothProfile.STATE_CONNECTED)
                gatt.discoverServices();
            else if (gatt == remappGatt)
                connected = false;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            // Matched in lowercase against the list of read characteristic UUIDs.
            String uuid = characteristic.getUuid().toString();
            if (Constants.REMAPP_CHARACTERISTIC_UUID_READ.contains(uuid.toLowerCase())) {
                // Only a non-empty value wakes sendMessage. The notifying characteristic replaces
                // the stored one, so catchResponse reads the value it just delivered.
                if (characteristic.getValue().length > 0) {
                    remappCharacteristicRead = characteristic;
                    locker.release();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            List<BluetoothGattService> list = gatt.getServices();
            // The position of a service UUID in REMAPP_SERVICE_UUID selects the read and write
            // characteristic UUIDs at the same position of their two lists.
            for (int i = 0; i < list.size(); i++) {
                String uuid = list.get(i).getUuid().toString();

                if (Constants.REMAPP_SERVICE_UUID.contains(uuid.toLowerCase())) {
                    int index = Constants.REMAPP_SERVICE_UUID.indexOf(uuid.toLowerCase());
                    if (index < 0) {
                        System.out.println("Cannot find UUID");
                        return;
                    }

                    // The gatt is kept as soon as the service matches, before its characteristics
                    // are checked.
                    remappGatt = gatt;
                    remappService = list.get(i);

                    if (remappService != null) {
                        BluetoothGattCharacteristic characteristic = remappService.getCharacteristic(
                                UUID.fromString(Constants.REMAPP_CHARACTERISTIC_UUID_READ.get(index)));

                        if (characteristic != null) {
                            remappCharacteristicRead = characteristic;
                            // Notifications need both the local flag and the enable value written
                            // to the client configuration descriptor (0x2902), the only one written.
                            remappGatt.setCharacteristicNotification(remappCharacteristicRead, true);

                            List<BluetoothGattDescriptor> descriptors = remappCharacteristicRead.getDescriptors();
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                if (!descriptor.getUuid().equals(CLIENT_CONFIGURATION))
                                    continue;
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                remappGatt.writeDescriptor(descriptor);
                            }
                        }

                        characteristic = remappService.getCharacteristic(
                                UUID.fromString(Constants.REMAPP_CHARACTERISTIC_UUID_WRITE.get(index)));

                        if (characteristic != null) {
                            // Finding the write characteristic ends the scan early. connected is
                            // set only here, so a device lacking this characteristic is kept but
                            // never reported as connected.
                            btAdapter.getBluetoothLeScanner().stopScan(leScanCallback);

                            remappCharacteristicWrite = characteristic;
                            connected = true;
                        }
                    }
                }
                else {
                    System.out.println("Unknown service");
                }
            }

            // A device without the service is let go.
            if (gatt != remappGatt)
                gatt.close();
        }
    };
    //</editor-fold>
}
