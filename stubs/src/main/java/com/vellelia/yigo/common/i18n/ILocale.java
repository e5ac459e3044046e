package com.vellelia.yigo.common.i18n;

/** Stand-in for the platform: a locale for messages (callers pass null). */
public interface ILocale {
}
