/*
 * Robolectric tests of the actions a headset row can be set to: torch, photo capture, voice and
 * video recording, and screen lock. Each test assigns an action to a row with choose and fires it
 * with run. Most tests fire it twice, because these actions toggle: the first run starts the
 * action and sets an on flag in shared preferences, and the second run stops it and clears the
 * flag. Robolectric records service starts without creating the services, so the tests build them
 * from the recorded intent and drive their lifecycle by hand. Live camera and recorder objects are
 * reached through static fields.
 */
package com.solsatix.klickey.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.AppHarness;
import com.solsatix.klickey.helper.CommandExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class DeviceActionsTest extends AppHarness {

	/**
	 * The photo and video actions keep their on flag in a preference file named by the action's
	 * label string, under a key of that same string. The result is false when the flag was never
	 * written.
	 */
	private boolean flag(int label) {
		return prefs(app.getString(label)).getBoolean(app.getString(label), false);
	}

	/**
	 * Each call consumes one recorded stop, and it throws a NullPointerException if no stop was
	 * recorded.
	 */
	private String stoppedService() {
		return shadowOf(app).getNextStoppedService().getComponent().getClassName();
	}

	@Test
	public void torchTurnsOnThenOff() {
		// The flash feature must be declared here, or the torch only shows the "no flash" toast,
		// as the next test checks.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		choose(0, R.string.torch);
		run(1);
		// The first run leaves the open camera in this static field, in torch mode with the
		// preview running.
		Camera camera = CommandExecutor.camera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertTrue(prefs("FLASHLIGHT").getBoolean("flash", false));

		// The second run releases the camera, nulls the static field and clears the "flash"
		// preference.
		run(1);
		assertTrue(shadowOf(camera).isReleased());
		assertNull(CommandExecutor.camera);
		assertFalse(prefs("FLASHLIGHT").getBoolean("flash", false));
	}

	@Test
	public void torchWithoutFlashOnlyTellsSo() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		choose(0, R.string.torch);
		run(1);
		assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
		assertNull(CommandExecutor.camera);
	}

	@Test
	public void takePhotoSavesJpegsUntilTheNextPress() {
		choose(0, R.string.take_photo);
		run(1);
		// Building the service from the recorded start intent runs its onCreate. The idle call
		// then lets queued capture work finish before the pictures directory is listed.
		ServiceController<CapturePhotoService> service = Robolectric.buildService(CapturePhotoService.class,
				shadowOf(app).getNextStartedService()).create();
		idle();
		File[] photos = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		// Exactly one JPEG is expected from a single start, and the flag stays on until the second
		// run.
		assertEquals(1, photos.length);
		assertTrue(photos[0].getName().endsWith(".jpg"));
		assertTrue(flag(R.string.take_photo));

		run(1);
		assertEquals(CapturePhotoService.class.getName(), stoppedService());
		assertFalse(flag(R.string.take_photo));
		// The private camera field is read before destroy, so its release can still be checked
		// after the service is gone.
		Camera camera = ReflectionHelpers.getField(service.get(), "camera");
		service.destroy();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void recordVoiceTogglesAndKeepsVideoOut() {
		choose(0, R.string.record_voice);
		// Video is put on a second row so the test can fire it while voice recording is on.
		choose(1, R.string.record_video);
		run(1);
		MediaRecorder recorder = AudioRecorder.recorder;
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());

		// While voice recording is on, firing the video row is refused with a toast and starts no
		// service.
		run(2);
		assertEquals("Stop Record Voice First", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		// Firing row one again stops voice recording, nulls the static recorder and releases it.
		run(1);
		assertNull(AudioRecorder.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void recordVideoRecordsAnMp4UntilTheNextPress() {
		choose(0, R.string.record_video);
		run(1);
		assertTrue(flag(R.string.record_video));
		ServiceController<CaptureVideoService> service = Robolectric.buildService(CaptureVideoService.class,
				shadowOf(app).getNextStartedService()).create();
		// Video recording starts in the service's onCreate, which publishes its recorder here.
		MediaRecorder recorder = CaptureVideoService.recorder;
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		assertEquals(MediaRecorder.VideoSource.CAMERA, shadowOf(recorder).getVideoSource());
		assertTrue(shadowOf(recorder).getOutputPath().endsWith(".mp4"));

		run(1);
		assertEquals(CaptureVideoService.class.getName(), stoppedService());
		assertFalse(flag(R.string.record_video));
		// Stopping only clears the flag. The recorder is released and nulled when the service is
		// destroyed.
		service.destroy();
		assertNull(CaptureVideoService.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void powerKeyLocksAsAdminAndAsksToBecomeOneOtherwise() {
		ComponentName admin = new ComponentName(app, ScreenLocker.AdminReceiver.class);
		choose(0, R.string.power_key);
		run(1);
		// Without an active admin, the lock action asks to add this receiver as device admin and
		// does not lock.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		// Once the receiver is an active admin, the same run locks the keyguard and opens no
		// activity.
		shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
		run(1);
		assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
