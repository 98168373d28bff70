package nl.renrera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The start, a phone's part under Robolectric: launches NoteRecognizerActivity as the launcher icon
 * does, with every recording hearing the WAV file (-Dwav, 16-bit mono PCM at 8000 Hz) from its start,
 * paced as recorded and silent after its end; taps the views named in -Dtaps (ids, comma-separated;
 * "id=N" picks item N of a list), prints the frequency text of the main screen and writes a
 * screenshot of the last screen to -Dscreenshot; -Dqualifiers sets the screen (e.g. "+land").
 * Not part of the test run: mvn test -Dtest=Starten.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Starten {

	final List<ActivityController<? extends Activity>> schermen = new ArrayList<>();
	short[] wav;
	volatile Microfoon laatste;

	@Test
	public void starten() throws Exception {
		wav = leesWav(System.getProperty("wav"));
		Map<AudioRecord, Microfoon> opnames = new ConcurrentHashMap<>();
		ShadowAudioRecord.setSourceProvider(r -> opnames.computeIfAbsent(r, n -> laatste = new Microfoon(i -> i < wav.length ? wav[i] : 0, 256)));
		if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		volg(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), NoteRecognizerActivity.class.getName()));
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty()) continue;
			String[] deel = tap.split("=");
			View v = bovenste().findViewById(bovenste().getResources().getIdentifier(deel[0], "id", "nl.renrera"));
			if (v == null) { System.out.println("no " + deel[0] + " on " + bovenste().getLocalClassName()); continue; }
			if (deel.length > 1) ((AdapterView<?>) v).setSelection(Integer.parseInt(deel[1]));
			else v.performClick();
			Intent volgende = null;
			for (int t = 0; t < 50 && volgende == null; t++) {
				wacht(20);
				volgende = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (volgende != null) volg(volgende);
		}
		Activity scherm = bovenste();
		View decor = scherm.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		String uit = System.getProperty("screenshot", "target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(uit)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
		System.out.println("screen: " + scherm.getLocalClassName() + ", screenshot: " + uit);
		for (boolean actief = true; !schermen.isEmpty(); actief = false) sluit(actief);
		ShadowAudioRecord.clearSource();
	}

	Activity bovenste() {
		return schermen.get(schermen.size() - 1).get();
	}

	/**
	 * Opens the screen that an intent names, as the system would (clear-top closes what lies above
	 * it), and lets it listen: the main screen up to the WAV's last block, the score past its end.
	 */
	void volg(Intent intent) throws Exception {
		Class<? extends Activity> klasse = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				&& schermen.stream().anyMatch(s -> s.get().getClass() == klasse);
		boolean actief = true;
		while (!schermen.isEmpty()) {
			if (bovenste().isFinishing() || clearTop) {
				boolean doel = bovenste().getClass() == klasse;
				sluit(actief);
				actief = false;
				if (doel) break;
			} else {
				if (actief) schermen.get(schermen.size() - 1).pause().stop();
				break;
			}
		}
		Microfoon vorige = laatste;
		schermen.add(Robolectric.buildActivity(klasse, intent).setup());
		wacht(500);
		Microfoon microfoon = laatste;
		boolean hoofdscherm = bovenste() instanceof NoteRecognizerActivity;
		int grens = hoofdscherm ? Math.max(2048, wav.length - 2048) : Math.min(wav.length + 4096, 96 * 2048);
		for (long eind = System.currentTimeMillis() + wav.length / 8 + 5000; microfoon != vorige
				&& microfoon.positie < grens && System.currentTimeMillis() < eind; ) wacht(20);
		wacht(100);
		if (hoofdscherm) System.out.println("frequency: " + ((TextView) bovenste().findViewById(R.id.testresultaat)).getText());
	}

	/** Closes the top screen; one that still runs is paused and stopped first. */
	void sluit(boolean actief) {
		ActivityController<? extends Activity> s = schermen.remove(schermen.size() - 1);
		if (actief) s.pause().stop();
		s.destroy();
	}

	static void wacht(long ms) throws InterruptedException {
		for (long eind = System.currentTimeMillis() + ms; System.currentTimeMillis() < eind; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The samples of a 16-bit PCM WAV file. */
	static short[] leesWav(String pad) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(pad))).order(ByteOrder.LITTLE_ENDIAN);
		int p = 12;
		while (b.getInt(p) != 0x61746164) p += 8 + b.getInt(p + 4);
		short[] s = new short[b.getInt(p + 4) / 2];
		for (int i = 0; i < s.length; i++) s[i] = b.getShort(p + 8 + 2 * i);
		return s;
	}
}
