/*
 * Collects lines under its monitor; add wakes await, which rescans until a match or timeout.
 */
package receiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The log of a stand-in: one line per message it gets, which a test can read or wait for.
 */
public final class StandInLog {
	private final List<String> lines = new ArrayList<>();
	/** Prints each line as well, for a stand-in run alone. */
	volatile boolean echo;

	synchronized void add(String line) {
		lines.add(line);
		notifyAll();
		if (echo) {
			System.out.println(line);
		}
	}

	public synchronized List<String> lines() {
		return new ArrayList<>(lines);
	}

	/** Waits until a line contains text and returns that line, or null after timeoutMs. */
	public synchronized String await(String text, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (String line : lines) {
				if (line.contains(text)) {
					return line;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				return null;
			}
		}
	}
}
