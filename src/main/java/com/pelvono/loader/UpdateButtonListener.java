/*
 * Opens a download page in the browser when the update button is pressed, choosing between two
 * pages by the running jar's name.
 */
package com.pelvono.loader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateButtonListener implements ActionListener {
	/**
	 * The dialog argument is accepted but not stored.
	 */
	UpdateButtonListener(UpdateDialog updateDialog) {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		String url = "http://www.gameserver.example/dl/";
		// Substring test on the lower-cased jar name that Main sets at startup.
		if (Main.jarName.contains("torva"))
			url = "http://www.otherserver.example/play/";
		UpdateDialog.openUrl(url);
	}
}
