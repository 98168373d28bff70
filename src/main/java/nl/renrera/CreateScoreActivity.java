package nl.renrera;

import android.app.Activity;

public class CreateScoreActivity extends Activity {
}
