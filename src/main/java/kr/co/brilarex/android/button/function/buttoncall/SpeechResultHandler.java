package kr.co.brilarex.android.button.function.buttoncall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Turns a recognition result into a contact list. Any miss aborts the session and returns null,
 * which closes the launch activity.
 */
class SpeechResultHandler implements IntentResultParser {
	final VoiceCallController controller;

	SpeechResultHandler(VoiceCallController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public ArrayList parseResults(Context context, int requestCode, int resultCode, Intent data) {
		try {
			// If this is the result of a voice recognition,
			if (requestCode == 1) { 
				// if a result was returned,
				if (resultCode == Activity.RESULT_OK) { 
					ArrayList results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (results != null && results.size() > 0) {
						// Show recognition results if option is enabled
						controller.showRecognitionResults(results);

						// Normalize the recognized texts
						ArrayList searchKeywords = new ArrayList();
						for (int i=0; i<results.size(); i++) {
							String keyword = (String) results.get(i);
							// Keywords are added as normalize returns them, including empty ones.
							keyword = ContactSearcher.normalize(keyword);
							searchKeywords.add(keyword);
						}
						// Search contacts by the possible names
						if (searchKeywords.size() > 0) {
							ArrayList contacts = ContactSearcher.searchContacts(controller.context, controller.context.getContentResolver(), searchKeywords);
							if (contacts != null && contacts.size() > 0) {
								// Start with the first contact found
								controller.contacts = contacts;
								controller.dialNextContact();
								// Return the found contacts to be listed
								return contacts;
							}
						}
					}
				}
				// Otherwise, end this session
				controller.abortCall();
			}
		} catch (Exception e) {
			e.printStackTrace();
			controller.abortCall();
		}
		return null;
	}
}
