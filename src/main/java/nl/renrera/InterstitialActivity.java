// Stand-in: the app's own screen where an ad network's interstitial would show. No ad network is
// built here; it shows a plain placeholder and a button that goes on to the live notation.
package nl.renrera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class InterstitialActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interstitial);

		findViewById(R.id.button_verder).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), CreateScoreActivity.class));
				finish();
			}
		});
	}
}
