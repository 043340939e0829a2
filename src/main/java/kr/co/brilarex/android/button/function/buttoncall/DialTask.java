/*
 * Timer task that fires the pending dial by posting the number of the contact at contactIndex to
 * the controller's handler as message 1.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import java.util.TimerTask;

class DialTask extends TimerTask {
	final VoiceCallController controller;

	DialTask(VoiceCallController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			ContactEntry contact = (ContactEntry) controller.contacts.get(controller.contactIndex);
			String contactNumber = contact.number;
			controller.sendMessage(1, contactNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
