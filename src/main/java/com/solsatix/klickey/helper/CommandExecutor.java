/*
 * Turns a key-press action number into one stored command and carries it out: launching an app,
 * toggling the torch, photo, voice or video capture, locking the screen, going home, calling,
 * texting, or a panic alert. A delayed task posted on the handler calls runStep with actionIndex,
 * and runStep calls runCommand, which reads the command name and package for slot actionIndex-1
 * from the APP preferences file. Most on/off state lives in preference files read through the
 * shared PrefsHelper fields, so each read follows a PrefsHelper.open on the right file. The single
 * instance comes from getInstance, and the torch camera is held in static fields.
 */
package com.solsatix.klickey.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.Toast;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.BaseApplication;
import com.solsatix.klickey.activity.PreferenceState;
import com.solsatix.klickey.commands.AudioRecorder;
import com.solsatix.klickey.commands.CapturePhotoService;
import com.solsatix.klickey.commands.CaptureVideoService;
import com.solsatix.klickey.commands.ScreenLocker;
import com.solsatix.klickey.service.LocationService;
import com.solsatix.klickey.service.PanicPressService;

public class CommandExecutor {

    /**
     * Context from the first getInstance call; it is used for preferences, services, intents and
     * toasts.
     */
    Context context;
    public static Camera camera = null;
    public static Camera.Parameters cameraParams = null;
    private static volatile CommandExecutor instance = null;
    /**
     * Mirrors the FLASHLIGHT file's 'flash' value as read in toggleFlash, and is cleared when the
     * torch is turned off.
     */
    public static boolean flashOn = false;
    public static boolean flashAvailable = false;
    /**
     * Reset to zero together with actionIndex after each command run.
     */
    public long lastActionTime = 0L;
    /**
     * 1-based number of the command to run; runCommand subtracts one to get the stored slot, and
     * it is reset to 0 afterwards.
     */
    public int actionIndex = 0;
    private String appName = "";
    private String packageName = "";

    private double latitude = 0.0;
    private double longitude = 0.0;

    private MediaRecorder recorder = null;

    private BaseApplication app;
    private String recipient = "";
    private String mcc = "";
    private String mnc = "";
    private String cellId = "";
    private String lac = "";

    private String smsBody = "";
    /**
     * Set only by the call command, so that callContact dials the CALL file's number instead of
     * the first emergency contact; callContact clears it.
     */
    private boolean callPending = false;
    private boolean videoRecording = false;
    private boolean active = false;
    private String callNumber = "";
    private String networkOperator = "";

    private CommandExecutor(Context context){

        this.context = context;

    }

    /**
     * Synchronized lazy singleton: only the first caller's context is kept, and contexts passed
     * later are ignored.
     */
    public static synchronized CommandExecutor getInstance(Context context) {

        if (instance == null) {
            return instance = new CommandExecutor(context);
        }

        return instance;
    }

    /**
     * Created with the looper of the thread that builds the singleton, so posted tasks run on that
     * thread.
     */
    public Handler handler = new Handler();
    public Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            // Reads actionIndex when the task runs, not when it is posted, so a change made before
            // the delay ends picks a different command.
            runStep(actionIndex);
        }
    };

    private void runStep(int index) {

        try {

            // Indices 1 to 8 all go to runCommand; any other value runs nothing and only resets
            // the state below.
            switch (index) {

                case 1:
                    runCommand();
                    break;

                case 2:
                    runCommand();
                    break;

                case 3:
                    runCommand();
                    break;

                case 4:
                    runCommand();
                    break;

                case 5:
                    runCommand();
                    break;

                case 6:
                    runCommand();
                    break;

                case 7:
                    runCommand();
                    break;

                case 8:
                    runCommand();
                    break;
            }

            // runCommand catches its own errors and skips its reset when one occurs, so this reset
            // still returns the executor to idle.
            actionIndex = 0;
            lastActionTime = 0L;
        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A panic alert is the location alert: SMS to contacts 1 to 5, then a call to contact0.
     */
    private void sendPanicAlert() {

        sendLocationAlert();

    }

    private void sendLocationAlert() {

        try {
            LocationService locationService = new LocationService(context);

            PrefsHelper.open("MOBILE", Context.MODE_PRIVATE, context);
            // Overwrites the process-wide default text; an unset preference replaces it with an
            // empty string, so the SMS then starts with the link or cell data.
            Constants.PANIC_MESSAGE = PrefsHelper.prefs.getString("emergency_message", "");

            if (locationService.isLocationAvailable()) {
                latitude = locationService.getLatitude();
                longitude = locationService.getLongitude();

                // Either coordinate being exactly 0 counts as no fix: latitude 0.0 with longitude
                // 12.5 falls back to the cell-tower message.
                if (latitude != 0 && longitude != 0) {
                    smsBody = (Constants.PANIC_MESSAGE + "\nhttps://www.google.co.in/maps/@" + latitude + "," + longitude + ",18z");

                    sendSmsToContacts();
                }

                else {
                    sendCellAlert();
                }

                // The call follows the SMS in both branches; with callPending unset this dials
                // contact0.
                callContact();

            }

            else {

                sendCellAlert();

                callContact();
            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callContact() {
        try {

            // The call command uses the CALL file's 'number'; the panic path uses contact0 from
            // MOBILE, which sendSmsToContacts never texts.
            if (callPending) {
                PrefsHelper.open("CALL", Context.MODE_PRIVATE, context);
                callNumber = PrefsHelper.prefs.getString("number", "");
            }

            else {
                PrefsHelper.open("MOBILE", Context.MODE_PRIVATE, context);
                callNumber = PrefsHelper.prefs.getString("contact0", "");
            }

            // An empty number places no call; ACTION_CALL dials straight away and needs the
            // CALL_PHONE permission.
            if (!callNumber.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + callNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            // Cleared even when no call was placed, so the next panic alert goes back to contact0.
            callNumber = "";
            callPending = false;
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCellAlert() {

        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // A non-GSM location makes this cast throw, and a null one throws at getCid; either
            // way the catch swallows it and no SMS is sent.
            GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();
            networkOperator = tel.getNetworkOperator();

            if (!networkOperator.equals("")) {


                // The operator code is the MCC (first three digits) followed by the MNC (the
                // rest): '12345' gives MCC 123 and MNC 45.
                mcc = networkOperator.substring(0, 3);
                mnc = networkOperator.substring(3);
                cellId = String.valueOf(location.getCid());
                lac = String.valueOf(location.getLac());


                smsBody = (Constants.PANIC_MESSAGE + "\nMCC : " + mcc + "\nMNC : " + mnc + "\nCELL ID : " + cellId + "\nLAC : " + lac);

                sendSmsToContacts();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendSmsToContacts() {
        try {

            // Contacts 1 to 5 are texted, while slot 0 is only the call target; empty slots are
            // skipped, and so is an empty body.
            for (int i = 1; i <= 5; i++) {

                PrefsHelper.open("MOBILE", Context.MODE_PRIVATE, context);
                recipient = PrefsHelper.prefs.getString("contact" + i, "");

                if (!recipient.equals("") && !smsBody.equals("")) {
                    // Split into as many SMS parts as the body needs, map link or cell data included.
                    SmsManager.getDefault().sendMultipartTextMessage(recipient, null, SmsManager.getDefault().divideMessage(smsBody), null, null);
                }
            }
            // Body and action state are cleared after the loop whether or not any message went
            // out.
            smsBody = "";

            actionIndex = 0;
            lastActionTime = 0L;

        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void vibrate() {
        try {

            // Called only for a non-empty command name; it gives a 300 ms pulse when the setting
            // is on.
            if (PreferenceState.getInstance(context).isVibrateEnabled()) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(300);
            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendSms() {

        try {
            // The message command's recipient and text share the MOBILE file with the emergency
            // contacts, under the keys 'number' and 'message'.
            PrefsHelper.open("MOBILE", Context.MODE_PRIVATE, context);
            recipient = PrefsHelper.prefs.getString("number", "");
            smsBody = PrefsHelper.prefs.getString("message", "");

            // Only the recipient is checked, not the text, and the fields are cleared only after a
            // send.
            if (!recipient.equals("")) {
                //---sends an SMS message to another device---
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendMultipartTextMessage(recipient, null, smsManager.divideMessage(smsBody), null, null);
                recipient = "";
                smsBody = "";

            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same effect as pressing Home; NEW_TASK is required because the context need not be an
     * activity.
     */
    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);

    }

    private void turnOnTorch() {
        // Needs openCamera to have set both static fields first; otherwise nothing happens and no
        // state is saved.
        if (camera != null && cameraParams != null) {
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
            camera.startPreview();
            PrefsHelper.open("FLASHLIGHT", Context.MODE_PRIVATE, context);
            // Persists 'on', so the next toggleFlash takes the turn-off path.
            PrefsHelper.editor.putBoolean("flash", true).commit();
        }

    }

    private void turnOffTorch() {

        try {

            // cameraParams is not reset here, so after release this check fails because camera is
            // null.
            if (camera != null && cameraParams != null) {
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
                camera.release();
                camera = null;
                flashOn = false;
                flashAvailable = false;
                clearFlashState();

            }

            else {
                // Reached when the stored flag says on but no camera is held; this opens the
                // camera and turns the torch on instead of off.
                openCamera();
            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clearFlashState() {
        PrefsHelper.open("FLASHLIGHT", Context.MODE_PRIVATE, context);
        // Clears the whole FLASHLIGHT file, so the next read of 'flash' gives false.
        PrefsHelper.editor.clear().commit();
    }

    private void openCamera() {

        // Does nothing while a camera is already held, so repeated calls don't open it twice.
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParams = camera.getParameters();
                turnOnTorch();
            }

            catch (RuntimeException e) {
                // Camera.open throws while another user holds the camera, such as the photo or
                // video service. The flag is cleared so the next press retries.
                // A camera that opened but failed on its parameters is released, so the next press
                // opens it again.
                Toast.makeText(context, context.getString(R.string.camera_warning), Toast.LENGTH_LONG).show();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                clearFlashState();
            }

        }

    }

    public void toggleFlash() {
        try {
            // Rechecked on every toggle; without flash hardware no camera is opened.
            flashAvailable = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            if (!flashAvailable) {
                Toast.makeText(context, "Sorry, your device doesn't support flash light!", Toast.LENGTH_LONG).show();
            } else {

                PrefsHelper.open("FLASHLIGHT", Context.MODE_PRIVATE, context);
                // State comes from the preference, not from the static flashOn, so the toggle
                // follows what was last persisted.
                flashOn = PrefsHelper.prefs.getBoolean("flash", false);

                if (flashOn == false) {
                    openCamera();
                }

                else {
                    turnOffTorch();

                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void runCommand() {

        try {
            // Turns the 1-based action number into the 0-based storage slot: action 3 reads
            // 'app_name2' and 'pkg_name2'.
            actionIndex -= 1;

            PrefsHelper.open("APP", Context.MODE_PRIVATE, context);
            appName = PrefsHelper.prefs.getString("app_name" + actionIndex, "");
            packageName = PrefsHelper.prefs.getString("pkg_name" + actionIndex, "");
            app = BaseApplication.getInstance();

            // An empty slot does nothing but reset the state below.
            if (!appName.equals("")) {
                vibrate();

                // A stored package means a user app, which is launched; otherwise the name is
                // matched against the built-in command labels.
                if (!packageName.equals("")) {
                    Intent intent = context.getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    appName = "";
                    packageName = "";
                }

                else if (appName.equals(context.getString(R.string.take_photo))) {

                    PrefsHelper.open(context.getString(R.string.take_photo), Context.MODE_PRIVATE, context);

                    // A false flag starts the capture service, while a true one stops it and
                    // clears the flag file; this method never sets the flag.
                    if (PrefsHelper.prefs.getBoolean(context.getString(R.string.take_photo),false) == false) {



                        context.startService(new Intent(context, CapturePhotoService.class));


                    } else {


                        context.stopService(new Intent(context, CapturePhotoService.class));
                        PrefsHelper.open(context.getString(R.string.take_photo), Context.MODE_PRIVATE, context);
                        PrefsHelper.editor.clear().commit();
                        Toast.makeText(context, context.getString(R.string.camera_warning), Toast.LENGTH_SHORT).show();

                    }



                } else if (appName.equals(context.getString(R.string.torch))) {
                    toggleFlash();
                } else if (appName.equals(context.getString(R.string.record_voice))) {

                    // Voice and video recording exclude each other by checking the other
                    // recorder's static field.
                    if (CaptureVideoService.recorder == null) {
                        AudioRecorder audioRecorder = new AudioRecorder(context);
                        audioRecorder.toggleRecording();
                    }

                    else {
                        Toast.makeText(context, "Stop Record Video First", Toast.LENGTH_LONG).show();
                    }


                } else if (appName.equals(context.getString(R.string.power_key))) {
                    ScreenLocker screenLocker = new ScreenLocker(context);
                    screenLocker.lockScreen();

                } else if (appName.equals(context.getString(R.string.call))) {
                    callPending = true;
                    callContact();

                }

                else if (appName.equals(context.getString(R.string.message))) {
                    sendSms();

                }

                else if (appName.equals(context.getString(R.string.record_video))) {

                    if (AudioRecorder.recorder == null) {

                        PrefsHelper.open(context.getString(R.string.record_video), Context.MODE_PRIVATE, context);
                        // The video flag is set here before the service starts and cleared when
                        // the service is stopped, so presses alternate.
                        videoRecording = PrefsHelper.prefs.getBoolean(context.getString(R.string.record_video), false);

                        if (videoRecording ) {
                            context.stopService(new Intent(context, CaptureVideoService.class));
                            PrefsHelper.open(context.getString(R.string.record_video), Context.MODE_PRIVATE, context);
                            PrefsHelper.editor.clear().commit();
                        }

                        else {
                            PrefsHelper.open(context.getString(R.string.record_video), Context.MODE_PRIVATE, context);
                            PrefsHelper.editor.putBoolean(context.getString(R.string.record_video), true);
                            PrefsHelper.editor.commit();
                            context.startService(new Intent(context, CaptureVideoService.class));
                        }
                    }

                    else {
                        Toast.makeText(context, "Stop Record Voice First", Toast.LENGTH_LONG).show();
                    }
                } else if (appName.equals(context.getString(R.string.home))) {
                    goHome();
                } else if (appName.equals(context.getString(R.string.panic))) {

                    PrefsHelper.open(context.getString(R.string.panic), Context.MODE_PRIVATE, context);

                    // The flag is set before alerting and this class never clears it, so later
                    // presses skip the panic alert while it stays true.
                    if (PrefsHelper.prefs.getBoolean(context.getString(R.string.panic),false) == false) {
                        context.startService(new Intent(context, PanicPressService.class));

                        PrefsHelper.open(context.getString(R.string.panic), Context.MODE_PRIVATE, context);
                        PrefsHelper.editor.putBoolean(context.getString(R.string.panic), true).commit();

                        sendPanicAlert();

                    }
                }
            }

            // Reset here as well as in runStep; releaseMemory is reached only when no earlier step
            // threw.
            actionIndex = 0;
            lastActionTime = 0L;
            app.releaseMemory();
        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }


}
