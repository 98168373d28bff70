/*
 * Shows the introduction layout; the activity holds no state or behaviour of its own.
 */
package nl.renrera;

import android.app.Activity;
import android.os.Bundle;

public class Introduction extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);
	}
}
