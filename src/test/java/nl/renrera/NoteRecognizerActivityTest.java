/*
 * Robolectric tests of the main screen. They use a Microfoon whose tone follows the frequentie
 * field, plus polling helpers wachtOp and wacht that also run queued main-thread work. The tests
 * cover note recognition, a microphone held by another app, rotation, pause and resume with the
 * wake lock, the back key, and the credits text with ads removed or after a purchase.
 */
package nl.renrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NoteRecognizerActivityTest {

	ActivityController<NoteRecognizerActivity> controller;
	double frequentie = 440;
	/**
	 * The lambda reads frequentie for each sample, so assigning it during a test changes the tone
	 * from the next read on.
	 */
	Microfoon microfoon = new Microfoon(i -> Microfoon.toon(frequentie, 8000).applyAsDouble(i), 20);

	@After
	public void opruimen() {
		if (controller != null) controller.pause().stop().destroy();
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Polls every 20 ms and fails with "timed out" after 20 seconds; the other test classes reuse
	 * it.
	 */
	static void wachtOp(BooleanSupplier klaar) {
		long eind = System.currentTimeMillis() + 20000;
		while (!klaar.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < eind);
			wacht(20);
		}
	}

	static void wacht(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
		// Runs the main-thread work posted meanwhile, such as progress updates from the recording
		// task, so the views reflect them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String frequentieTekst(NoteRecognizerActivity a) {
		return ((TextView) a.findViewById(R.id.testresultaat)).getText().toString();
	}

	static boolean toontToon(NoteRecognizerActivity a, double hz) {
		// The frequency text must parse as a double; a reading within 4 Hz counts as the tone.
		return Math.abs(Double.parseDouble(frequentieTekst(a)) - hz) < 4;
	}

	NoteRecognizerActivity start(Intent intent) {
		ShadowAudioRecord.setSource(microfoon);
		controller = Robolectric.buildActivity(NoteRecognizerActivity.class, intent).setup();
		return controller.get();
	}

	@Test
	public void toonGeeftFrequentieNootEnOktaafStilteGeeftNul() {
		NoteRecognizerActivity a = start(null);
		wachtOp(() -> toontToon(a, 440));
		// 440 Hz is the A of octave 4, and an A has a note number divisible by 12.
		assertEquals("4", a.oktaafNummer);
		assertEquals(0, a.nootnummerOpslag % 12);
		assertEquals("A", a.nootToewijzen(Double.parseDouble(frequentieTekst(a)))[0]);
		assertTrue(((ImageView) a.findViewById(R.id.nootnaam2)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) a.findViewById(R.id.grafiek)).getDrawable() instanceof BitmapDrawable);
		frequentie = 220;
		wachtOp(() -> toontToon(a, 220));
		// After the first close reading, a later one must lie within 0.5 Hz of 220.
		wacht(100);
		assertEquals(220, Double.parseDouble(frequentieTekst(a)), 0.5);
		// Silence must bring the text back to "0".
		frequentie = 0;
		wachtOp(() -> frequentieTekst(a).equals("0"));
	}

	/**
	 * A microphone that another app holds: its native setup fails, so the AudioRecord stays
	 * uninitialised, startRecording and stop throw, and read returns an error at once.
	 */
	@Implements(AudioRecord.class)
	public static class BezetteMicrofoon {
		@Implementation
		protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
			// A fixed positive minimum buffer size lets the AudioRecord be constructed.
			return 4096;
		}

		@Implementation
		protected int native_setup(Object audiorecordThis, Object attributes, int[] sampleRate, int channelMask,
				int channelIndexMask, int audioFormat, int buffSizeInBytes, int[] sessionId, Parcel attributionSource,
				long nativeRecordInJavaObj, int maxSharedAudioHistoryMs, int halInputFlags) {
			// A negative result leaves the AudioRecord uninitialised.
			return -1;
		}
	}

	@Test
	@Config(shadows = BezetteMicrofoon.class)
	public void opnameDieNietStartToontDeMeldingEenmaalEnStopt() {
		NoteRecognizerActivity a = start(null);
		wachtOp(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		wacht(300);
		// Exactly one dialog after another 300 ms: the error is reported once, not once per block.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("Something is not working correctly...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The recording task has ended instead of retrying.
		assertEquals(AsyncTask.Status.FINISHED, ((AsyncTask<?, ?, ?>) a.recordTask).getStatus());
	}

	@Test
	public void naDraaienGaatDeMetingDoorInDeNieuweViews() {
		NoteRecognizerActivity a = start(null);
		wachtOp(() -> toontToon(a, 440));
		TextView oud = a.findViewById(R.id.testresultaat);
		RuntimeEnvironment.setQualifiers("+land");
		// Rotating to landscape recreates the views; the test then checks that the new ones
		// receive readings.
		controller.configurationChange();
		assertNotSame(oud, a.findViewById(R.id.testresultaat));
		frequentie = 330;
		wachtOp(() -> toontToon(a, 330));
	}

	@Test
	public void pauzeStoptOpnameHervattenStartOpnieuwTerugNaarAchtergrond() {
		NoteRecognizerActivity a = start(null);
		wachtOp(() -> toontToon(a, 440));
		controller.pause();
		// Pausing releases the wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		wacht(300);
		int gelezen = microfoon.positie;
		wacht(300);
		// No samples are read while paused: the source position is unchanged across 300 ms.
		assertEquals(gelezen, microfoon.positie);
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		frequentie = 330;
		wachtOp(() -> toontToon(a, 330));
		// Back releases the wake lock and moves the task to the background instead of finishing
		// it.
		a.onBackPressed();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(a).isTaskMovedToBack());
	}

	@Test
	public void terugMeteenNaDeLiveNotatieKnop() {
		NoteRecognizerActivity a = start(null);
		a.findViewById(R.id.livenotation_button).performClick();
		a.onBackPressed();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(a).isTaskMovedToBack());
		// The button's timer starts the next screen within this test.
		wacht(400);
	}

	@Test
	public void zonderAdvertentiesEnNaAankoopAndereCredits() {
		RuntimeEnvironment.getApplication().getSharedPreferences("note_recognizer_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("advertentiesVerwijderd", true).commit();
		NoteRecognizerActivity a = start(null);
		assertEquals("Note Recognizer+", ((TextView) a.findViewById(R.id.credits)).getText().toString());
		for (int i = 0; i < 16; i++) a.findViewById(R.id.livenotation_button).performClick();
		wacht(600);
		// All 16 clicks, given 600 ms for the button's timer, start CreateScoreActivity and never
		// the interstitial.
		for (int i = 0; i < 16; i++) assertEquals(CreateScoreActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
		// The extra gekocht = 1 shows the thank-you text instead.
		a = start(new Intent().putExtra("gekocht", 1));
		assertEquals("Thank you for your purchase!", ((TextView) a.findViewById(R.id.credits)).getText().toString());
	}
}
