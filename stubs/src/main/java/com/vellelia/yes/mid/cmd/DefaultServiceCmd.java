package com.vellelia.yes.mid.cmd;

import com.vellelia.yigo.mid.base.DefaultContext;

/** Stand-in for the platform: base of commands run with a DefaultContext. */
public abstract class DefaultServiceCmd implements IServiceCmd<DefaultContext> {
}
