/*
 * Shows the unit's current fault codes in a table and lets the user share the log file. Whenever
 * the fragment resumes, any of its views is clicked, or another class calls update() through the
 * static instance, update() rebuilds the table from the Status lists of errors, alarms and info
 * entries. It shows only the kinds whose checkbox is ticked. The save button hands the log file
 * named by ActivityHelper to the system share chooser. The permission callback only logs whether
 * storage write access was granted.
 */
package app.sybenor.remapp;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class FailsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set when the view is created so other classes can call update() through instance(); it stays
	 * null until then.
	 */
	private static FailsFragment _instance = null;

    private CheckBox cbErrors, cbAlarms, cbInfo;
    private TableLayout tblList;
    private Button save;

	public static FailsFragment instance()
	{
		return _instance;
	}

	@Override
	public void onResume() {
		super.onResume();
		update();
	}
	
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fails, container, false);

        cbErrors = (CheckBox) v.findViewById(R.id.cb_errors);
        cbAlarms = (CheckBox) v.findViewById(R.id.cb_alarms);
        cbInfo = (CheckBox) v.findViewById(R.id.cb_info);
        tblList = (TableLayout) v.findViewById(R.id.tbl_list);
        save    = (Button) v.findViewById(R.id.btn_save);

        cbErrors.setOnClickListener(this);
        cbAlarms.setOnClickListener(this);
        cbInfo.setOnClickListener(this);
        save.setOnClickListener(this);

        // Published before the first update(), so the instance is reachable as soon as the table
        // has been filled.
        _instance = this;
		update();
        return v;
    } // onCreateView()


    @Override
    public void onClick(View v)
	{
		// Any click, including a checkbox toggle, redraws the table first so it matches the
		// current filters before the share chooser opens.
		update();
        if (v.getId() == R.id.btn_save)
            saveFile();
	}
	
    enum TypeList
    {
        ERRORS,
        ALARMS,
        INFO
    }

	/**
	 * Clears the table, adds a header row, then appends one row per code for each kind in ERRORS,
	 * ALARMS, INFO order. While AdvancedActivity has no instance nothing is redrawn, so the
	 * previous rows remain.
	 */
	public void update() {
		if (AdvancedActivity.instance() == null)
			return;

		tblList.removeAllViews();

		TableRow tr = new TableRow(MainActivity.instance());
        tr.setBackgroundColor(Color.TRANSPARENT);
        TextView tvCode = new TextView(MainActivity.instance());
        tvCode.setPadding(0, 0, 8, 0);
        tvCode.setTextColor(Color.WHITE);
		tvCode.setText(R.string.str_code);
        TextView tvDetails = new TextView(MainActivity.instance());
        tvDetails.setText(I18N.tr(R.string.str_details));
        tvDetails.setTextColor(Color.WHITE);
		tr.addView(tvCode);
		tr.addView(tvDetails);
		tblList.addView(tr);

		// The first switch picks the list and its filter checkbox; the second, inside the loop,
		// builds the description and text color for each entry.
		for (TypeList type : TypeList.values())
		{
		    List<Integer> fails = null;
            CheckBox cbUse = null;
		    switch (type)
            {
                case ERRORS:
                    fails   = Status.errors;
                    cbUse   = cbErrors;
                    break;
                case ALARMS:
                    fails   = Status.alarms;
                    cbUse   = cbAlarms;
                    break;
                case INFO:
                    fails   = Status.info;
                    cbUse   = cbInfo;
                    break;
            }
    		// The checkbox test sits in the loop condition, so an unticked kind adds no rows; for
    		// example with two errors and the errors box cleared, the loop stops at i = 0.
    		for(int i = 0; i < fails.size() && cbUse.isChecked(); i++)
    		{
                String      details = "";
                int         color   = Color.TRANSPARENT;

                switch (type)
                {
                case ERRORS:
                    details = Protocol.errorString(Protocol.errorFromInt(fails.get(i)));
                    color   = 0xffff00ff;
                    break;
                case ALARMS:
                    details = Protocol.alarmString(Protocol.alarmFromInt(fails.get(i)));
                    color   = 0xffffff00;
                    break;
                case INFO:
                    // Info entries take their time from Status.infoDate at the same index, so that
                    // list must hold an entry for every info code shown.
                    DateFormat  format = new SimpleDateFormat("HH:mm");
                    details = format.format(Status.infoDate.get(i)) + " " +
                              Protocol.infoString(Protocol.infoFromInt(fails.get(i)));
                    color   = 0xffffffff;
                    break;
                }
				TextView tvFailCode = new TextView(AdvancedActivity.instance());
				String code = String.valueOf(fails.get(i));
				tvFailCode.setTextColor(color);
				tvFailCode.setText(code);
				TextView tvFailDes = new TextView(AdvancedActivity.instance());
				tvFailDes.setTextColor(color);
				tvFailDes.setText(details);
				TableRow row = new TableRow(AdvancedActivity.instance());
        		row.setBackgroundColor(Color.TRANSPARENT);
				row.addView(tvFailCode);
				row.addView(tvFailDes);
				// Each row is also echoed to standard output as code:details.
				System.out.println(code + ":" + details);
				tblList.addView(row);
			}
		}
	} // update()


    private void saveFile()
    {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        File fileWithinMyDir = new File(ActivityHelper.LOGFILE);

        if(fileWithinMyDir.exists()) {
            intentShareFile.setType("application/text");
            intentShareFile.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + ActivityHelper.LOGFILE));

            intentShareFile.putExtra(Intent.EXTRA_SUBJECT,
                    "Acme REM log file");
            intentShareFile.putExtra(Intent.EXTRA_TEXT, getString(R.string.SHARE_LOG));

            startActivity(Intent.createChooser(intentShareFile, getString(R.string.SHARE_LOG)));
        }

    }

    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Returns false when AdvancedActivity has no instance, since the check needs its context.
     */
    private boolean checkPermission() {
        // checking with Android OS
        if (AdvancedActivity.instance() == null)
            return  false;
        int result = ContextCompat.checkSelfPermission(AdvancedActivity.instance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    private void requestPermission(){
        if (AdvancedActivity.instance() == null)
            return;
        // When the system says a rationale should be shown, only a toast appears and no request is
        // made; otherwise the permission is requested with PERMISSION_REQUEST_CODE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(AdvancedActivity.instance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            Toast.makeText(AdvancedActivity.instance(), "Write External Storage permission allows us to create files. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(AdvancedActivity.instance(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Only answers carrying PERMISSION_REQUEST_CODE are handled, and the result is just logged; an
     * empty grant array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

}
