// Stand-in for the survey SDK's Position (com.pollfish.constants), which this app cannot fetch here:
// only the member that NoteRecognizerActivity calls.
package com.pollfish.constants;

public enum Position {
	BOTTOM_RIGHT
}
