/*
 * Recording runs in the Opname AsyncTask: each 2048-sample block goes through toonhoogte (filter,
 * window, FFT, harmonic sum, peak corrections) and then nootnummerBepalen. publishProgress hands
 * the note number to blokToevoegen on the UI thread, which appends it to blokken. tekenen then
 * rebuilds the noten and notenTiming tables from all blocks and passes them to tekenaar. Settings
 * are read once in onCreate from the preferences file that Settings writes. onResume starts a task
 * only when none runs and fewer than 96 blocks exist; onPause cancels it, and a new task continues
 * counting from aantalBlokken.
 */
package nl.renrera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

/**
 * Live notatie: neemt op zoals het hoofdscherm, bepaalt per blok van 2048 samples (een achtste noot)
 * de noot, en tekent na elk blok de notenbalken en de notennamen opnieuw met scoreTekenen.
 */
public class CreateScoreActivity extends Activity {

	// Namen uit de twee tabellen van scoreTekenen; scoreTekenen vergelijkt met ==, dus letterlijke strings.
	static final String[] namenKruizen = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
	/**
	 * Indexed with (n + 9) % 12 in tekenen, so a note number divisible by 12 (an A) lands on index
	 * 9.
	 */
	static final String[] namenMollen = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};

	// Ten hoogste 12 maten van 8 achtsten: wat de tekening in haar 99 kolommen kwijt kan.
	static final int maxBlokken = 96;

	int sampleRate = 8000;
	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * At 8000 Hz a block of 2048 samples lasts 0.256 s, and each FFT bin is 8000 / 2048, about 3.9
	 * Hz, wide.
	 */
	int blockSize = 2048;
	/**
	 * Computed when the object is constructed; doInBackground multiplies it by bufferSizeIngesteld
	 * to get the AudioRecord buffer size in bytes.
	 */
	int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);

	/**
	 * Selects the row of the reference table in nootnummerBepalen, so only 0 and 1 are valid.
	 */
	int A = 0;
	int transposition = 0;
	/**
	 * An odd value selects flat names (see onCreate); the value is also passed to
	 * notennamenTekenen.
	 */
	int schaalKeuze = 0;
	/**
	 * toonhoogte treats a block as sound only when its RMS exceeds 10 × gevoeligheid, which is 100
	 * with the default.
	 */
	int gevoeligheid = 10;
	int bufferSizeIngesteld = 6;

	boolean gebruikMollen = false;
	/**
	 * The octave decision is made once, at the first block that holds a note; later low notes do
	 * not change it.
	 */
	boolean eersteNootGezien = false;
	/**
	 * scoreTekenen takes this flag in its constructor, so changing it requires a new scoreTekenen,
	 * which blokToevoegen creates.
	 */
	boolean oktaafOmhoog = false;

	// Nootnummer per opgenomen blok, zoals nootToewijzen het in nootnummerOpslag zet; 0 is een rust.
	int[] blokken = new int[maxBlokken];
	/**
	 * Number of filled entries in blokken. A new recording task also starts counting from it, so
	 * pausing and resuming keeps the 96-block limit.
	 */
	int aantalBlokken = 0;
	/**
	 * Five rows per column: name ("R" for a rest), octave, duration, bar number, and "OB" for a
	 * tie to the next column. Columns past the last note are padding.
	 */
	String[][] noten = new String[5][100];
	/**
	 * Rows per column: note number (0 for rests), duration, start within the bar, and bar number.
	 * Durations and starts count two per block.
	 */
	int[][] notenTiming = new int[4][100];

	ImageView notenbalken;
	ImageView notennamen;
	scoreTekenen tekenaar;
	/**
	 * Null whenever no recording runs; onResume checks it so that a second task is never started.
	 */
	Opname opnameTaak;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_score);

		SharedPreferences sp = getSharedPreferences("note_recognizer_prefs", MODE_PRIVATE);
		bufferSizeIngesteld = sp.getInt("bufferSizeIngesteld", 6);
		gevoeligheid = sp.getInt("gevoeligheid", 10);
		schaalKeuze = sp.getInt("schaalKeuze", 0);
		A = sp.getInt("A", 0);
		transposition = sp.getInt("transposition", 0);
		gebruikMollen = schaalKeuze % 2 == 1;

		notenbalken = (ImageView) findViewById(R.id.notenbalken);
		notennamen = (ImageView) findViewById(R.id.notennamen);
		tekenaar = new scoreTekenen(this, notenbalken, notennamen, gebruikMollen, oktaafOmhoog);
		// With no blocks yet, this draws 100 padding rests, so the staves show before any sound
		// arrives.
		tekenen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After 96 blocks no new task starts, so the finished score stays as it is.
		if (opnameTaak == null && aantalBlokken < maxBlokken) {
			opnameTaak = new Opname();
			opnameTaak.execute((Void[]) null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (opnameTaak != null) {
			// Cancelling ends the read loop at its next isCancelled check; clearing the field lets
			// onResume start a fresh task.
			opnameTaak.cancel(true);
			opnameTaak = null;
		}
	}

	/** Voegt het nootnummer van een blok toe en tekent de partituur opnieuw. */
	void blokToevoegen(int nootnummer) {
		// Blocks past the 96th are dropped, which matches the read loop's limit.
		if (aantalBlokken >= maxBlokken) return;
		// Een lage stem (eerste noot onder oktaaf 4) wordt een oktaaf hoger geschreven, met de 8 onder de sleutel.
		if (nootnummer > 0 && !eersteNootGezien) {
			eersteNootGezien = true;
			// (n + 21) / 12 is the octave that tekenen writes. A Bb at 233.08 Hz has number 25,
			// giving octave 46 / 12 = 3, so the score is shifted up and shows octave 4.
			if ((nootnummer + 21) / 12 < 4) {
				oktaafOmhoog = true;
				tekenaar = new scoreTekenen(this, notenbalken, notennamen, gebruikMollen, oktaafOmhoog);
			}
		}
		blokken[aantalBlokken++] = nootnummer;
		tekenen();
	}

	/**
	 * Zet de blokken om in de rijen van notenTekenen en notennamenTekenen: opeenvolgende blokken van
	 * dezelfde noot in een maat worden een noot, een noot over de maatstreep wordt gesplitst en gebonden.
	 */
	void tekenen() {
		String[] namen = gebruikMollen ? namenMollen : namenKruizen;
		int kolom = 0;
		int maat = 1;
		// Each pass writes one column for a run of equal blocks and advances blok past the run.
		// Columns never outnumber blocks, so at most 96 of the 100 are used.
		for (int blok = 0; blok < aantalBlokken; kolom++) {
			int n = blokken[blok];
			maat = blok / 8 + 1;
			int lengte = 1;
			while (blok + lengte < aantalBlokken && blokken[blok + lengte] == n && (blok + lengte) % 8 != 0) lengte++;
			int oktaaf = (n + 21) / 12 + (oktaafOmhoog ? 1 : 0);
			noten[0][kolom] = n > 0 ? namen[(n + 9) % 12] : "R";
			noten[1][kolom] = n > 0 ? String.valueOf(oktaaf) : "4";
			noten[2][kolom] = String.valueOf(2 * lengte);
			noten[3][kolom] = String.valueOf(maat);
			// A tie is written only when the run was cut by a bar line and the next bar starts
			// with the same note. For 440 × 4, two silent blocks, then 523.25 × 4, this gives: A4
			// length 8; a rest length 4 at start 8; C5 length 4 at start 12 with "OB"; then C5
			// length 4 at start 0 of bar 2.
			boolean gebonden = n > 0 && blok + lengte < aantalBlokken && (blok + lengte) % 8 == 0 && blokken[blok + lengte] == n;
			noten[4][kolom] = gebonden ? "OB" : "";
			// Rests, and any number below 1, become 0 here.
			notenTiming[0][kolom] = Math.max(n, 0);
			notenTiming[1][kolom] = 2 * lengte;
			notenTiming[2][kolom] = 2 * (blok % 8);
			notenTiming[3][kolom] = maat;
			blok += lengte;
		}
		// The remaining columns up to 100 become rests of length 0 that keep the last bar number,
		// so both tables are always full.
		for (; kolom < 100; kolom++) {
			noten[0][kolom] = "R";
			noten[1][kolom] = "4";
			noten[2][kolom] = "0";
			noten[3][kolom] = String.valueOf(maat);
			noten[4][kolom] = "";
			for (int rij = 0; rij < 4; rij++) notenTiming[rij][kolom] = 0;
		}
		tekenaar.notenTekenen(noten);
		tekenaar.notennamenTekenen(notenTiming, schaalKeuze);
	}

	/** Neemt op zoals RecordAudio van het hoofdscherm en geeft per blok het nootnummer door. */
	private class Opname extends AsyncTask<Void, Integer, Void> {

		/**
		 * Work arrays reused for every block. Only bins below 1024 (4000 Hz, the Nyquist
		 * frequency) are searched.
		 */
		double[] magnitude = new double[blockSize];
		double[] magnitude_comp_half = new double[blockSize];
		double[] magnitude_comp_derde = new double[blockSize];
		double[] magnitude_totaal = new double[blockSize];
		int max_index = 0;

		/**
		 * Runs on the UI thread, so blokken and the drawing are only touched there.
		 */
		@Override
		protected void onProgressUpdate(Integer... nootnummer) {
			blokToevoegen(nootnummer[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
					sampleRate, channelConfiguration, audioEncoding, bufferSize * bufferSizeIngesteld);
			short[] audioData = new short[blockSize];
			// Holds interleaved real and imaginary parts, as complexForward expects, for blockSize
			// complex values.
			double[] dData = new double[blockSize * 2];
			DoubleFFT_1D fft = new DoubleFFT_1D(blockSize);
			// A failed start is only logged. The loop ends at the first read that returns a
			// negative code, without adding a block.
			try {
				audioRecord.startRecording();
			} catch (IllegalStateException e) {
				Log.e("CreateScoreActivity", e.toString());
			}
			// Starts at aantalBlokken, so a task started after a pause records only the blocks
			// still missing up to 96.
			for (int blok = aantalBlokken; blok < maxBlokken && !isCancelled(); blok++) {
				if (audioRecord.read(audioData, 0, blockSize) < 0) break;
				publishProgress(nootnummerBepalen(toonhoogte(audioData, dData, fft)));
			}
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
				Log.e("Stop failed", e.toString());
			}
			audioRecord.release();
			return null;
		}

		/** De toonhoogte van een blok zoals RecordAudio haar bepaalt, of 0 onder de inputdrempel. */
		double toonhoogte(short[] audioData, double[] dData, DoubleFFT_1D fft) {
			NoteRecognizerActivity.LowPassFilter(audioData, 10);
			NoteRecognizerActivity.HanningWindow(audioData, 0, blockSize);
			double ampTotaal = 0;
			for (int i = 0; i < blockSize; i++) {
				dData[2 * i] = audioData[i] / 32768.0;
				dData[2 * i + 1] = 0.0;
				ampTotaal = ampTotaal + audioData[i] * audioData[i];
			}
			// RMS on the 16-bit scale of the filtered and windowed samples.
			boolean input = Math.sqrt(ampTotaal / blockSize) > 10 * gevoeligheid;
			fft.complexForward(dData);

			double max_magnitude = 0.0;
			for (int i = 0; i < blockSize; i++) {
				magnitude[i] = Math.sqrt(dData[2 * i] * dData[2 * i] + dData[2 * i + 1] * dData[2 * i + 1]);
				// Index j of magnitude_comp_half averages bins 2j and 2j − 1, and
				// magnitude_comp_derde averages bins 3j − 2 to 3j. Adding them at bin j rewards a
				// bin whose second and third harmonics also carry energy.
				if (i % 2 == 0 && i != 0) magnitude_comp_half[i / 2] = (magnitude[i] + magnitude[i - 1]) / 2;
				if (i % 3 == 0 && i != 0) magnitude_comp_derde[i / 3] = (magnitude[i] + magnitude[i - 1] + magnitude[i - 2]) / 3;
			}
			// Starting at bin 5 skips everything below about 19.5 Hz.
			for (int i = 5; i < magnitude.length; i++) {
				magnitude_totaal[i] = magnitude[i] + magnitude_comp_half[i] + magnitude_comp_derde[i];
				// 4000.0 × 2048 / 8000 = 1024, the Nyquist bin, so the mirrored upper half of the
				// spectrum is never chosen.
				if (magnitude_totaal[i] > max_magnitude && i < (int) (4000.0 * blockSize / sampleRate)) {
					max_magnitude = magnitude_totaal[i];
					max_index = i;
				}
			}
			// Takes half the peak bin when three things hold: the peak is at most 10 times the bin
			// at half, the bin at three quarters is weaker than half of the bin at half, and the
			// peak lies below bin 170 (about 664 Hz).
			if (magnitude[max_index] / magnitude[max_index / 2] <= 10
					&& magnitude[max_index - (max_index / 4)] < magnitude[max_index / 2] / 2 && max_index < 170) max_index = max_index / 2;
			// 440.0 × 2048 / 8000 = 112.64 bins, so this step applies only to peaks below 440 Hz.
			// A zero bin at 0.4 times the peak is skipped, avoiding a division by zero.
			if (((magnitude[(int) (max_index * 0.4)] != 0) && (max_index < 440.0 * blockSize / sampleRate)) &&
					(magnitude[max_index] / magnitude[(int) (max_index * 0.4)] < 12)) {
				max_index = (int) (max_index * 0.4);
			}
			// Same test at two thirds of the peak, with no frequency limit.
			if ((magnitude[(int) (max_index * 0.666)] != 0) &&
					(magnitude[max_index] / magnitude[(int) (max_index * 0.666)] < 12)) {
				max_index = (int) (max_index * 0.666);
			}
			// Bins up to 7 lie below about 27.3 Hz and count as no note, like blocks under the
			// input threshold.
			if (!input || max_index <= 7) return 0;

			// Converts a bin to Hz: for example, bin 113 gives 113 × 8000 / 2048 ≈ 441.4 Hz. The
			// next lines move the value toward the larger neighbour.
			double pitch_frequency = (double) max_index * sampleRate / blockSize;
			// With L, M and R as the totals at the left neighbour, the bin and the right
			// neighbour, the shift is 1.2 × (L − R) / (M − R) Hz down or 1.4 × (R − L) / (M − L)
			// Hz up. When M is the largest of the three, the shift lies between 0 and 1.2 or 1.4
			// Hz.
			if (magnitude_totaal[max_index - 1] > magnitude_totaal[max_index + 1]) {
				pitch_frequency -= 1.2 * (magnitude_totaal[max_index] - magnitude_totaal[max_index + 1] - (magnitude_totaal[max_index] - magnitude_totaal[max_index - 1])) / (magnitude_totaal[max_index] - magnitude_totaal[max_index + 1]);
			} else {
				pitch_frequency += 1.4 * (magnitude_totaal[max_index] - magnitude_totaal[max_index - 1] - (magnitude_totaal[max_index] - magnitude_totaal[max_index + 1])) / (magnitude_totaal[max_index] - magnitude_totaal[max_index - 1]);
			}
			return pitch_frequency;
		}
	}

	/** Het nootnummer zoals nootToewijzen het in nootnummerOpslag zet (A is n % 12 == 0), of 0 zonder noot. */
	int nootnummerBepalen(double frequentie) {
		// Each row holds one octave of reference frequencies; A picks the row.
		double sampleFreqenties[][] = {{220, 233.08, 246.94, 261.63, 277.18, 293.66, 311.13, 329.63, 349.23, 369.99, 392.0, 415.3},
				{207.5, 219.84, 232.91, 246.76, 261.44, 276.98, 293.45, 310.9, 329.39, 348.98, 369.73, 391.71}};
		int nootnummer = 0;
		for (int k = 0; k < 12; k++) {
			double bovengrens = sampleFreqenties[A][k] * 1.0293022;
			// ondergrens = f × f / bovengrens = f / 1.0293022, so the band lies the same ratio
			// below and above f. For 220 it runs from about 213.7 to 226.4 Hz and meets the band
			// of 233.08.
			double ondergrens = sampleFreqenties[A][k] * (sampleFreqenties[A][k] / bovengrens);
			// The factors fold the frequency into the table's octave; for example, 440 × 0.5 = 220
			// matches k = 0.
			for (double factor : new double[] {1, 0.5, 2, 4, 0.25, 0.125}) {
				if (frequentie * factor >= ondergrens && frequentie * factor <= bovengrens) {
					// The octave comes from the unfolded frequency: 440 Hz is below 855 but not
					// below 426, so it gets octave 4.
					int oktaafNummerInt = 6;
					if (frequentie < 1710) oktaafNummerInt = 5;
					if (frequentie < 855) oktaafNummerInt = 4;
					if (frequentie < 426) oktaafNummerInt = 3;
					if (frequentie < 213) oktaafNummerInt = 2;
					if (frequentie < 107) oktaafNummerInt = 1;
					// 440 Hz gives 4 × 12 + 0 − 12 = 36, and 523.25 Hz (k = 3) gives 39. A later k
					// that matches overwrites an earlier one, and no match leaves 0, a rest.
					nootnummer = (oktaafNummerInt * 12) + k - 12 + transposition;
				}
			}
		}
		return nootnummer;
	}
}
