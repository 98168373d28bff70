package nl.renrera;

import android.app.Activity;

public class Introduction extends Activity {
}
