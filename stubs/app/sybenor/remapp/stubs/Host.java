package app.sybenor.remapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import app.sybenor.remapp.ActivityHelper;
import app.sybenor.remapp.Constants;
import app.sybenor.remapp.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone around the app, the part that Robolectric does not play: Bluetooth, GPS,
 * the BLE feature and the permissions on; the unit in range of the app's scan and joined to the
 * app's BluetoothGatt; the activities that the app starts opened, the one below paused, a finished
 * one's result handed back to its caller and the finished ones taken down; the main looper run with
 * the clock while the app's own threads run in real time. Screens of other apps (system settings,
 * the share chooser) are not opened: their intents are kept in systemIntents.
 */
public class Host {

	private static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		Screen caller;
		boolean resumed;
	}

	public final AirUnit unit;
	public final List<Intent> systemIntents = new ArrayList<>();
	/** Where the name of each screen is printed as it opens; null for nowhere. */
	public PrintStream screens = null;

	private final Application application = RuntimeEnvironment.getApplication();
	private final List<Screen> stack = new ArrayList<>();
	private ShadowBluetoothGatt link;
	private String address;

	public Host(AirUnit unit) throws Exception {
		this.unit = unit;
		ActivityHelper.LOGFILE = File.createTempFile("remapp", ".log").getPath();

		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_PRIVILEGED,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(gatt -> join(gatt, device));
		ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
				ClassParameter.from(byte[].class, new byte[]{2, 1, 6}));
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, 0));
	}

	/**
	 * Gives the app's new connection the unit's service and hands each frame the app writes to the
	 * unit; the unit's answer comes back as a notification on the read characteristic.
	 */
	private void join(BluetoothGatt gatt, BluetoothDevice device) {
		BluetoothGattService service = new BluetoothGattService(
				UUID.fromString(Constants.REMAPP_SERVICE_UUID.get(0)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(
				UUID.fromString(Constants.REMAPP_CHARACTERISTIC_UUID_READ.get(0)),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ);
		read.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
				UUID.fromString(Constants.REMAPP_CHARACTERISTIC_UUID_WRITE.get(0)),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(read);
		service.addCharacteristic(write);

		ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(read);
		BluetoothGattCallback app = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				byte[] answer = unit.answer(c.getValue());
				if (answer != null) {
					read.setValue(answer);
					app.onCharacteristicChanged(g, read);
				}
			}
		});
		link = shadowGatt;
		address = device.getAddress();
		shadowGatt.notifyConnection(address);
	}

	/**
	 * Takes the unit out of range of the app's link, which drops, or brings it back, and the link
	 * connects again.
	 */
	public void setInRange(boolean inRange) {
		if (inRange)
			link.notifyConnection(address);
		else
			link.notifyDisconnection(address);
	}

	/**
	 * Opens the app at its launcher screen.
	 */
	public void start() {
		open(new Intent(application, StartActivity.class), -1, null);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/**
	 * The open screen of the given class nearest the top, or null.
	 */
	public <T extends Activity> T screen(Class<T> type) {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (type.isInstance(stack.get(i).controller.get()))
				return type.cast(stack.get(i).controller.get());
		return null;
	}

	/**
	 * Runs the phone for the given time, in steps of 50 ms of both the clock and real time.
	 */
	public void run(long millis) {
		runUntil(() -> false, millis);
	}

	/**
	 * Runs the phone until the condition holds, for at most the given time; tells whether it held.
	 */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			sync();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() >= end)
				return false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Opens the screens the app started and takes down the finished ones, handing their results
	 * back to their callers.
	 */
	private void sync() {
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(stack.get(0).controller.get()).getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(application.getPackageName()))
				systemIntents.add(intent);
			else
				open(intent, started.requestCode, stack.get(stack.size() - 1));
		}

		for (int i = stack.size() - 1; i > 0; i--) {
			Screen screen = stack.get(i);
			Activity activity = screen.controller.get();
			if (!activity.isFinishing())
				continue;
			stack.remove(i);
			if (screen.resumed)
				screen.controller.pause();
			screen.controller.stop().destroy();
			if (screen.requestCode >= 0 && stack.contains(screen.caller))
				shadowOf(screen.caller.controller.get()).receiveResult(screen.intent,
						shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		}

		Screen top = stack.get(stack.size() - 1);
		if (!top.resumed) {
			top.controller.resume();
			top.resumed = true;
		}
	}

	private void open(Intent intent, int requestCode, Screen caller) {
		if (!stack.isEmpty()) {
			Screen below = stack.get(stack.size() - 1);
			if (below.resumed) {
				below.controller.pause();
				below.resumed = false;
			}
		}
		Screen screen = new Screen();
		screen.intent = intent;
		screen.requestCode = requestCode;
		screen.caller = caller;
		try {
			screen.controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		stack.add(screen);
		screen.controller.setup();
		screen.resumed = true;
		if (screens != null)
			screens.println("screen: " + screen.controller.get().getClass().getSimpleName());
	}
}
