package com.vellelia.yes.mid.rights;

/**
 * Stand-in for the platform: hands out the rights provider. The rights model is not rebuilt: every
 * call runs as the operator of setting iicp.host.operator, who may open every entry.
 */
public class RightsProviderFactory {
	private static final IRightsProviderFactory INSTANCE = context -> () -> new com.vellelia.yes.struct.rights.EntryRights();

	public static IRightsProviderFactory getInstance() {
		return INSTANCE;
	}
}
