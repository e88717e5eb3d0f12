/*
 * Asks each registered EventListener for the name of one id and stores the first non-null answer
 * in results[0], leaving it untouched if none answers, then sets done[0] and notifies any thread
 * waiting on done.
 */
package com.gartalin.airshare2;

final class LookupTask implements Runnable {
	final int index;
	final String[] results;
	final boolean[] done;

	LookupTask(final int idx, final String[] res, final boolean[] done) {
		index = idx;
		results = res;
		this.done = done;
	}

	@Override
	public void run() {
		synchronized (AShareClient.listeners) {
			for (final EventListener listener : (Iterable<EventListener>) AShareClient.listeners) {
				final String name = listener.getName(index);
				if (name != null) {
					results[0] = name;
					break;
				}
			}
		}

		synchronized (done) {
			done[0] = true;
			done.notify();
		}
	}

}
