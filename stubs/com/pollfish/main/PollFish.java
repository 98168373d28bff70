// Stand-in for the survey SDK (com.pollfish.main.PollFish), which this app cannot fetch here: it keeps
// the call that NoteRecognizerActivity makes and shows no survey.
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;

public class PollFish {

	public static void init(Activity activity, String apiKey, Position position, int padding) {
	}
}
