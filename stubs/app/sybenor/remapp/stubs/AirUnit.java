package app.sybenor.remapp.stubs;

import app.sybenor.remapp.ByteUtil;
import app.sybenor.remapp.Constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the air-conditioning unit at the other end of the app's BLE link (a device, not
 * rebuilt): it holds 16-bit registers and its own eight-character serial, and answers the app's
 * frames as the link description says. Only frames whose CRC matches its serial (reads and writes)
 * or the pairing serial (the pair request) get an answer.
 */
public class AirUnit {

	public static final int MODE = 0x82DC;
	public static final int SELECTED_TEMPERATURE = 0x82DD;
	public static final int FAN = 0x82DE;
	public static final int TIMER = 0x82E0;
	public static final int EXTERNAL_TEMPERATURE = 0x82E2;
	public static final int STATUS = 0x82E6;
	public static final int ALARMS = 0x82E7;
	public static final int ERRORS = 0x82E8;

	private final byte[] serial;
	private final Map<Integer, Integer> registers = new HashMap<>();
	private boolean on = true;
	private long timerEnd = 0;

	public AirUnit(String serial) {
		this.serial = serial.getBytes();
	}

	/**
	 * A register's 16-bit word; one-byte values stand in its high byte.
	 */
	public synchronized int get(int register) {
		runTimer();
		if (register == STATUS)
			return ((on ? 1 : 0) | (get(ERRORS) != 0 ? 2 : 0) | (get(ALARMS) != 0 ? 4 : 0)) << 8;
		if (register == TIMER)
			return timerEnd == 0 ? 0 : (int) ((timerEnd - System.currentTimeMillis() + 999) / 1000);
		Integer value = registers.get(register);
		return value == null ? 0 : value;
	}

	public synchronized void set(int register, int word) {
		word &= 0xffff;
		if (register == MODE)
			on = (word >> 8) != 0;
		if (register == TIMER)
			timerEnd = word > 0 ? System.currentTimeMillis() + word * 1000L : 0;
		else
			registers.put(register, word);
	}

	public synchronized boolean isOn() {
		runTimer();
		return on;
	}

	/**
	 * Turns the unit on or off by other means than the app.
	 */
	public synchronized void setOn(boolean on) {
		this.on = on;
	}

	private void runTimer() {
		if (timerEnd != 0 && System.currentTimeMillis() >= timerEnd) {
			timerEnd = 0;
			on = false;
		}
	}

	/**
	 * The answer to one frame (payload and CRC, low byte first), or null for none.
	 */
	public synchronized byte[] answer(byte[] frame) {
		if (frame == null || frame.length < 4)
			return null;
		byte[] payload = Arrays.copyOf(frame, frame.length - 2);
		byte[] crc = Arrays.copyOfRange(frame, frame.length - 2, frame.length);

		if (Arrays.equals(payload, Constants.PAIR_MESSAGE)) {
			if (!Arrays.equals(crc, ByteUtil.calcCRC(payload, Constants.PAIR_SERIAL_NUMBER)))
				return null;
			byte[] reply = new byte[2 + serial.length];
			System.arraycopy(payload, 0, reply, 0, 2);
			System.arraycopy(serial, 0, reply, 2, serial.length);
			return withCrc(reply);
		}

		if (payload.length != 6 || payload[0] != 1 || !Arrays.equals(crc, ByteUtil.calcCRC(payload, serial)))
			return null;
		int register = ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
		if (payload[1] == 3) {
			int value = get(register);
			return withCrc(new byte[]{1, 3, 2, (byte) (value >> 8), (byte) value});
		}
		if (payload[1] == 6) {
			set(register, ((payload[4] & 0xff) << 8) | (payload[5] & 0xff));
			return withCrc(payload);
		}
		return null;
	}

	private byte[] withCrc(byte[] payload) {
		byte[] reply = Arrays.copyOf(payload, payload.length + 2);
		byte[] crc = ByteUtil.calcCRC(payload, serial);
		reply[payload.length] = crc[0];
		reply[payload.length + 1] = crc[1];
		return reply;
	}
}
