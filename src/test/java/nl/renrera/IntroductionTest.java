/*
 * Checks that the main screen's info button starts Introduction, and that Introduction, built from
 * that intent, shows text containing the troubleshooting part about the microphone.
 */
package nl.renrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

	@Test
	public void infoKnopOpentIntroductieMetProbleemoplossing() {
		// A silent source lets the main screen record without sound during the test.
		ShadowAudioRecord.setSource(new Microfoon(Microfoon.toon(0, 0), 20));
		ActivityController<NoteRecognizerActivity> hoofdscherm = Robolectric.buildActivity(NoteRecognizerActivity.class).setup();
		hoofdscherm.get().findViewById(R.id.info_button).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		hoofdscherm.pause().stop().destroy();
		// Cleared before Introduction is built, since only the main screen records.
		ShadowAudioRecord.clearSource();
		assertEquals(Introduction.class.getName(), intent.getComponent().getClassName());
		Introduction introductie = Robolectric.buildActivity(Introduction.class, intent).setup().get();
		String tekst = ((TextView) introductie.findViewById(R.id.introductie)).getText().toString();
		assertTrue(tekst.contains("Troubleshooting"));
		assertTrue(tekst.contains("another app is probably using the microphone"));
	}
}
