/*
 * Serializes device requests on one background loop: callers queue framed commands through
 * sendMessage, the run loop pops one per pass, sends it through BluetoothAdministrator and hands
 * the reply to updateCommand, which stores the decoded value in Status and refreshes the screens
 * that exist. Three parallel lists hold the queue and are changed together under commandMutex,
 * while the timers map, under timerMutex, holds delayed commands until they fire. When the queue
 * is empty and nothing is delayed, the loop calls updateStatus to queue read requests, so polling
 * and user writes share one path.
 */
package app.sybenor.remapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

public class MessageQueue  implements Runnable {

	/**
	 * Created by initialize() on its first call only; instance() returns null until then.
	 */
	private static MessageQueue _instance = null;

	/**
	 * Each loop pass locks and at once releases it, so any thread holding it pauses the loop
	 * before the next pop.
	 */
	public ReentrantLock mutex = new ReentrantLock();
	/**
	 * Guards the three queue lists; being reentrant lets sendMessage hold it while pushCommand
	 * takes it again.
	 */
	public ReentrantLock commandMutex = new ReentrantLock();

	private Object doStopMutex = new Object();
	private ReentrantLock timerMutex = new ReentrantLock();

	/**
	 * Held by run() for as long as the loop runs; stop() waits on it to know the loop has exited.
	 */
	private Semaphore exitSemaphore = new Semaphore(1);
	private boolean doStop = false;

	/**
	 * Time of the last alarm and error check, compared against CHECK_LOG_MILISECS in updateStatus.
	 */
	private long lastLogCheck = new Date().getTime();

	/**
	 * Parallel lists: index i of commandTypes, commands and delays describe one queued command,
	 * and index 0 is the next to be sent.
	 */
	private List<Command.CommandType> commandTypes = new ArrayList<>();
	private List<byte[]> commands = new ArrayList<>();
	private List<Integer> delays = new ArrayList<>();
	/**
	 * At most one pending delayed command per type; while any entry exists, status polling is
	 * skipped and immediate commands of that type are dropped.
	 */
	private Map<Command.CommandType,Timer> timers = new HashMap<>();

	public static void initialize() {
		if (_instance == null) {
			_instance = new MessageQueue();
		}
	}

	public static MessageQueue instance() {
		return _instance;
	}

	public void run() {

		long statusTimer = System.currentTimeMillis();

		System.out.println("Starting message queue");

		try {
			// Taken before the loop starts and released only after it ends, so stop() blocks until
			// the final pass is done.
			exitSemaphore.acquire();
		}
		catch (InterruptedException e) {
			System.out.println(e);
		}

		// Local copy of doStop, refreshed under doStopMutex at the end of each pass, so a stop
		// request lets the current pass finish first.
		boolean _doStop = false;

		while(!_doStop) {

			System.out.println("Waiting for commands mutex...");
			mutex.lock();
			mutex.unlock();
			System.out.println("Wait complete");

			// Only the size is read here; popCommand takes the lock again to read and remove the
			// head.
			commandMutex.lock();
			int commandsSize = commands.size();
			commandMutex.unlock();

			if (commandsSize > 0) {

				System.out.print("Command queue size: ");
				System.out.println(commandsSize);
				popCommand();

			}
			else {

				long currentTime = System.currentTimeMillis();

				// A poll needs an empty queue and UPDATE_INTERVAL elapsed; statusTimer is reset
				// only when a poll is made, so a skipped poll is retried on the next pass.
				if (currentTime - statusTimer > Constants.UPDATE_INTERVAL) {

					boolean pendingOperations = false;

					try {
						timerMutex.lock();

						if (timers.size() > 0) {
							pendingOperations = true;
						}
					}
					finally {
						timerMutex.unlock();
					}

					// No poll while a delayed command waits, and none unless at least one of the
					// four status screens exists.
					if (!pendingOperations && (MainActivity.instance() != null || PowerOffActivity.instance() != null || SettingActivity.instance() != null || AdvancedActivity.instance() != null)) {

						updateStatus();

						statusTimer = System.currentTimeMillis();

					}
				}
				else {
					System.out.println("Empty queue size");
				}
			}

			try {
				// Each pass sends at most one command and then sleeps, so the queue drains at one
				// command per CHECK_COMMAND_ELAPSED_TIME plus the send time.
				Thread.sleep(Constants.CHECK_COMMAND_ELAPSED_TIME);
			}
			catch (InterruptedException e) {
				System.out.println(e);
			}

			synchronized (doStopMutex) {
				_doStop = doStop;
			}
		}

		exitSemaphore.release();
	}

	/**
	 * Appends the current Status.errors and Status.alarms to the log file, one line per code with
	 * its text from Protocol; a dated header is written only for a non-empty list, and nothing is
	 * written when the path is empty.
	 */
	private void writeLog() {

		System.out.printf("\n*\n*\n*\n*Writing log file...\n*\n*\n*\n*\n");

		if (!ActivityHelper.LOGFILE.isEmpty()) {

			File file = new File(ActivityHelper.LOGFILE);

			try {

				// Creates missing parent folders; the stream is opened in append mode so each
				// check adds to the file instead of replacing it.
				file.getParentFile().mkdirs();
				FileOutputStream os = new FileOutputStream(file, true);

				String dateString;
				String header;
				String codeString;
				String textString;
				String data;

				List<Integer> errorList = Status.errors;

				if (errorList.size() > 0) {

					dateString = new Date().toString();

					header = dateString + " - Errors:\n";

					os.write(header.getBytes());

				}

				for (int i = 0; i < errorList.size(); i++) {

					codeString = String.valueOf(errorList.get(i));
					textString = Protocol.errorString(Protocol.errorFromInt(errorList.get(i)));

					data = "Code: " + codeString + " Description: " + textString + "\n";

					os.write(data.getBytes("UTF-8"));
				}

				List<Integer> alarmList = Status.alarms;

				if (alarmList.size() > 0) {

					dateString = new Date().toString();

					header = dateString + " - Alarms:\n";

					os.write(header.getBytes("UTF-8"));
				}

				for (int i = 0; i < alarmList.size(); i++) {

					codeString = String.valueOf(alarmList.get(i));
					textString = Protocol.alarmString(Protocol.alarmFromInt(alarmList.get(i)));

					data = "Code: " + codeString + " Description: " + textString + "\n";

					os.write(data.getBytes("UTF-8"));
				}

				os.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			System.out.println("Log file not initialized!");
		}
	}

	/**
	 * Only queues read requests; their replies arrive later through popCommand and updateCommand.
	 */
	public void updateStatus() {

		System.out.printf("*\n*\n*\n*\n*\nUpdating status...\n*\n*\n*\n*");

		long now = new Date().getTime();

		// Alarms and errors are requested at most once per CHECK_LOG_MILISECS, and the log is
		// written from whatever Status holds 10 seconds later.
		if (now - lastLogCheck > Constants.CHECK_LOG_MILISECS) {

			System.out.printf("*\n*\n*\n*\n*\nChecking log...\n*\n*\n*\n*");

			lastLogCheck = now;

			Command.getAlarms();
			Command.getErrors();

			long delay = 10000;

			// Write the log once the alarm and error replies have had time to arrive, then end the
			// timer's thread.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					writeLog();
					timer.cancel();
				}
			};
			timer.schedule(task, delay);

		}
		else {
			System.out.printf("*\n*\n*\n*\n*\nNot enough time. Not checking log\n*\n*\n*\n*");
		}

		// These three are always requested; mode only when the main screen exists, and fan power
		// only when it shows its temperature view.
		Command.getStatus();
		Command.getExternalTemperature();
		Command.getTimer();

		if (MainActivity.instance() != null) {

			Command.getMode();

			if (MainActivity.instance().selectedTemperatureFragment()) {
				Command.getFanPower();
			}
		}
	}

	/**
	 * Sets the flag, then blocks until run() releases exitSemaphore after its last pass; releasing
	 * it again leaves the semaphore free for a later run.
	 */
	public void stop() {

		synchronized (doStopMutex) {
			doStop = true;
		}

		try {
			exitSemaphore.acquire();
		}
		catch (InterruptedException e) {
			System.out.println(e);
		}

		exitSemaphore.release();
	}

	/**
	 * Delay 0 means popCommand sends it directly on the loop thread.
	 */
	public void sendMessage(final Command.CommandType commandType, final byte[] message) {
		sendMessage(commandType,message,0);
	}

	/**
	 * Byte 1 of the frame selects the kind, 6 meaning a write, so message must hold at least two
	 * bytes.
	 */
	public void sendMessage(final Command.CommandType commandType, final byte[] message, int delay) {

		boolean writeCommand;

		if (message[1] == 6) {
			writeCommand = true;
		}
		else {
			writeCommand = false;
		}

		try {

			commandMutex.lock();

			// A write replaces every queued entry of its type, reads included, so a stale read
			// reply cannot overwrite the new value; removal and push share one lock hold, so the
			// loop never sees the gap.
			if (writeCommand) {

				System.out.println("Writing command: Removing previous commands!");
				removeCommands(commandType);
			}

			System.out.printf("Pushing command %s\n", ByteUtil.byteArrayToHex(message));
			pushCommand(commandType,message,delay);

		}

		finally {
			commandMutex.unlock();
		}
	}

	/**
	 * Removes each queued entry of the type from all three lists at the same index; it takes no
	 * lock, so the caller must hold commandMutex.
	 */
	public void removeCommands(final Command.CommandType commandType) {

		while(commandTypes.contains(commandType)) {

			int index = commandTypes.indexOf(commandType);

			System.out.printf("Removing command %s\n", ByteUtil.byteArrayToHex(commands.get(index)));

			commandTypes.remove(index);
			commands.remove(index);
			delays.remove(index);
		}

	}

	/**
	 * Writes go to the head and are sent on the next pass, ahead of all reads; reads go to the
	 * tail in arrival order, and of two writes pushed back to back the later is sent first.
	 */
	void pushCommand(final Command.CommandType commandType, final byte[] message, int delay) {

		boolean writeCommand;

		if (message[1] == 6) {
			writeCommand = true;
		}
		else {
			writeCommand = false;
		}

		System.out.printf("Pushing command: %s\n", ByteUtil.byteArrayToHex(message));

		try {

			commandMutex.lock();

			if (writeCommand) {

				System.out.println("Pushing write command");

				commandTypes.add(0,commandType);
				commands.add(0,message);
				delays.add(0, delay);
			}
			else {

				System.out.println("Pushing read command");
				commandTypes.add(commandType);
				commands.add(message);
				delays.add(delay);
			}

		}
		catch(Exception e) {
			System.out.println("Cannot lock!");
			System.out.println(e.toString());
		}

		finally {
			commandMutex.unlock();
		}

		System.out.println("Done pushing command");
	}


	/**
	 * Sends and removes the head entry, holding commandMutex for the whole send so nothing can be
	 * queued or removed meanwhile; it expects a non-empty queue.
	 */
	private void popCommand() {

		try {

			commandMutex.lock();

			final int delay = delays.get(0);
			final byte[] command = commands.get(0);
			final Command.CommandType commandType = commandTypes.get(0);

			System.out.print("popCommand: command: ");
			System.out.println(ByteUtil.byteArrayToHex(command));

			// A delayed command cancels any earlier pending timer of its type, so if a second
			// delayed write of a type is popped before the first fires, only the second is sent.
			if (delay > 0) {

				try {
					timerMutex.lock();

					if(timers.containsKey(commandType)) {
						timers.get(commandType).cancel();
						timers.remove(commandType);
					}
				}
				finally {
					timerMutex.unlock();
				}

				// Each delayed command gets its own Timer thread, which the task cancels after it
				// runs, ending that thread.
				final Timer timer = new Timer();
				TimerTask commandTask = new TimerTask() {

					@Override
					public void run() {

						byte[] ret;

						try {
							timerMutex.lock();

							// The task removes its own entry before sending, so status polling in
							// run() resumes; a newer timer of its type that replaced it stays.
							timer.cancel();
							if (timers.get(commandType) == timer)
								timers.remove(commandType);
						}
						finally {
							timerMutex.unlock();
						}

						// Sent on the timer's thread without either lock held, so the queue loop
						// keeps running while it waits for the reply.
						ret = BluetoothAdministrator.instance().sendMessage(command, true, false);

						if (ret == null) {
							System.out.println("Null response in delayed command!");
						}
						else {

							updateCommand(commandType, command, ret);
						}

					}

				};

				try {
					timerMutex.lock();

					// Registered and scheduled under timerMutex; the task takes the same lock
					// first, so it cannot look itself up before it is in the map.
					timers.put(commandType, timer);

					timer.schedule(commandTask, delay);
				}
				finally {
					timerMutex.unlock();
				}
			}
			else {

				byte[] ret;

				int numberOfCommands = 0;

				boolean timersContainsKey;

				try {
					timerMutex.lock();

					timersContainsKey = timers.containsKey(commandType);
				}
				finally {
					timerMutex.unlock();
				}

				// The count includes the head entry itself. For two queued STATUS reads the first
				// sees 2 and is dropped, and only the second is sent. Only entries of the same kind
				// and register count, so a read queued after a write of its type (FAN) does not drop
				// the write, nor does the left LED's read drop the right one's (LED_R serves both).
				for (int i=0;i<commandTypes.size();i++) {

					if (commandTypes.get(i) == commandType && ByteUtil.bytesAreEqual(commands.get(i), command, 4)) {
						numberOfCommands++;
					}
				}

				// Skip the command if a delayed one is pending or a newer one of the same type is queued.
				if (!timersContainsKey && numberOfCommands < 2) {

					// Sent on the loop thread while commandMutex is still held.
					ret = BluetoothAdministrator.instance().sendMessage(command, true,	false);

					if (ret == null) {
						System.out.println("Null response!");
					}
					else {
						updateCommand(commandType, command, ret);
					}
				}
			}

		}
		catch(Exception e) {
			System.out.printf("Cannot lock: %s\n",e.toString());
		}

		finally {
			// Removed also when sending or applying it threw, so it is not sent again forever.
			commandTypes.remove(0);
			commands.remove(0);
			delays.remove(0);
			commandMutex.unlock();
		}
	}

	/**
	 * Decodes the reply to a read (byte 1 is 3) or a write (byte 1 is 6), stores the value in
	 * Status and refreshes the screens that show it; any other function byte, frames shorter than
	 * 6 bytes, a wrong write echo or a decoding error leave Status unchanged.
	 */
	void updateCommand(final Command.CommandType commandType, final byte[] command, final byte[] response) {

		boolean writeCommand;

		if (command[1] == 6) {
			writeCommand = true;
		}
		else {
			writeCommand = false;
		}

		boolean readCommand;

		if (command[1] == 3) {
			readCommand = true;
		}
		else {
			readCommand = false;
		}

		if (!writeCommand && !readCommand) {
			System.out.println("Unknown command. Exiting");
			return;
		}

		System.out.print("Updating command: ");
		System.out.print(ByteUtil.byteArrayToHex(command));
		System.out.print(" with response: ");
		System.out.println(ByteUtil.byteArrayToHex(response));

		if (command.length >= 6 && response.length >= 6) {

			// A write's reply must repeat the first six bytes of the request; any difference
			// discards it.
			if (writeCommand && !ByteUtil.bytesAreEqual(command, response, 6)) {
				System.out.println("Invalid response to write command!!! Exiting");
				return;
			}

			int value;

			try {

				boolean firstByte;

				// The listed types decode with firstByte false and all others with true, so a new
				// type falls into the default.
				switch (commandType) {

					case AMBIENCETEMPERATURE:
					case EXTERNALTEMPERATURE:
					case SELECTEDTEMPERATURE_READ:
					case SELECTEDTEMPERATURE:
					case ALARMS:
					case ERRORS:
					case CMP1_HOURS:
					case CMP2_HOURS:
					case BLOWER_HOURS:
					case ELECTRO_HOURS:
					case MACHINE_HOURS:
					case ON_HOURS:
					case TIMER:
					case BATTERY1:
					case BATTERY1_READ:
					case BATTERY2:
					case BATTERY2_READ:
						firstByte = false;
						break;
					default:
						firstByte = true;
				}

				value = ByteUtil.getResponse(response, firstByte);

			}
			catch(Exception e) {
				System.out.println(e);
				return;
			}

			System.out.print("Value: ");
			System.out.println(value);

			switch(commandType) {

				case EXTERNALTEMPERATURE:
					// Values outside -300 to 650 inclusive are dropped, and the screens are not
					// refreshed.
					if(value >= -300 && value <=650) {
						Status.setExternalTemperature(value);
						updateMainActivity();
						updatePowerOffActivity();
						updateSettingActivity();
						updateAdvancedActivity();
					}
					break;
				case SELECTEDTEMPERATURE_READ:
				case SELECTEDTEMPERATURE:
					if(value >= -300 && value <= 650) {
						Status.setSelectedTemperature(value);
						updateTemperatureFragment();
					}
					break;
				case ALARMS:
					Status.setAlarms(value);
					updateFailsFragment();
					break;
				case ERRORS:
					Status.setErrors(value);
					updateFailsFragment();
					break;
				case CMP1_HOURS:
					Status.setCmp1Hours(value);
					updateComponentsFragment();
					break;
				case CMP2_HOURS:
					Status.setCmp2Hours(value);
					updateComponentsFragment();
					break;
				case BLOWER_HOURS:
					Status.setBlowerHours(value);
					updateComponentsFragment();
					break;
				case ELECTRO_HOURS:
					Status.setElectroHours(value);
					updateComponentsFragment();
					break;
				case MACHINE_HOURS:
					Status.setMachineHours(value);
					updateComponentsFragment();
					break;
				case ON_HOURS:
					Status.setOnHours(value);
					updateComponentsFragment();
					break;
				case TIMER:
					// The timer value is stored for both reads and writes, before the screens
					// refresh, which they do only after a read.
					Status.setTimer(value,true);
					if (readCommand) {

						System.out.printf("Reading timer value: %d\n",value);
						updateMainActivity();
						updatePowerOffActivity();
						updateSettingActivity();
						updateAdvancedActivity();
					}
					else {
						System.out.printf("Setting timer value to: %d\n",value);
					}
					break;
				case BATTERY1:
				case BATTERY1_READ:
					// Stored divided by 100: a raw 1234 becomes 12.34.
					Status.setBattery1((double) value / 100);
					break;
				case BATTERY2:
				case BATTERY2_READ:
					Status.setBattery2((double) value / 100);
					break;
				case FAN:
					Status.setFanPower(value);
					if (readCommand) {
						updateTemperatureFragment();
					}
					break;
				case LED_R:
				case LED_G:
				case LED_B:
				case LED_PW:
					// The register address selects which light value is updated.
					switch(command[3]) {
						case 0x71: Status.setLedInIntensity(value); break;
						case 0x72: Status.setLedOutIntensity(value); break;
						case 0x2C: Status.setLed1Red(value); break;
						case 0x2D: Status.setLed1Green(value); break;
						case 0x2E: Status.setLed1Blue(value); break;
						case 0x2F: Status.setLed2Red(value); break;
						case 0x30: Status.setLed2Green(value); break;
						case 0x31: Status.setLed2Blue(value); break;
					}
					// A register not listed above changes no value, yet a read still refreshes the
					// light screen.
					if (readCommand) {
						updateLightFragment();
					}
					break;
				case MODE:
				case MODE_READ:
					// ModeFragment.update then only redraws and stores this mode, so a mode reply
					// never triggers another write.
					Status.storeSelectedMode(Protocol.modeFromInt(value));
					updateModeFragment();
					updateTemperatureFragment();
					updateMainActivity();
					break;
				case STATUS:
					Status.setStatus(value);
					updateMainActivity();
					updatePowerOffActivity();
					updateSettingActivity();
					updateAdvancedActivity();
					break;
			}
		}
		else {
			System.out.println("Command or response length minor than 6!");
		}
	}

	/**
	 * Each refresh is posted to the UI thread of its activity, since updateCommand runs on the
	 * queue or timer thread; fragments are refreshed only when attached, on their host's thread.
	 */
	void updateMainActivity() {

		if (MainActivity.instance() != null) {

			MainActivity.instance().runOnUiThread(new Runnable() {
				public void run() {
					MainActivity.instance().update();
				}

			});
		}
	}

	void updatePowerOffActivity() {

		if (PowerOffActivity.instance() != null) {

			PowerOffActivity.instance().runOnUiThread(new Runnable() {
				public void run() {
					PowerOffActivity.instance().update();
				}

			});
		}
	}

	void updateAdvancedActivity() {

		if (AdvancedActivity.instance() != null) {

			AdvancedActivity.instance().runOnUiThread(new Runnable() {
				public void run() {
					AdvancedActivity.instance().update();
				}
			});
		}
	}

	void updateSettingActivity() {

		if (SettingActivity.instance() != null) {

			SettingActivity.instance().runOnUiThread(new Runnable() {
				public void run() {
					SettingActivity.instance().update();
				}

			});
		}
	}

	void updateTemperatureFragment() {

		if (TemperatureFragment.instance() != null && MainActivity.instance() != null && TemperatureFragment.instance().isAdded()) {

			MainActivity.instance().runOnUiThread(new Runnable() {
				public void run() {
					TemperatureFragment.instance().update();
				}

			});
		}
	}

	void updateLightFragment() {

		if (LightFragment.instance() != null && MainActivity.instance() != null && LightFragment.instance().isAdded()) {

			MainActivity.instance().runOnUiThread(new Runnable() {
				public void run() {
					LightFragment.instance().update();
				}
			});
		}
	}

	void updateModeFragment() {

		if (ModeFragment.instance() != null && MainActivity.instance() != null && ModeFragment.instance().isAdded()) {

			MainActivity.instance().runOnUiThread(new Runnable() {
				public void run() {
					ModeFragment.instance().update();
				}
			});
		}
	}

	void updateFailsFragment() {

		// The fails and components fragments are hosted by AdvancedActivity, so their refresh goes
		// through its UI thread.
		if (FailsFragment.instance() != null && AdvancedActivity.instance() != null && FailsFragment.instance().isAdded()) {

			AdvancedActivity.instance().runOnUiThread(new Runnable() {
				public void run() {
					FailsFragment.instance().update();
				}
			});
		}
	}

	void updateComponentsFragment() {

		System.out.println("Updating components fragment");

		if (ComponentsFragment.instance() != null && AdvancedActivity.instance() != null) {

			if (ComponentsFragment.instance().isAdded()) {
				AdvancedActivity.instance().runOnUiThread(new Runnable() {
					public void run() {

						ComponentsFragment.instance().update();
					}
				});
			}
			else {

				System.out.println("Cannot update as ComponentsFragment.isAdded() is false");
			}
		}
		else {

			System.out.println("Cannot update as either ComponentsFragment or AdvancedActivity are null");
		}
	}

}
