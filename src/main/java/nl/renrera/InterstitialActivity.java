package nl.renrera;

import android.app.Activity;

public class InterstitialActivity extends Activity {
}
