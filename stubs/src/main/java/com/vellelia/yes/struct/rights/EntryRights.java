package com.vellelia.yes.struct.rights;

/** Stand-in for the platform: the menu entries a user may open; the stand-in's operator has all. */
public class EntryRights {
	public boolean hasAllRights() {
		return true;
	}

	public boolean hasEntryRights(String path) {
		return true;
	}
}
