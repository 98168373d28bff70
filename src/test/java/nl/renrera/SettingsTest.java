/*
 * Runs the round trip from the main screen to Settings and back under Robolectric. instellen taps
 * the settings button, sets spinners by position, saves, and returns a main screen built from the
 * intent that saving starts, so that screen reads the saved preferences. The tests check note
 * naming, reference A with transposition, and the input threshold.
 */
package nl.renrera;

import static nl.renrera.NoteRecognizerActivityTest.frequentieTekst;
import static nl.renrera.NoteRecognizerActivityTest.toontToon;
import static nl.renrera.NoteRecognizerActivityTest.wacht;
import static nl.renrera.NoteRecognizerActivityTest.wachtOp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	ActivityController<NoteRecognizerActivity> hoofdscherm;

	@After
	public void opruimen() {
		hoofdscherm.pause().stop().destroy();
		ShadowAudioRecord.clearSource();
	}

	static Intent volgende() {
		Intent intent = null;
		// Polls up to 100 × 20 ms, two seconds in all, for the next started activity, and fails if
		// none comes.
		for (int t = 0; t < 100 && intent == null; t++) {
			wacht(20);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(intent);
		return intent;
	}

	/** Opens Settings from the main screen, picks the positions given per spinner, saves, and returns the main screen that saving starts. */
	NoteRecognizerActivity instellen(double frequentie, double amplitude, int... spinnerEnPositie) {
		ShadowAudioRecord.setSource(new Microfoon(Microfoon.toon(frequentie, amplitude), 20));
		hoofdscherm = Robolectric.buildActivity(NoteRecognizerActivity.class).setup();
		hoofdscherm.get().findViewById(R.id.button_settings).performClick();
		Intent naarInstellingen = volgende();
		assertEquals(Settings.class.getName(), naarInstellingen.getComponent().getClassName());
		// Paused and stopped, as it would be while Settings is on top.
		hoofdscherm.pause().stop();
		ActivityController<Settings> instellingen = Robolectric.buildActivity(Settings.class, naarInstellingen).setup();
		for (int i = 0; i < spinnerEnPositie.length; i += 2)
			((Spinner) instellingen.get().findViewById(spinnerEnPositie[i])).setSelection(spinnerEnPositie[i + 1]);
		instellingen.get().findViewById(R.id.button_opslaan).performClick();
		Intent terug = volgende();
		assertEquals(NoteRecognizerActivity.class.getName(), terug.getComponent().getClassName());
		instellingen.pause().stop().destroy();
		// The old main screen is destroyed; the returned one replaces it in hoofdscherm, which
		// opruimen later closes.
		hoofdscherm.destroy();
		hoofdscherm = Robolectric.buildActivity(NoteRecognizerActivity.class, terug).setup();
		return hoofdscherm.get();
	}

	@Test
	public void zuidEuropeseNaamgevingNoemtALa() {
		// Position 6 of the naming spinner makes 440 Hz read as "La".
		NoteRecognizerActivity a = instellen(440, 8000, R.id.spinner_schaal, 6);
		wachtOp(() -> toontToon(a, 440));
		assertEquals("La", a.nootToewijzen(Double.parseDouble(frequentieTekst(a)))[0]);
	}

	@Test
	public void referentie415EnTranspositiePlusTwee() {
		// Reference row 1 with transposition position 13 names a 415 Hz tone B.
		NoteRecognizerActivity a = instellen(415, 8000, R.id.spinner_a, 1, R.id.spinner_transpositie, 13);
		wachtOp(() -> toontToon(a, 415));
		assertEquals("B", a.nootToewijzen(Double.parseDouble(frequentieTekst(a)))[0]);
	}

	@Test
	public void hogereGevoeligheidNegeertZachteToon() {
		// Amplitude 2000 is loud enough to register at the default sensitivity.
		NoteRecognizerActivity a = instellen(440, 2000);
		wachtOp(() -> toontToon(a, 440));
		hoofdscherm.pause().stop().destroy();
		// With sensitivity position 4, the same tone falls under the threshold and reads 0.
		NoteRecognizerActivity b = instellen(440, 2000, R.id.spinner_gevoeligheid, 4);
		// Waits until the graph is drawn, a sign that blocks are being processed, before checking
		// the reading.
		wachtOp(() -> ((ImageView) b.findViewById(R.id.grafiek)).getDrawable() != null);
		wacht(200);
		assertEquals("0", frequentieTekst(b));
	}
}
