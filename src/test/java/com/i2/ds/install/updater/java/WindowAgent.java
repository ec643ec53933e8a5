/*
 * Inside each job JVM, an AWT listener registered in premain writes one report line for each
 * window that opens and, when that window holds a JOptionPane, schedules a click on the button
 * named by the next answer. collect walks the component tree depth first for label, button, text
 * and combo box texts; find returns the first component matching a predicate; press uses find to
 * click the button whose text equals the answer.
 */
package com.i2.ds.install.updater.java;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/*
 * Test-only java agent for the JVMs the job tests start: every window that opens is written as one
 * line (OPEN title :: texts) to the report file, and each JOptionPane is answered by pressing the
 * next button named in the agent's arguments: -javaagent:agent.jar=<report>[;Yes,No,...]
 */
public class WindowAgent implements AWTEventListener {

	private final String sReport;
	private final Deque<String> answers = new ArrayDeque<>();

	WindowAgent(String sArgs) {
		// The limit of 2 splits only at the first ';': "/tmp/w.txt;Yes,No" gives the report
		// /tmp/w.txt and answers Yes then No; with no ';' or nothing after it there are no
		// answers.
		String[] parts = sArgs.split(";", 2);
		sReport = parts[0];
		if (parts.length > 1 && !parts[1].isEmpty()) answers.addAll(Arrays.asList(parts[1].split(",")));
	}

	public static void premain(String sArgs) {
		WindowAgent agent = new WindowAgent(sArgs);
		// Runs privileged so the listener can be added when the JVM uses a security manager and
		// the agent jar holds its own grant, as AppletIT writes to .java.policy.
		AccessController.doPrivileged((PrivilegedAction<Object>) () -> {
			Toolkit.getDefaultToolkit().addAWTEventListener(agent, AWTEvent.WINDOW_EVENT_MASK);
			return null;
		});
	}

	public void eventDispatched(AWTEvent event) {
		if (event.getID() != WindowEvent.WINDOW_OPENED) return;
		Window w = (Window) event.getSource();
		String sTitle = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : w.getName();
		StringBuilder texts = new StringBuilder();
		collect(w, texts);
		// Newlines in texts become spaces, so each window stays on one report line.
		String sLine = "OPEN " + sTitle + " ::" + texts.toString().replace('\n', ' ') + "\n";
		AccessController.doPrivileged((PrivilegedAction<Object>) () -> {
			// Opened in append mode, so the lines of every JVM that writes here add up in one
			// file.
			try (FileWriter fw = new FileWriter(sReport, true)) {
				fw.write(sLine);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		});
		// An answer is taken only for windows holding a JOptionPane; invokeLater defers the click
		// until the current event has been handled.
		if (find(w, JOptionPane.class::isInstance) != null && !answers.isEmpty()) {
			String sAnswer = answers.poll();
			EventQueue.invokeLater(() -> press(w, sAnswer));
		}
	}

	private static void collect(Component c, StringBuilder texts) {
		if (c instanceof JLabel) {
			JLabel label = (JLabel) c;
			// A label with both an icon and a text gives " [icon] | text", which AppletIT matches.
			if (label.getIcon() != null) texts.append(" [icon]");
			if (label.getText() != null) texts.append(" | ").append(label.getText());
		} else if (c instanceof AbstractButton) {
			texts.append(" | ").append(((AbstractButton) c).getText());
		} else if (c instanceof JTextComponent) {
			texts.append(" | ").append(((JTextComponent) c).getText());
		} else if (c instanceof JComboBox) {
			JComboBox<?> box = (JComboBox<?>) c;
			for (int i = 0; i < box.getItemCount(); i++) texts.append(" | choice ").append(box.getItemAt(i));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) collect(child, texts);
		}
	}

	private static Component find(Component c, Predicate<Component> wanted) {
		if (wanted.test(c)) return c;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				Component found = find(child, wanted);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void press(Window w, String sText) {
		Component button = find(w, c -> c instanceof AbstractButton && sText.equals(((AbstractButton) c).getText()));
		// When no button has the answer's text nothing is clicked, and that answer is already gone
		// from the queue.
		if (button != null) ((AbstractButton) button).doClick();
	}
}
