package com.d6.tabata;

/**
 * The states of a Tabata session, each with the word shown for it.
 */
public enum State {
	SETUP("Setup"), READY("Ready"), WORK("Work"), REST("Rest"), COMPLETE("Complete");

	private final String display;

	State(String display) {
		this.display = display;
	}

	/**
	 * The word the state label shows, for example "Work" for WORK.
	 */
	public String getDisplay() {
		return display;
	}
}
