/*
 * One blink step for the location marker: it bumps the tick, toggles the marker and reposts
 * blinkRunnable until the tick reaches 8.
 */
package jp.peltevik.apps.gpsonetime.fragments;

class PollingRunnable implements Runnable {
	private final MainMapsFragment fragment;
	
	PollingRunnable(MainMapsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Starting from blinkTick 0, the marker toggles 8 times, 300 ms apart.
		fragment.blinkTick++;
		try {
			fragment.toggleLocationMarker();
		}
		finally {
			if (fragment.blinkTick < 8)
				fragment.handler.postDelayed(fragment.blinkRunnable, 300L);
		}
	}
}
