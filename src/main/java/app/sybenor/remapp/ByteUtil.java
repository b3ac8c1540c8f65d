/*
 * Byte helpers for the device protocol. They compute the CRC that BluetoothAdministrator appends
 * to outgoing frames, clean up replies and decode them into signed numbers or single bits, and
 * convert temperatures and integers into two-byte big-endian values. Temperature conversion
 * follows Status.temperatureModeCelsius in both directions.
 */
package app.sybenor.remapp;

public class ByteUtil {

	/**
	 * Reflected CRC-16 with start value 0xFFFF and polynomial 0xA001, run over the serial bytes
	 * followed by the message. The result comes back low byte first; 0x1234 gives {0x34, 0x12}.
	 */
	public static byte[] calcCRC(byte[] pBuf, byte[] serial) {
		System.out.printf("Calculating crc of %s with serial %s",
				byteArrayToHex(pBuf),
				byteArrayToHex(serial));

		final int POLYNOMIAL = 0xA001;
		final int CRC = 0xFFFF;
		int uiCRC = CRC;
		byte ucBit;
		byte ucByte;
		byte ucShf;

		byte[] newBuf = new byte[pBuf.length + serial.length];
		System.arraycopy(serial, 0, newBuf, 0, serial.length);
		System.arraycopy(pBuf, 0, newBuf, serial.length, pBuf.length);

		for (ucByte = 0; ucByte < newBuf.length; ucByte++) {
			// Bits are fed low bit first. The signed shift fills only the high bits, which are
			// never tested within the eight steps.
			ucShf = newBuf[ucByte];
			for (ucBit = 0; ucBit < 8; ucBit++) {
				if (((uiCRC ^ ucShf) & 1) != 0) {
					uiCRC = (uiCRC >> 1) ^ POLYNOMIAL;
				} else {
					uiCRC >>= 1;
				}
				ucShf >>= 1;
			}
		}

		byte[] ret = new byte[2];
		ret[0] = (byte) (uiCRC & 0xff);
		ret[1] = (byte) ((uiCRC >> 8));

		return ret;
	}

	public static boolean bytesAreEqual(byte[] a, byte[] b) {
		return bytesAreEqual(a, b, -1);
	}

	/**
	 * numberOfBits counts leading bytes. With -1 the lengths must match and every byte is
	 * compared; with 2, {1, 2, 3} and {1, 2, 9} are equal. Two nulls are equal.
	 */
	public static boolean bytesAreEqual(byte[] a, byte[] b, int numberOfBits) {
		if (a == null && b == null)
			return true;
		if (a == null || b == null)
			return false;

		if (a.length != b.length && numberOfBits == -1) {
			return false;
		}

		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}

			if (numberOfBits != -1 && i == numberOfBits - 1) {
				break;
			}
		}

		return true;
	}

	/**
	 * Each byte becomes two lowercase hex digits and a space, so {0x0a, (byte) 0xff} gives "0a ff
	 * ". Null or empty input gives "".
	 */
	public static String byteArrayToHex(byte[] a) {
		if (a == null) {
			System.out.println("Null byte array!");
			return "";
		}

		if (a.length == 0) {
			System.out.println("Zero size byte array!");
			return "";
		}
		StringBuilder sb = new StringBuilder(a.length * 2);

		for (byte b : a)
			sb.append(String.format("%02x ", b));
		return sb.toString();
	}

	/**
	 * Drops leading 0xFF bytes (-1 as a signed byte) and one trailing newline; {-1, -1, 0x01,
	 * 0x03, 10} gives {0x01, 0x03}. Empty input gives null.
	 */
	public static byte[] fixResponse(byte[] data)
	{
		if (data.length == 0)
			return null;

		int rStart = 0;
		int rEnd = 0;
		for(int i = 0; i < data.length; i++) {
			if (data[i] == -1)
				rStart++;
			else
				i = data.length;
		}
		if (data[data.length - 1] == 10) {
			rEnd = 1;
		}

		byte[] ret = new byte[data.length - rStart - rEnd];
		int index = 0;
		for(int i = rStart; i < data.length - rEnd; i++) {
			ret[index] = data[i];
			index++;
		}

		return ret;
	}

	public static int getResponse(byte[] res) throws Exception {
		return getResponse(res, true);
	}

	/**
	 * Needs at least 7 bytes. If byte 1 is 0x03, byte 2 is the count and bytes 3 and 4 are data;
	 * if byte 1 is 0x06, bytes 4 and 5 are data. Any other case, or a count other than 2, throws.
	 */
	public static int getResponse(byte[] res, boolean oneByteResponse) throws Exception {
		if (res.length < 7) {
			throw new Exception("Invalid response number of bytes");
		}

		System.out.println(ByteUtil.byteArrayToHex(res));

		int bytes = 0;
		byte byte1 = 0, byte2 = 0;

		if (res[1] == 0x03) {
			bytes = res[2];
			byte1 = res[3];
			byte2 = res[4];
		}

		if (res[1] == 0x06) {
			bytes = 2;
			byte1 = res[4];
			byte2 = res[5];
		}

		System.out.printf("Number of bytes: %d\n", bytes);
		if (bytes != 2) {
			throw new Exception("Bytes length field must be equal to 2");
		}

		if (oneByteResponse) {
			System.out.printf("byte1 = %d\n", byte1);
			// Returns only the first data byte, sign-extended, so 0xFE gives -2.
			return byte1;
		}
	
		System.out.printf("byte1 = 0x%02X byte2 = 0x%02X\n", byte1, byte2);

		int high = byte1 & 0xFF;
		int low = byte2 & 0xFF;

		System.out.printf("high = %d, low = %d\n", high, low);

		int ret;
		// Treats the two bytes as a signed 16-bit big-endian value: 0xFF, 0xFE gives 65534 - 65536
		// = -2, and 0x01, 0x2C gives 300.
		if (high >= 0x80) {
			ret = (high * 256 + low) - 65536;
		} else {
			ret = (high * 256 + low);
		}
				
		return ret;
	}

	public static boolean getBinaryResponse(byte[] res, int numberOfBits, int bitNumber) throws Exception {
		System.out.print("getBinaryResponse(");
		System.out.print(ByteUtil.byteArrayToHex(res));
		System.out.printf(",%d,%d)\n", numberOfBits, bitNumber);

		// The bit must be below numberOfBits; for example, 8 allows bits 0..7.
		if (bitNumber >= numberOfBits) {
			throw new Exception("The bitNumber requested is out of bounds");
		}
			
		try {
			// Uses the one-byte form, so a negative first data byte also sets bits 8 and above.
			int response = getResponse(res);
			System.out.printf("Full response: %d\n", response);

			boolean[] bits = new boolean[numberOfBits];

			for(int i = numberOfBits - 1 ; i >= 0; i--) {
				// For example, a response of 5 (binary 101) with bitNumber 2 gives true.
				bits[i] = (response & (1 << i)) != 0;
				System.out.printf("Bit number %d is %b\n", i, bits[i]);
			}

			return bits[bitNumber];
		}
		catch (Exception exc) {
			System.out.println(exc.toString());
			throw exc;
		}
	}

	/**
	 * The value is in tenths of a degree Celsius: 222 reads as 22.2 in Celsius mode, or as 222 * 9
	 * / 50 + 32 = 71.96 in Fahrenheit.
	 */
	public static double readTemperature(int value) {
		double newValue;
		if (Status.temperatureModeCelsius()) {
			newValue = value / 10.0;
		} else { // Fahrenheit
			newValue = (((value * 9.0) / 50.0) + 32.0);
		}

		return newValue;
	}

	public static byte[] writeTemperature(double temperature) {
		byte[] ret = new byte[2];

		double destTemperature = temperature * 10.0;

		// The unit holds tenths of a degree Celsius; for example, 72 °F gives 222.
		if (!Status.temperatureModeCelsius()) {
			destTemperature = ((temperature - 32.0) * 50.0) / 9.0;
		}

		// The (int) cast truncates toward zero, and the result is stored high byte first. For
		// example, 22.5 °C gives 225, stored as {0x00, 0xE1}, and -5.0 °C gives -50, stored as
		// {0xFF, 0xCE}.
		ret[0] = (byte)(((int)destTemperature >> 8) & 0xff);
		ret[1] = (byte)((int)destTemperature & 0xff);

		return ret;
	}

	/**
	 * Keeps only the low 16 bits, high byte first, so 300 gives {0x01, 0x2C}.
	 */
	public static byte[] intToTwoBytes(int value) {
		byte[] ret = new byte[2];

		ret[0] = (byte)((value >> 8) & 0xff);
		ret[1] = (byte)(value & 0xff);

		return ret;
	}
}
