/*
 * Drives CreateScoreActivity under Robolectric with a Microfoon source. zing feeds one tone per
 * 2048-sample block and waits until two silent blocks follow; the tests then check the noten and
 * notenTiming tables and the drawn bitmaps. Other tests cover the octave shift with flat names, a
 * microphone that cannot start, and the path from the main screen's live-notation button through
 * the interstitial to the score.
 */
package nl.renrera;

import static nl.renrera.NoteRecognizerActivityTest.wacht;
import static nl.renrera.NoteRecognizerActivityTest.wachtOp;
import static nl.renrera.SettingsTest.volgende;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreateScoreActivityTest {

	ActivityController<CreateScoreActivity> controller;

	@After
	public void opruimen() {
		// Pausing cancels the recording task before the source is cleared for the next test.
		if (controller != null) controller.pause().stop().destroy();
		ShadowAudioRecord.clearSource();
	}

	/** Sings one frequency per block of 2048 samples (an eighth note), then stays silent. */
	CreateScoreActivity zing(double... perBlok) {
		// Block i / 2048 picks the frequency, at amplitude 8000 and 20 ms per block; samples after
		// the list are silent.
		ShadowAudioRecord.setSource(new Microfoon(i -> i / 2048 < perBlok.length
				? Microfoon.toon(perBlok[i / 2048], 8000).applyAsDouble(i) : 0, 20));
		controller = Robolectric.buildActivity(CreateScoreActivity.class).setup();
		CreateScoreActivity a = controller.get();
		// Two silent blocks after the sung ones show that the last run has ended.
		wachtOp(() -> a.aantalBlokken >= perBlok.length + 2);
		return a;
	}

	static String[] kolom(CreateScoreActivity a, int k) {
		String[] rijen = new String[5];
		for (int r = 0; r < 5; r++) rijen[r] = a.noten[r][k];
		return rijen;
	}

	@Test
	public void gezongenReeksWordtNotenRustEnBindingOverDeMaatstreep() {
		CreateScoreActivity a = zing(440, 440, 440, 440, 0, 0, 523.25, 523.25, 523.25, 523.25);
		assertArrayEquals(new String[] {"A", "4", "8", "1", ""}, kolom(a, 0));
		assertArrayEquals(new String[] {"R", "4", "4", "1", ""}, kolom(a, 1));
		// 440 Hz is note 36 and 523.25 Hz is note 39. The C run is split at block 8, so column 2
		// carries the tie "OB".
		assertArrayEquals(new String[] {"C", "5", "4", "1", "OB"}, kolom(a, 2));
		assertArrayEquals(new String[] {"C", "5", "4", "2", ""}, kolom(a, 3));
		// Checks identity, not just equality, for the tie mark; equal string literals are the same
		// interned object.
		assertSame("OB", a.noten[4][2]);
		assertArrayEquals(new int[] {36, 0, 39, 39}, Arrays.copyOf(a.notenTiming[0], 4));
		assertArrayEquals(new int[] {0, 8, 12, 0}, Arrays.copyOf(a.notenTiming[2], 4));
		// Padding column 98 repeats the bar of the last recorded block.
		assertEquals(String.valueOf((a.aantalBlokken - 1) / 8 + 1), a.noten[3][98]);
		assertTrue(((ImageView) a.findViewById(R.id.notenbalken)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) a.findViewById(R.id.notennamen)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	@Config(qualifiers = "land")
	public void lageEersteNootMetMollenGaatEenOktaafOmhoog() {
		RuntimeEnvironment.getApplication().getSharedPreferences("note_recognizer_prefs", Context.MODE_PRIVATE).edit()
				.putInt("schaalKeuze", 1).commit();
		CreateScoreActivity a = zing(233.08, 233.08);
		// 233.08 Hz is note 25 in octave 3, so the score shifts up an octave and names it Bb4.
		assertTrue(a.tekenaar.oktaafOmhoog);
		assertSame("Bb", a.noten[0][0]);
		assertEquals("4", a.noten[1][0]);
		assertEquals(1600, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.notenbalken)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	@Config(shadows = NoteRecognizerActivityTest.BezetteMicrofoon.class)
	public void bezetteMicrofoonSchrijftGeenRusten() {
		controller = Robolectric.buildActivity(CreateScoreActivity.class).setup();
		// Gives the task time to fail its first read and end with no blocks.
		wacht(300);
		assertEquals(0, controller.get().aantalBlokken);
	}

	@Test
	public void liveNotatieKnopEnInterstitialLeidenNaarDePartituur() {
		ShadowAudioRecord.setSource(new Microfoon(Microfoon.toon(0, 0), 20));
		ActivityController<NoteRecognizerActivity> hoofdscherm = Robolectric.buildActivity(NoteRecognizerActivity.class).setup();
		hoofdscherm.get().findViewById(R.id.livenotation_button).performClick();
		String geopend = volgende().getComponent().getClassName();
		hoofdscherm.pause().stop().destroy();
		// The button may open either screen, so both targets are accepted.
		assertTrue(geopend.equals(CreateScoreActivity.class.getName()) || geopend.equals(InterstitialActivity.class.getName()));
		InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
		interstitial.findViewById(R.id.button_verder).performClick();
		Intent naarPartituur = volgende();
		assertEquals(CreateScoreActivity.class.getName(), naarPartituur.getComponent().getClassName());
		assertTrue(interstitial.isFinishing());
	}
}
