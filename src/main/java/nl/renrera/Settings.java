package nl.renrera;

import android.app.Activity;

public class Settings extends Activity {
}
