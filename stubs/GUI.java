// Stand-in for the game client com.soulsplit.swing.GUI, which the loader starts from code.dat.
// The start command builds it into target/code.jar, which StubServer serves.
package com.soulsplit.swing;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class GUI {
	public static void main(String[] args) {
		System.out.println("[GUI] The game client started.");
		JFrame frame = new JFrame("Game client");
		frame.add(new JLabel("The game client started.", SwingConstants.CENTER));
		frame.setSize(360, 120);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
