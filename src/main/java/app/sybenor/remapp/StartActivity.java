/*
 * Start screen that waits on a background thread until a Bluetooth connection and a device status
 * are both present, then hands over to the next screen. onCreate saves the context and the stored
 * serial number and starts the thread. The thread checks permissions, BLE support and GPS, then
 * repeatedly posts startBluetooth to the UI thread and polls once a second for a connection. Next
 * it polls for a status, showing the pair button while none arrives. Finally it initializes
 * MessageQueue, opens PowerOffActivity or MainActivity depending on Status.isOn, and runs the
 * queue on its own thread. A finishing screen stops the waiting at each loop check.
 */
package app.sybenor.remapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

public class StartActivity extends Activity implements View.OnClickListener{

	/**
	 * Set in onCreate and read through context(), for example by the toast shown when BLE is
	 * missing.
	 */
	public static Context _context = null;
	
	public static Context context() { return _context; }
	
	public final static int SETTINGS_GPS_ACTIVITY = 1;
	
	ProgressBar progressBar;
	Button pairButton;
	/**
	 * Private, and this class never calls notify on it, so each wait(1000) on it works as a
	 * one-second pause.
	 */
	private final Object locker = new Object();
	private static Thread messageQueueThread = null;
	public static String serialNumber = null;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {

		 // Set before super.onCreate so that context() already returns this screen during the rest
		 // of creation.
		 _context = this;
		 super.onCreate(savedInstanceState);

         // Saved in a public static field before the worker thread starts.
         serialNumber = Preferences.getPreference(this, "SerialNumber");

		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_start);	
		 
		 progressBar = (ProgressBar) findViewById(R.id.progressBar);

		 pairButton = (Button) findViewById(R.id.pairButton);
		 pairButton.setVisibility(View.INVISIBLE);
		 pairButton.setOnClickListener(this);

		 Runnable r = new Runnable() {
		   public void run() {
			   StartActivity.this.waitForConnected();
		   }
		 };

		 // waitForConnected blocks, so it runs off the UI thread. UI work inside it is posted with
		 // runOnUiThread.
		 new Thread(r).start();  	 
	 }

	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.pairButton) {
            // Clears the stored serial number before pairing starts.
            Preferences.setPreference(this, "SerialNumber", "");
            BluetoothAdministrator.pairDevice(this);
        }
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the GPS settings request is handled, and resultCode is ignored. If GPS is still off
		// the screen finishes, which also ends the waiting loops; otherwise the device list is
		// refreshed.
		if (requestCode == SETTINGS_GPS_ACTIVITY) {
    		if (!checkGpsStatus()) {
    			this.finish();
    		}
    		else {
    			BluetoothAdministrator.instance().refreshDevices();
    		}
		}
	}

	/**
	 * Blocks with no retry limit until Bluetooth connects and a status arrives, or the screen
	 * finishes. It then opens the main or power-off screen and starts the message queue thread.
	 */
	public void waitForConnected( ) {
		
		// Runs on the worker thread. The permission request and the GPS settings screen it may
		// open are not waited for.
		checkPermissions();
		
		System.out.println(serialNumber);

		int tries = 15;
		do {
			//Stage 1: System initializing
			runOnUiThread(new Runnable() {
				public void run() {
					// Posted to the UI thread without waiting, so polling starts at once and may
					// begin before the administrator is initialized.
					startBluetooth();
				}
			});
		
			//Stage 2: Connecting
			// TODO use callback instead of waiting?
            int waitingTimeSeconds = tries;
			while (waitingTimeSeconds > 0) {
				try {
					synchronized (locker) {
						// wait must hold the monitor of locker, or it throws
						// IllegalMonitorStateException.
						locker.wait(1000);
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				if (BluetoothAdministrator.isConnected()) {
					// Setting 0 here and then decrementing to -1 ends the loop early. For example,
					// a connection seen on the third poll stops the round after about 3 seconds.
					waitingTimeSeconds = 0;
				}
				waitingTimeSeconds--;
			}
			
			// Every round gets the full 15 seconds again, and the outer loop only ends once
			// connected, or once this screen is finishing.
			if (!BluetoothAdministrator.isConnected())
				tries = 15;
		} while (!BluetoothAdministrator.isConnected() && !isFinishing());

		//Stage 3: waiting status
		tries = 10;
		while (tries > 0 && !isFinishing()) {
            System.out.println("Connected!!!");
			runOnUiThread(new Runnable() {

				public void run() {

					progressBar.setIndeterminate(false);
					progressBar.setProgress(100);
				}
			});

			int waitingTimeSeconds = tries;
			// A value of -1 from getStatusBlocking is treated as no status yet, and it is polled
			// once a second for up to 10 seconds.
			while (Status.getStatusBlocking() == -1 && waitingTimeSeconds > 0) {
				try {
					synchronized (locker) {
						locker.wait(1000);
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				waitingTimeSeconds--;
			}
			// With no status after 10 polls, this shows the pair button and polls another 10,
			// repeating until a status arrives.
			if (Status.getStatusBlocking() == -1) {
				tries = 10;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pairButton.setVisibility(View.VISIBLE);
					}
				});
			}
			else {
				tries = 0;
			}
		}

		// A finishing start screen opens no other screen and starts no queue.
		if (isFinishing())
			return;

		// The queue is initialized before the next screen starts and before its thread is created
		// from MessageQueue.instance().
		MessageQueue.initialize();
		// start main page
		if (!Status.isOn()) {	// stand by 
			// Status.isOn decides the target: off goes to PowerOffActivity, on goes to
			// MainActivity.
			final Intent startAppIntent = new Intent(getApplicationContext(), PowerOffActivity.class);
			startActivity(startAppIntent);
		}
		else {
			final Intent startAppIntent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(startAppIntent);
		}
		
		// start MessageQueue
		messageQueueThread = new Thread(MessageQueue.instance());
		// The thread is kept in a static field and is not joined, so it keeps running after this
		// method returns.
		messageQueueThread.start();		
	}

	/**
	 * Returns false at the first permission not granted. A null context or array, or an empty
	 * list, gives true.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
	    if (context != null && permissions != null) {
	        for (String permission : permissions) {
	            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	                return false;
	            }
	        }
	    }
	    return true;
	}
	
	void checkPermissions() {
		
		// check permission list
		String[] PERMISSIONS = { 
		        Manifest.permission.ACCESS_FINE_LOCATION,
		        Manifest.permission.ACCESS_COARSE_LOCATION,
		        Manifest.permission.BLUETOOTH, 
		        Manifest.permission.BLUETOOTH_ADMIN,
		        Manifest.permission.BLUETOOTH_PRIVILEGED,
		};

		final int PERMISSION_ALL = 1;

		// requestPermissions only shows the request and returns at once; the outcome is not
		// checked here.
		if (!hasPermissions(getBaseContext(), PERMISSIONS)) {
		    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
		}
		
		// check system
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Posted to the UI thread because this method runs on the worker thread.
			// checkPermissions carries on to the GPS check after posting.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String msg = "BLE not supoorted!";
					Toast.makeText(StartActivity.context(), msg, Toast.LENGTH_LONG).show();
					StartActivity.this.finish();	
				}
			});
		}	
		
		// check GPS Status
		if (!checkGpsStatus()) {
	  		// The result comes back in onActivityResult under SETTINGS_GPS_ACTIVITY.
	  		startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), SETTINGS_GPS_ACTIVITY);
    	}
	}
	
	public boolean checkGpsStatus(){
        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // True only when the GPS provider itself is enabled; other location providers are not
        // considered.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

	void startBluetooth() {
		System.out.println("Starting bluetooth...");
		
		// initialize administrator
		BluetoothAdministrator.initialize(this);
		// Devices are refreshed only when Bluetooth is enabled, and initialize runs again on every
		// connection round.
		if (BluetoothAdministrator.isEnabled()) {
			BluetoothAdministrator.instance().refreshDevices();
		}
	}
}
