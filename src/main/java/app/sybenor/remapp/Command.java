/*
 * Builds six-byte request frames for the device and hands each one to the MessageQueue singleton,
 * tagged with a CommandType. Read methods send frames that start 1, 3 and end 0, 1, and the third
 * and fourth bytes pick the quantity to read. Write methods send frames that start 1, 6 and carry
 * the new value in the last two bytes. Several setters also update Status locally, and setPowerOn
 * chooses a mode from stored preferences or Status before handing it to setMode. The LED methods
 * share getColorValue, which maps a strip and side to three selector bytes for red, green and
 * blue.
 */
package app.sybenor.remapp;

import android.app.Activity;

public class Command {
    public static void getStatus() {
        MessageQueue.instance().sendMessage(CommandType.STATUS, new byte[]{1, 3, -126, (byte) 0xe6, 0, 1});
    }

    public static void getAlarms() {
        MessageQueue.instance().sendMessage(CommandType.ALARMS, new byte[]{1, 3, -126, (byte) 0xe7, 0, 1});
    }

    public static void getErrors() {
        MessageQueue.instance().sendMessage(CommandType.ERRORS, new byte[]{1, 3, -126, (byte) 0xe8, 0, 1});
    }

    public static void getHours() {
        // One call enqueues six separate reads, each with its own CommandType; the fourth byte
        // steps by two from 64 to 74.
        MessageQueue.instance().sendMessage(CommandType.MACHINE_HOURS, new byte[]{1, 3, -125, 64, 0, 1});
        MessageQueue.instance().sendMessage(CommandType.ON_HOURS, new byte[]{1, 3, -125, 66, 0, 1});
        MessageQueue.instance().sendMessage(CommandType.CMP1_HOURS, new byte[]{1, 3, -125, 68, 0, 1});
        MessageQueue.instance().sendMessage(CommandType.CMP2_HOURS, new byte[]{1, 3, -125, 70, 0, 1});
        MessageQueue.instance().sendMessage(CommandType.BLOWER_HOURS, new byte[]{1, 3, -125, 72, 0, 1});
        MessageQueue.instance().sendMessage(CommandType.ELECTRO_HOURS, new byte[]{1, 3, -125, 74, 0, 1});
    }

    public static void getAmbienceTemperature() {
        MessageQueue.instance().sendMessage(CommandType.AMBIENCETEMPERATURE, new byte[]{1, 3, -126, (byte) 0xe3, 0, 1});
    }

    public static void getExternalTemperature() {
        MessageQueue.instance().sendMessage(CommandType.EXTERNALTEMPERATURE, new byte[]{1, 3, -126, (byte) 0xe2, 0, 1});
    }

    public static void getSelectedTemperature() {
        MessageQueue.instance().sendMessage(CommandType.SELECTEDTEMPERATURE_READ, new byte[]{1, 3, -126, (byte) 0xdd, 0, 1});
    }

    public static void getMode() {
        MessageQueue.instance().sendMessage(CommandType.MODE_READ, new byte[]{1, 3, -126, (byte) 0xdc, 0, 1});
    }

    public static void getFanPower() {
        MessageQueue.instance().sendMessage(CommandType.FAN, new byte[]{1, 3, -126, (byte) 0xde, 0, 1});
    }

    public static void getBattery1() {
        MessageQueue.instance().sendMessage(CommandType.BATTERY1_READ, new byte[]{1, 3, -127, 2, 0, 1});
    }

    public static void getBattery2() {
        MessageQueue.instance().sendMessage(CommandType.BATTERY2_READ, new byte[]{1, 3, -127, 8, 0, 1});
    }

    public static void getTimer() {
        MessageQueue.instance().sendMessage(CommandType.TIMER, new byte[]{1, 3, -126, (byte) 0xe0, 0, 1});
    }

    public static void getLedColor(boolean internal, boolean left) {
        // Each of the three selector bytes goes into byte 4 of its own read, one read per color
        // channel.
        byte[] led = getColorValue(internal, left);
        byte[] command = new byte[]{1, 3, -127, led[0], 0, 1};
        MessageQueue.instance().sendMessage(CommandType.LED_R, command);

        command = new byte[]{1, 3, -127, led[1], 0, 1};
        MessageQueue.instance().sendMessage(CommandType.LED_G, command);

        command = new byte[]{1, 3, -127, led[2], 0, 1};
        MessageQueue.instance().sendMessage(CommandType.LED_B, command);
    }

    public static void setPowerOn() {
        // INVALID means no mode has been chosen yet, so the fallbacks below run.
        Protocol.Mode newMode = Protocol.Mode.INVALID;

        // PowerOffActivity is preferred over MainActivity as the context for reading preferences;
        // if neither instance exists, the stored mode is skipped.
        Activity actualActivity = PowerOffActivity.instance();
        if (actualActivity == null) {
            actualActivity = MainActivity.instance();
        }

        if (actualActivity != null) {
            String lastMode = Preferences.getPreference(actualActivity, "SelectedMode");
            newMode = Protocol.modeFromString(lastMode);
        }

        // Falls back to the current Status mode but never restarts in OFF or INVALID. For example,
        // with no stored preference and Status at OFF, AUTO is sent.
        if (newMode == Protocol.Mode.INVALID) {
            if (Status.selectedMode() == Protocol.Mode.INVALID || Status.selectedMode() == Protocol.Mode.OFF) {
                newMode = Protocol.Mode.AUTO;
            } else {
                newMode = Status.selectedMode();
            }
        }

        System.out.printf("Starting with mode %s", ModeFragment.getModeString(newMode));
        setMode(Protocol.modeToInt(newMode));
    }

    public static void setPowerOff() {
        System.out.println("Powering off! Executing setMode(0)");
        // The raw mode value 0 is sent directly rather than going through Protocol.Mode.
        setMode(0);
    }

    /**
     * Sends zero on all six color channels, covering both sides of the chosen strip.
     */
    public static void setLedOff(boolean internal) {
        setLedColor(internal,true,0,0,0);
        setLedColor(internal,false,0,0,0);
    }

    public static void setLedColor(boolean internal, boolean left, int r, int g, int b) {
        byte command[];
        byte led[] = getColorValue(internal, left);

        // Each 0–255 channel is scaled to 0–100 with integer division, so r=255 gives 100 and
        // r=128 gives 12800/255 = 50. These writes pass SEND_DEFAULT_DELAY to the queue, unlike
        // the reads.
        command = new byte[]{1, 6, -127, led[0], (byte) (r * 100 / 255), 0};
        MessageQueue.instance().sendMessage(CommandType.LED_R, command, Constants.SEND_DEFAULT_DELAY);

        command = new byte[]{1, 6, -127, led[1], (byte) (g * 100 / 255), 0};
        MessageQueue.instance().sendMessage(CommandType.LED_G, command, Constants.SEND_DEFAULT_DELAY);

        command = new byte[]{1, 6, -127, led[2], (byte) (b * 100 / 255), 0};
        MessageQueue.instance().sendMessage(CommandType.LED_B, command, Constants.SEND_DEFAULT_DELAY);
    }

    public static void setLedPower(boolean internal, int percentage) {
        byte led;
        // Power uses one selector byte per strip, 113 for internal and 114 for external, with no
        // choice of side; the percentage is cast straight to a byte.
        if (internal) {
            led = 113;
        } else {
            led = 114;
        }

        byte command[] = new byte[]{1, 6, -127, led, (byte) percentage, 0};
        MessageQueue.instance().sendMessage(CommandType.LED_PW, command, Constants.SEND_DEFAULT_DELAY);

    }

    public static void setSelectedTemperature(double temp) {
        // ByteUtil.writeTemperature supplies the two value bytes. Status is updated only after the
        // write has been enqueued.
        byte[] temperature = ByteUtil.writeTemperature(temp);

        byte command[] = new byte[]{1, 6, -126, (byte) 0xdd, temperature[0], temperature[1]};
        MessageQueue.instance().sendMessage(CommandType.SELECTEDTEMPERATURE, command, Constants.SEND_DEFAULT_DELAY);

        Status.setSelectedTemperature(temp);
    }

    public static void setMode(Protocol.Mode mode) {
        setMode(Protocol.modeToInt(mode));
    }

    public static void setMode(int mode) {
        System.out.println("SetMode called!");
        // Only the low eight bits of mode fit in byte 4; byte 5 is always 0.
        byte[] command = {1, 6, -126, (byte) 0xdc, (byte) mode, 0};
        MessageQueue.instance().sendMessage(CommandType.MODE, command);
    }

    public static void setFanPower(int percent) {
        // Here Status is updated before the frame is enqueued.
        Status.setFanPower(percent);
        byte command[] = {1, 6, -126, (byte) 0xde, (byte) percent, 0};
        MessageQueue.instance().sendMessage(CommandType.FAN, command);
    }

    /**
     * Returns a new array on each call, holding the red, green and blue selector bytes for one of
     * four strip and side combinations: 44–46 for internal left, 47–49 for internal not-left,
     * 107–109 for external left and 110–112 for external not-left.
     */
    public static byte[] getColorValue(boolean internal, boolean left) {
        byte colorCmds[] = new byte[]{0, 0, 0};
        if (internal) {
            if (left) {
                colorCmds[0] = 44;
                colorCmds[1] = 45;
                colorCmds[2] = 46;
            } else {
                colorCmds[0] = 47;
                colorCmds[1] = 48;
                colorCmds[2] = 49;

            }
        } else {
            if (left) {
                colorCmds[0] = 107;
                colorCmds[1] = 108;
                colorCmds[2] = 109;
            } else {
                colorCmds[0] = 110;
                colorCmds[1] = 111;
                colorCmds[2] = 112;
            }
        }

        return colorCmds;
    }

    public static void setBattery1(int voltage) {
        // Both battery writes split the voltage into two bytes with ByteUtil.intToTwoBytes. They
        // differ only in the selector byte, 2 or 8, which matches the one used by getBattery1 and
        // getBattery2.
        byte bytesVoltage[] = ByteUtil.intToTwoBytes(voltage);

        byte command[] = new byte[]{1, 6, -127, 2, bytesVoltage[0], bytesVoltage[1]};
        MessageQueue.instance().sendMessage(CommandType.BATTERY1, command);
    }

    public static void setBattery2(int voltage) {
        byte bytesVoltage[] = ByteUtil.intToTwoBytes(voltage);

        byte command[] = new byte[]{1, 6, -127, 8, bytesVoltage[0], bytesVoltage[1]};
        MessageQueue.instance().sendMessage(CommandType.BATTERY2, command);
    }

    public static void setTimer(int hours, int minutes) {
        // The timer is sent as a total number of seconds, split into the last two bytes; for
        // example, 1 h 30 min gives 3600 + 1800 = 5400.
        int secondsTimer = hours * 3600 + minutes * 60;
        Status.setTimer(secondsTimer);

        byte bytesSeconds[] = ByteUtil.intToTwoBytes(secondsTimer);
        System.out.printf("Setting timer to %d seconds\n", secondsTimer);
        byte command[] = new byte[]{1, 6, -126, (byte) 0xe0, bytesSeconds[0], bytesSeconds[1]};
        MessageQueue.instance().sendMessage(CommandType.TIMER, command);
    }

    /**
     * Labels each queued frame. MODE and SELECTEDTEMPERATURE have separate read values, while FAN,
     * TIMER and LED_R/G/B tag both reads and writes.
     */
    enum CommandType {
        STATUS,
        ALARMS,
        ERRORS,
        LED_R,
        LED_G,
        LED_B,
        LED_PW,
        SELECTEDTEMPERATURE,
        SELECTEDTEMPERATURE_READ,
        EXTERNALTEMPERATURE,
        AMBIENCETEMPERATURE,
        MODE,
        MODE_READ,
        FAN,
        MACHINE_HOURS,
        ON_HOURS,
        CMP1_HOURS,
        CMP2_HOURS,
        BLOWER_HOURS,
        ELECTRO_HOURS,
        TIMER,
        BATTERY1,
        BATTERY2,
        BATTERY1_READ,
        BATTERY2_READ,
    }
}
