/*
 * Drives RuntimeContext.prompt against real Swing dialogs, so it needs a display. Before each
 * blocking prompt, a daemon thread polls the open windows for the dialog with the expected title.
 * It then clicks a button or sends a close event on the event thread. The test checks the returned
 * option index, that custom buttons lose their listeners again, and that closing returns -1.
 */
package com.dravivik.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Prompts return the index of the option chosen, -1 when the dialog is closed (needs a display).
 */
public class RuntimeContextTest
{
	/** Once the dialog of that title shows, runs the action on it in the event thread. */
	private static void whenShown(String title, Consumer<JDialog> action)
	{
		// Polls up to 200 times at 50 ms, about ten seconds, then gives up silently; the test
		// timeout catches a dialog that never appears.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++)
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					{
						// the dialog resets its value once it has been shown: act after that
						try { Thread.sleep(300); } catch (InterruptedException e) { return; }
						// Swing components must be touched on the event thread, so the action is
						// queued there instead of running on the poller.
						SwingUtilities.invokeLater(() -> action.accept((JDialog) w));
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		// Daemon, so a poller that never finds its dialog cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Depth-first search for a JButton by its text, null when none matches; used to reach the
	 * buttons the dialog builds from option strings.
	 */
	private static JButton findButton(Container c, String text)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
				return (JButton) k;
			if (k instanceof Container)
			{
				JButton b = findButton((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * The timeout runs in a separate thread, so a prompt left waiting on an unanswered dialog
	 * still fails the test.
	 */
	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void promptReturnsTheIndexOfTheOptionOrMinusOne()
	{
		RuntimeContext rc = new RuntimeContext();
		JButton save = new JButton("Save");
		JButton discard = new JButton("Discard");

		// Started before prompt because prompt blocks until the dialog is dismissed.
		whenShown("Buttons", d -> discard.doClick());
		assertEquals(1, rc.prompt("Buttons", new JPanel(), new AbstractButton[] { save, discard }));
		assertEquals(0, discard.getActionListeners().length, "the button is unwired again");

		whenShown("Strings", d -> findButton(d, "Two").doClick());
		assertEquals(1, rc.prompt("Strings", "Pick", new String[] { "One", "Two" }));

		whenShown("Closed", d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		assertEquals(-1, rc.prompt("Closed", "Pick", new String[] { "One", "Two" }));
	}
}
