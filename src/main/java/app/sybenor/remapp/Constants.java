/*
 * Holds app-wide tuning values and the Bluetooth service and characteristic identifiers used to
 * reach the device.
 */
package app.sybenor.remapp;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

public class Constants {

    public static final boolean DEMO_MODE = false;
    public static final long BT_SAFE_TIME = 1000L;

    public static final int CONNECT_TIMEOUT = 10;
    public static final int SCAN_TIMEOUT = 15;

    public static final int SEND_TIMEOUT = 3000;
    /**
     * Command passes this delay with its LED and selected-temperature writes.
     */
    public static final int SEND_DEFAULT_DELAY = 1000;

    public static final int defaultLedColor = Color.BLUE;
    public static final long CHECK_LOG_MILISECS = 1000 * 60; // 1 minute
    public static final long CHECK_COMMAND_ELAPSED_TIME = 1000;
    public static final long UPDATE_INTERVAL = 8000;
    /**
     * The three UUID lists pair up by index. Entry 0 of each list forms one service, write and
     * read set, and entry 1 forms another in which a single characteristic in the Bluetooth base
     * UUID form serves both writing and reading.
     */
    public static List<String> REMAPP_CHARACTERISTIC_UUID_WRITE = Arrays.asList(new String[] { "6e400002-b5a3-f393-e0a9-e50e24dcca9e", "0000ffe1-0000-1000-8000-00805f9b34fb" });
    public static List<String> REMAPP_CHARACTERISTIC_UUID_READ = Arrays.asList(new String[] { "6e400003-b5a3-f393-e0a9-e50e24dcca9e", "0000ffe1-0000-1000-8000-00805f9b34fb" });
    public static final List<String> REMAPP_SERVICE_UUID = Arrays.asList(new String[] { "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "0000ffe0-0000-1000-8000-00805f9b34fb" });
    public static final byte[] PAIR_MESSAGE = new byte[] { 0x01, 0x11 };
    public static final byte[] PAIR_SERIAL_NUMBER = new byte[] { 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38 };
}
