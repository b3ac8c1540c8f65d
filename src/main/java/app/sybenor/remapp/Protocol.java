/*
 * Converts between the integer codes the device uses and enums for operating modes, errors,
 * alarms, info events and hour counters, and looks up a translated label for each error, alarm,
 * info and hour entry. Every table is a static map filled once when the class initializes, and the
 * label tables call I18N.tr for each entry at that moment. Lookups from a code use Map.get
 * directly. Lookups back to a code scan the table. Separately, fanPower and selectedFanPower map
 * between a 1..5 fan power and a 0..100 selected value, with the scale ends taken from four public
 * static fields.
 */
package app.sybenor.remapp;

import java.util.HashMap;
import java.util.Map;

public class Protocol {
	
	/**
	 * Wire codes come from modeToInt and _modeFromInt, not from declaration order; AIR is declared
	 * first yet its code is 0x05.
	 */
	public enum Mode {
		AIR,
		AUTO,
		ECO,
		TURBO,
		SILENT,
		MANUAL,
		INVALID,
		OFF
	}

	/**
	 * Both conversion methods read these non-final fields on every call, so changing any of them
	 * moves every band boundary.
	 */
	public static int minFanPower = 1;
	public static int maxFanPower = 5;
	public static int minSelectedFanPower = 0;
	public static int maxSelectedFanPower = 100;

	/**
	 * With the default fields the ratio is 20, and the truncating cast splits 1..100 into five
	 * bands: 1..20 give 1, 21..40 give 2, up to 81..100 giving 5. Zero is special-cased to 1.
	 * Values above the range go past 5, for example 120 gives 6.
	 */
	public static int fanPower(int sfp) {
		if (sfp == minSelectedFanPower)
			return minFanPower;

        double ratio = (double)maxSelectedFanPower / maxFanPower;
		// For example, sfp 50 gives 1 + 49 / 20 = 3.45, which truncates to 3; sfp 100 gives 5.95,
		// which truncates to 5.
		double fp = 1 + (sfp - 1) / ratio;
		return (int)fp;
	}

	/**
	 * Returns the middle of the band that fanPower maps to fp, so fanPower(selectedFanPower(fp))
	 * gives fp back. The two ends are pinned to 0 and 100 instead.
	 */
	public static int selectedFanPower(int fp) {
		if (fp == minFanPower)
			return minSelectedFanPower;

		if (fp == maxFanPower)
			return maxSelectedFanPower;

        double ratio = (double)maxSelectedFanPower / maxFanPower;
		// For fp 2: 1 + 10 + 1 * 20 = 31, which fanPower turns back into 2. For fp 3 the result is
		// 51, and for fp 4 it is 71.
		double sfp = 1 + ratio / 2 + (fp - 1) * ratio;
		return (int)Math.round(sfp);
	}

    /**
     * _errorFromInt gives these constants codes 0..13 in declaration order.
     */
    public enum Error {
        AMBIENT,
        EVAPORATOR,
        EXTERIOR,
        CONDENSER,
        SUPPLY,
        LIN_BUS,
        ACCELEROMETER,
        LED_DRIVER,
        CMP1,
        CMP1_COMM,
        CMP2,
        CMP2_COMM,
        BLOWER,
        ELECTRO
    }

    public enum Alarm {
        ICE,
        HIGH_CONDENSATION1,
        HIGH_CONDENSATION2,
        LOW_BATTERY1,
        LOW_BATTERY2,
        CMP1_TEMP,
        CMP2_TEMP,
        INCLINATION
    }

    public enum Info {
        POWER_ON,
        POWER_OFF,
        SELECTED_TEMPERATURE,
        FAN_POWER
    }

    public enum Hours {
        MACHINE_HOURS,
        ON_HOURS,
        CMP1_HOURS,
        CMP2_HOURS,
        BLOWER_HOURS,
        ELECTRO_HOURS
    }

    /**
     * Returns null for any code outside 0x00..0x07.
     */
    public static Mode modeFromInt(int i) {
        return _modeFromInt.get(i);
    }

    /**
     * Matching is exact and case-sensitive. "OFF", "INVALID" and any unknown text all give
     * INVALID, and a null string throws NullPointerException from the switch.
     */
    private static Mode modeFromName(String s) {
        switch (s) {
            case "AUTO":
                return Mode.AUTO;
            case "MANUAL":
                return Mode.MANUAL;
            case "TURBO":
                return Mode.TURBO;
            case "ECO":
                return Mode.ECO;
            case "AIR":
                return Mode.AIR;
            case "SILENT":
                return Mode.SILENT;
            default:
                return Mode.INVALID;
        }
    }

    public static Mode modeFromString(String s) {
        return modeFromName(s);
    }

    /**
     * OFF and INVALID both fall to the default and give 0x00. So INVALID, which is read from code
     * 0x07, is written back as 0x00. A null mode throws NullPointerException.
     */
    public static int modeToInt(Mode m) {
        switch (m) {
            case AUTO:
                return 0x01;
            case MANUAL:
                return 0x02;
            case TURBO:
                return 0x03;
            case ECO:
                return 0x04;
            case AIR:
                return 0x05;
            case SILENT:
                return 0x06;
            default:
                return 0x00;
        }
    }

    /**
     * Each table is an anonymous HashMap subclass whose instance initializer fills it during
     * static initialization.
     */
    private final static Map<Integer, Mode> _modeFromInt = new HashMap<Integer, Mode>(){
        {
            put(0x00, Mode.OFF);
            put(0x01, Mode.AUTO);
            put(0x02, Mode.MANUAL);
            put(0x03, Mode.TURBO);
            put(0x04, Mode.ECO);
            put(0x05, Mode.AIR);
            put(0x06, Mode.SILENT);
            put(0x07, Mode.INVALID);
        }
    };

    private final static Map<Integer, Error> _errorFromInt = new HashMap<Integer, Error>(){
        {
            put(0, Error.AMBIENT);
            put(1, Error.EVAPORATOR);
            put(2, Error.EXTERIOR);
            put(3, Error.CONDENSER);
            put(4, Error.SUPPLY);
            put(5, Error.LIN_BUS);
            put(6, Error.ACCELEROMETER);
            put(7, Error.LED_DRIVER);
            put(8, Error.CMP1);
            put(9, Error.CMP1_COMM);
            put(10, Error.CMP2);
            put(11, Error.CMP2_COMM);
            put(12, Error.BLOWER);
            put(13, Error.ELECTRO);
        }
    };

    /**
     * The labels are fetched through I18N.tr once, when the class initializes, and are kept for as
     * long as the class stays loaded.
     */
    private final static Map<Error, String> _errorString = new HashMap<Error, String>(){
        {
            put(Error.AMBIENT, I18N.tr(R.string.AMBIENT));
            put(Error.EVAPORATOR, I18N.tr(R.string.EVAPORATOR));
            put(Error.EXTERIOR, I18N.tr(R.string.EXTERIOR));
            put(Error.CONDENSER, I18N.tr(R.string.CONDENSER));
            put(Error.SUPPLY, I18N.tr(R.string.SUPPLY));
            put(Error.LIN_BUS, I18N.tr(R.string.LIN_BUS));
            put(Error.ACCELEROMETER, I18N.tr(R.string.ACCELEROMETER));
            put(Error.LED_DRIVER, I18N.tr(R.string.LED_DRIVER));
            put(Error.CMP1, I18N.tr(R.string.CMP1));
            put(Error.CMP1_COMM, I18N.tr(R.string.CMP1_COMM));
            put(Error.CMP2, I18N.tr(R.string.CMP2));
            put(Error.CMP2_COMM, I18N.tr(R.string.CMP2_COMM));
            put(Error.BLOWER, I18N.tr(R.string.BLOWER));
            put(Error.ELECTRO, I18N.tr(R.string.ELECTRO));
        }
    };

    private final static Map<Integer, Alarm> _alarmFromInt = new HashMap<Integer, Alarm>(){
        {
            put(0, Alarm.ICE);
            put(1, Alarm.HIGH_CONDENSATION1);
            put(2, Alarm.HIGH_CONDENSATION2);
            put(3, Alarm.LOW_BATTERY1);
            put(4, Alarm.LOW_BATTERY2);
            put(5, Alarm.CMP1_TEMP);
            put(6, Alarm.CMP2_TEMP);
            put(7, Alarm.INCLINATION);
        }
    };

    private final static Map<Alarm, String> _alarmString = new HashMap<Alarm, String>(){
        {
            put(Alarm.ICE, I18N.tr(R.string.ICE));
            put(Alarm.HIGH_CONDENSATION1, I18N.tr(R.string.HIGH_CONDENSATION1));
            put(Alarm.HIGH_CONDENSATION2, I18N.tr(R.string.HIGH_CONDENSATION2));
            put(Alarm.LOW_BATTERY1, I18N.tr(R.string.LOW_BATTERY1));
            put(Alarm.LOW_BATTERY2, I18N.tr(R.string.LOW_BATTERY2));
            put(Alarm.CMP1_TEMP, I18N.tr(R.string.CMP1_TEMP));
            put(Alarm.CMP2_TEMP, I18N.tr(R.string.CMP2_TEMP));
            put(Alarm.INCLINATION, I18N.tr(R.string.INCLINATION));
        }
    };

    private final static Map<Integer, Info> _infoFromInt = new HashMap<Integer, Info>(){
        {
            put(0, Info.POWER_ON);
            put(1, Info.POWER_OFF);
            put(2, Info.SELECTED_TEMPERATURE);
            put(3, Info.FAN_POWER);
        }
    };

    private final static Map<Info, String> _infoString = new HashMap<Info, String>(){
        {
            put(Info.POWER_ON, I18N.tr(R.string.POWER_ON));
            put(Info.POWER_OFF, I18N.tr(R.string.POWER_OFF));
            put(Info.SELECTED_TEMPERATURE, I18N.tr(R.string.SELECTED_TEMPERATURE));
            put(Info.FAN_POWER, I18N.tr(R.string.FAN_POWER));
        }
    };

    /**
     * Unlike the other tables, the keys here are not 0-based indices, so hoursFromInt needs the
     * exact value.
     */
    private final static Map<Integer, Hours> _hoursFromInt = new HashMap<Integer, Hours>(){
        {
            // The keys rise in steps of 2 from 33600, so an odd value such as 33601 has no entry.
            put(33600, Hours.MACHINE_HOURS);
            put(33602, Hours.ON_HOURS);
            put(33604, Hours.CMP1_HOURS);
            put(33606, Hours.CMP2_HOURS);
            put(33608, Hours.BLOWER_HOURS);
            put(33610, Hours.ELECTRO_HOURS);
        }
    };

    private final static Map<Hours, String> _hoursString = new HashMap<Hours, String>(){
        {
            put(Hours.MACHINE_HOURS, I18N.tr(R.string.MACHINE_HOURS));
            put(Hours.ON_HOURS, I18N.tr(R.string.ON_HOURS));
            put(Hours.CMP1_HOURS, I18N.tr(R.string.CMP1_HOURS));
            put(Hours.CMP2_HOURS, I18N.tr(R.string.CMP2_HOURS));
            put(Hours.BLOWER_HOURS, I18N.tr(R.string.BLOWER_HOURS));
            put(Hours.ELECTRO_HOURS, I18N.tr(R.string.ELECTRO_HOURS));
        }
    };

    /**
     * Returns null for any code outside 0..13.
     */
    public static Error errorFromInt(int i) {
        return _errorFromInt.get(i);
    }

    /**
     * Reverse lookup by linear scan of the table. Each Error appears under exactly one key, so the
     * first match is the only one. An Error not in the table, or null, fails containsValue and
     * gives -1.
     */
    public static int errorInt(Error e) {
        int res = -1;
        if (_errorFromInt.containsValue(e)) {
            for (Map.Entry<Integer, Error> entry : _errorFromInt.entrySet()) {
                if (entry.getValue() == e) {
                    res = entry.getKey();
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns null for a null argument.
     */
    public static String errorString(Error e) {
        return _errorString.get(e);

    }

    public static Alarm alarmFromInt(int i) {
        return _alarmFromInt.get(i);
    }

    /**
     * Same scan as errorInt, over codes 0..7; a missing alarm or null gives -1.
     */
    public static int alarmInt(Alarm a) {
        int res = -1;
        if (_alarmFromInt.containsValue(a)) {
            for (Map.Entry<Integer, Alarm> entry : _alarmFromInt.entrySet()) {
                if (entry.getValue() == a) {
                    res = entry.getKey();
                    break;
                }
            }
        }
        return res;
    }

    public static String alarmString(Alarm a) {
        return _alarmString.get(a);
    }

    public static Info infoFromInt(int i) {
        return _infoFromInt.get(i);
    }

    /**
     * Same scan as errorInt, over codes 0..3; a missing entry or null gives -1.
     */
    public static int infoInt(Info i) {
        int res = -1;
        if (_infoFromInt.containsValue(i)) {
            for (Map.Entry<Integer, Info> entry : _infoFromInt.entrySet()) {
                if (entry.getValue() == i) {
                    res = entry.getKey();
                    break;
                }
            }
        }
        return res;
    }

    public static String infoString(Info i) {
        return _infoString.get(i);
    }

    /**
     * Returns null unless i is one of the six keys listed in _hoursFromInt.
     */
    public static Hours hoursFromInt(int i) {
        return _hoursFromInt.get(i);
    }

    /**
     * Same scan as errorInt, so the result is one of the 336xx keys, or -1 for null.
     */
    public static int hoursInt(Hours h) {
        int res = -1;
        if (_hoursFromInt.containsValue(h)) {
            for (Map.Entry<Integer, Hours> entry : _hoursFromInt.entrySet()) {
                if (entry.getValue() == h) {
                    res = entry.getKey();
                    break;
                }
            }
        }
        return res;
    }

    public static String hoursString(Hours h) {
        return _hoursString.get(h);
    }

	
}
