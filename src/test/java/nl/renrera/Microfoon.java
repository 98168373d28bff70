package nl.renrera;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.function.IntToDoubleFunction;

/**
 * Robolectric's microphone: 16-bit samples at 8000 Hz from a function of the sample index, each
 * read paced by a pause, as a recording would be.
 */
class Microfoon implements ShadowAudioRecord.AudioRecordSource {

	final IntToDoubleFunction signaal;
	final long pauzePerBlok;
	int positie = 0;

	Microfoon(IntToDoubleFunction signaal, long pauzePerBlok) {
		this.signaal = signaal;
		this.pauzePerBlok = pauzePerBlok;
	}

	/** A tone of the given frequency and peak amplitude, or silence for frequency 0. */
	static IntToDoubleFunction toon(double frequentie, double amplitude) {
		return i -> frequentie == 0 ? 0 : amplitude * Math.sin(2 * Math.PI * frequentie * i / 8000.0);
	}

	@Override
	public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
		try {
			Thread.sleep(pauzePerBlok * size / 2048);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (int i = 0; i < size; i++) data[offset + i] = (short) signaal.applyAsDouble(positie++);
		return size;
	}
}
