/*
 * Lets the user pick five stored settings with spinners. onCreate preselects each spinner from the
 * preferences file, and the save button writes all five back and reopens the main screen.
 * CreateScoreActivity reads the same keys.
 */
package nl.renrera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

public class Settings extends Activity {

	// De vijf instellingen die NoteRecognizerActivity in onCreate leest, met hun standaardwaarden.
	static final String[] sleutels = {"schaalKeuze", "A", "transposition", "gevoeligheid", "bufferSizeIngesteld"};
	/**
	 * Index i of sleutels, standaard and spinnerIds describes one setting, so the three arrays
	 * must stay in the same order.
	 */
	static final int[] standaard = {0, 0, 0, 10, 6};
	static final int[] spinnerIds = {R.id.spinner_schaal, R.id.spinner_a, R.id.spinner_transpositie,
			R.id.spinner_gevoeligheid, R.id.spinner_buffer};

	Spinner[] spinners = new Spinner[5];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		SharedPreferences sp = getSharedPreferences("note_recognizer_prefs", MODE_PRIVATE);
		for (int i = 0; i < 5; i++) {
			spinners[i] = (Spinner) findViewById(spinnerIds[i]);
			int waarde = sp.getInt(sleutels[i], standaard[i]);
			// Naamgeving en referentie A zijn een positie in de lijst, de andere waarden staan er als getal in.
			int positie = waarde;
			if (i > 1) {
				// Stays -1 when no item shows the stored number, which leaves the spinner at its
				// default selection.
				positie = -1;
				for (int k = 0; k < spinners[i].getCount(); k++) {
					if (spinners[i].getItemAtPosition(k).toString().equals(String.valueOf(waarde))) positie = k;
				}
			}
			if (positie >= 0 && positie < spinners[i].getCount()) spinners[i].setSelection(positie);
		}

		Button opslaan = (Button) findViewById(R.id.button_opslaan);
		opslaan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences("note_recognizer_prefs", MODE_PRIVATE).edit();
				for (int i = 0; i < 5; i++) {
					int waarde = spinners[i].getSelectedItemPosition();
					// The item text must parse as an integer; otherwise Integer.parseInt throws
					// and nothing is saved.
					if (i > 1) waarde = Integer.parseInt(spinners[i].getSelectedItem().toString());
					editor.putInt(sleutels[i], waarde);
				}
				// commit writes synchronously, so the main screen started next reads the new
				// values.
				editor.commit();

				// Het hoofdscherm leest de instellingen alleen in onCreate: start het opnieuw.
				Intent intent = new Intent(getApplicationContext(), NoteRecognizerActivity.class);
				// Clear-top returns to an existing main screen and closes the screens above it,
				// rather than stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
