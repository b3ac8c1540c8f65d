/*
 * Keeps the last known state of the remote unit in static fields shared by the whole app, read
 * through getters and written by setters. setStatus decodes a status word where bit 0 is power,
 * bit 1 error and bit 2 alarm. A power change is logged to the paired info/infoDate lists, and a
 * set error or alarm bit makes it ask the unit for details through Command. setAlarms and
 * setErrors turn bitmasks into code lists. The mode and temperature-unit setters also save the
 * choice to Preferences while MainActivity exists. getStatusBlocking polls the unit over Bluetooth
 * and stores the reply directly.
 */
package app.sybenor.remapp;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Status
{
	/// device status
	private static int _status = 0;
	private static int _ambienceTemperature = -2730;
	private static int _externalTemperature = -2730;
	private static double _selectedTemperature = 22.0;
	private static int _ledInIntensity = 0;
	private static int _ledOutIntensity = 0;
	private static int _led1Red = 0;
	private static int _led1Green = 0;
	private static int _led1Blue = 0;
	private static int _led2Red = 0;
	private static int _led2Green = 0;
	private static int _led2Blue = 0;
	/**
	 * Stays INVALID until a mode is stored; storeSelectedMode never saves INVALID to Preferences.
	 */
	private static Protocol.Mode _selectedMode = Protocol.Mode.INVALID;
	/**
	 * Both fan values start at Protocol's minimums; setFanPower keeps the selected level in step
	 * with the raw power.
	 */
	private static int _selectedFanPower = Protocol.minSelectedFanPower;
	private static int _fanPower = Protocol.minFanPower;
	private static boolean _temperatureModeCelsius = true;

	private static int _machineHours = 0;
	private static int _onHours = 0;
	private static int _cmp1Hours = 0;
	private static int _cmp2Hours = 0;
	private static int _blowerHours = 0;
	private static int _electroHours = 0;
	private static int _timer = 0;
	private static double _battery1 = 21.3;
	private static double _battery2 = 22.8;

	// alarms
	public static List<Integer> errors = new ArrayList<>();
	public static List<Integer> alarms = new ArrayList<>();

	/**
	 * info and infoDate are parallel lists: every insertion adds to both at the same index, so
	 * info.get(i) happened at infoDate.get(i).
	 */
	public static List<Integer> info = new ArrayList<>();
	public static List<Date> infoDate = new ArrayList<>();

	// getters and setters
	public static int status()
	{
		return _status;
	}

	public static int ambienceTemperature()
	{
		return _ambienceTemperature;
	}

	public static int externalTemperature()
	{
		return _externalTemperature;
	}

	public static double selectedTemperature()
	{
		return _selectedTemperature;
	}

	public static int ledInIntensity()
	{
		return _ledInIntensity;
	}

	public static int ledOutIntensity()
	{
		return _ledOutIntensity;
	}

	public static int led1Red()
	{
		return _led1Red;
	}

	public static int led1Green()
	{
		return _led1Green;
	}

	public static int led1Blue()
	{
		return _led1Blue;
	}

	public static int led2Red()
	{
		return _led2Red;
	}

	public static int led2Green()
	{
		return _led2Green;
	}

	public static int led2Blue()
	{
		return _led2Blue;
	}

	public static Protocol.Mode selectedMode()
	{
		return _selectedMode;
	}

	public static int selectedFanPower()
	{
		return _selectedFanPower;
	}

	public static int fanPower()
	{
		return _fanPower;
	}

	public static boolean temperatureModeCelsius()
	{
		return _temperatureModeCelsius;
	}

	public static int machineHours()
	{
		return _machineHours;
	}

	public static int onHours()
	{
		return _onHours;
	}

	public static int cmp1Hours()
	{
		return _cmp1Hours;
	}

	public static int cmp2Hours()
	{
		return _cmp2Hours;
	}

	public static int blowerHours()
	{
		return _blowerHours;
	}

	public static int electroHours()
	{
		return _electroHours;
	}

	public static int timer()
	{
		return _timer;
	}

	public static double battery1()
	{
		return _battery1;
	}

	public static double battery2()
	{
		return _battery2;
	}

	/**
	 * Each set bit whose position equals some alarm's code adds that code at the front, so the
	 * list ends up in reverse enum order. Example: as = 5 sets bits 0 and 2, so it gives the codes
	 * 0 and 2, the later enum constant first. BigInteger.testBit reads two's complement, so a
	 * negative int behaves like the plain int bits.
	 */
	public static void setAlarms(int as)
	{
		alarms.clear();
		for (Protocol.Alarm a: Protocol.Alarm.values())
			if (new BigInteger(String.valueOf(as)).testBit(Protocol.alarmInt(a)))
				alarms.add(0, Protocol.alarmInt(a));
	}

	public static void setErrors(int es)
	{
		errors.clear();
		for (Protocol.Error e: Protocol.Error.values())
			if (new BigInteger(String.valueOf(es)).testBit(Protocol.errorInt(e)))
				errors.add(0, Protocol.errorInt(e));
	}

	/**
	 * Example: _status 0, s = 1: bit 0 differs, POWER_ON goes to the front of info. Then s = 5:
	 * power is unchanged, so nothing is logged, but the alarm bit makes it request the alarm list.
	 */
	public static void setStatus(int s)
	{
		// bit 0: power
		if (new BigInteger(String.valueOf(s)).testBit(0) != new BigInteger(String.valueOf(_status)).testBit(0))
		{
			// Must be assigned before isOn(), which reads _status, or the opposite power event
			// would be logged.
			_status = s;
			if (isOn())
				info.add(0, Protocol.infoInt(Protocol.Info.POWER_ON));
			else
				info.add(0, Protocol.infoInt(Protocol.Info.POWER_OFF));
			infoDate.add(0, new Date());
		}
		// Stored also when only the error or alarm bit changed.
		_status = s;

		// These read the freshly stored _status, so any status word with the error or alarm bit
		// set triggers a new request each time.
		if (Status.alarm())
			Command.getAlarms();

		if (Status.error())
			Command.getErrors();
	}

	public static void setAmbienceTemperature(int at)
	{
		_ambienceTemperature = at;
	}

	public static void setExternalTemperature(int et)
	{
		_externalTemperature = et;
	}

	/**
	 * The event is appended at the end of info/infoDate, whereas power events are inserted at the
	 * front.
	 */
	public static void setSelectedTemperature(double st)
	{
		_selectedTemperature = st;
		info.add(Protocol.infoInt(Protocol.Info.SELECTED_TEMPERATURE));
		infoDate.add(new Date());
	}

	public static void setLedInIntensity(int ii)
	{
		_ledInIntensity = ii;
	}

	public static void setLedOutIntensity(int oi)
	{
		_ledOutIntensity = oi;
	}

	public static void setLed1Red(int lr)
	{
		_led1Red = lr;
	}

	public static void setLed1Green(int lg)
	{
		_led1Green = lg;
	}

	public static void setLed1Blue(int lb)
	{
		_led1Blue = lb;
	}

	public static void setLed2Red(int lr)
	{
		_led2Red = lr;
	}

	public static void setLed2Green(int lg)
	{
		_led2Green = lg;
	}

	public static void setLed2Blue(int lb)
	{
		_led2Blue = lb;
	}

	/**
	 * Saves only when an activity exists to reach Preferences, and never for INVALID or OFF. Both
	 * tested values equal sm after the assignment. The mode is stored as ModeFragment's string for
	 * it.
	 */
	public static void storeSelectedMode(Protocol.Mode sm)
	{
		_selectedMode = sm;

		if (MainActivity.instance() != null)
			if (_selectedMode != Protocol.Mode.INVALID && sm != Protocol.Mode.OFF)
				Preferences.setPreference(MainActivity.instance(), "SelectedMode", ModeFragment.getModeString(sm));
	}

	public static void setFanPower(int fp)
	{
		_fanPower = fp;

		// Example: if the raw power fp equals Protocol.fanPower of the current selected level, the
		// selection is kept; otherwise the level is derived back from fp.
		if (fp != Protocol.fanPower(_selectedFanPower))
			_selectedFanPower = Protocol.selectedFanPower(fp);

		info.add(Protocol.infoInt(Protocol.Info.FAN_POWER));
		infoDate.add(new Date());
	}

	public static void storeTemperatureMode(boolean tm)
	{
		_temperatureModeCelsius = tm;

		// Saved as the text Celsius or Fahrenheit under TemperatureMode.
		if (MainActivity.instance() != null)
			Preferences.setPreference(MainActivity.instance(), "TemperatureMode", (tm ? "Celsius" : "Fahrenheit"));
	}

	public static void setMachineHours(int mh)
	{
		_machineHours = mh;
	}

	public static void setOnHours(int oh)
	{
		_onHours = oh;
	}

	public static void setCmp1Hours(int ch)
	{
		_cmp1Hours = ch;
	}

	public static void setCmp2Hours(int ch)
	{
		_cmp2Hours = ch;
	}

	public static void setBlowerHours(int bh)
	{
		_blowerHours = bh;
	}

	public static void setElectroHours(int bh)
	{
		_electroHours = bh;
	}

	public static void setBattery1(double bl)
	{
		_battery1 = bl;
	}

	public static void setBattery2(double bl)
	{
		_battery2 = bl;
	}

	public static void setTimer(int s)
	{
		setTimer(s, false);
	}

	/**
	 * Only launch = true also starts MainActivity's countdown; the one-argument overload never
	 * does.
	 */
	public static void setTimer(int s, boolean launch)
	{
		_timer = s;
		if (launch && MainActivity.instance() != null)
			MainActivity.instance().launchTimer(s);
	}

	/// Function definitions

	public static boolean isOn()
	{
		return new BigInteger(String.valueOf(_status)).testBit(0);
	}

	public static boolean error()
	{
		return new BigInteger(String.valueOf(_status)).testBit(1);
	}

	public static boolean alarm()
	{
		return new BigInteger(String.valueOf(_status)).testBit(2);
	}

	/**
	 * Waits on the reply returned by sendMessage and returns -1 when there is none or parsing
	 * throws. The parsed value is written straight into _status, bypassing setStatus, so no power
	 * event is logged and no alarm or error fetch is made.
	 */
	public static int getStatusBlocking()
	{
		byte[] getStatusMessage = BluetoothAdministrator.sendMessage(new byte[]{1, 3, -126, -26, 0, 1});

		try
		{
			if (getStatusMessage == null)
			{
				System.out.println("getStatus: -1");
				return -1;
			}

			return _status = ByteUtil.getResponse(getStatusMessage);
		}
		catch (Exception e)
		{
			System.out.print("getStatus() exception: ");
			System.out.println(e.toString());

			return -1;
		}
	}
}
