/*
 * Shows a fixed-layout window saying the loader is outdated, with the version from VersionChecker
 * in its title border. The constructor builds and shows the frame at once, and the button's
 * listener opens a browser through openUrl. Closing the window ends the JVM.
 */
package com.pelvono.loader;

import java.awt.Color;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public final class UpdateDialog {
	private JFrame frame;

	public static void main(String[] args) {
		new UpdateDialog();
	}

	public UpdateDialog() {
		try {
			// The system look and feel is set before any component is created so all of them use
			// it; a failure keeps the default.
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		initialize();
		this.frame.setVisible(true);
		// Passing null centers the frame on the screen.
		this.frame.setLocationRelativeTo(null);
	}

	private void initialize() {
		this.frame = new JFrame();
		this.frame.setResizable(false);
		this.frame.setTitle("Loader Outdated");
		// With a null layout manager, every component below is placed by fixed pixel bounds inside
		// this 450x139 frame.
		this.frame.setBounds(100, 100, 450, 139);
		// Closing exits the whole program, since Main has already returned without launching the
		// client.
		this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.frame.getContentPane().setLayout(null);

		JPanel panel = new JPanel();
		// Shows loaderVersion, which isLoaderUpToDate replaces with the fetched version before
		// returning false.
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"Update Available: " + VersionChecker.loaderVersion,
				TitledBorder.CENTER, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setBounds(10, 11, 424, 89);
		this.frame.getContentPane().add(panel);
		panel.setLayout(null);

		JLabel availableLabel = new JLabel("An update for your client loader is available!");
		availableLabel.setHorizontalAlignment(JLabel.CENTER);
		availableLabel.setBounds(10, 21, 404, 14);
		panel.add(availableLabel);

		JLabel instructionLabel = new JLabel(
				"Please click the 'Download' button to download the latest update.");
		instructionLabel.setHorizontalAlignment(JLabel.CENTER);
		instructionLabel.setBounds(10, 36, 404, 14);
		panel.add(instructionLabel);

		JButton button = new JButton("Download");
		button.addActionListener(new UpdateButtonListener(this));
		button.setBounds(10, 55, 404, 23);
		panel.add(button);
	}

	public static void openUrl(String url) {
		try {
			URI uri = new URI(url);
			// Desktop browsing may be unsupported; any failure is only printed.
			Desktop.getDesktop().browse(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
