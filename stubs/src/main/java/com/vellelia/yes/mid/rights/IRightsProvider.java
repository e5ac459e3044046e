package com.vellelia.yes.mid.rights;

import com.vellelia.yes.struct.rights.EntryRights;

/** Stand-in for the platform: the rights of the context's user. */
public interface IRightsProvider {
	EntryRights getEntryRights() throws Throwable;
}
