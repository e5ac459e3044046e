package com.vellelia.yigo.struct.document;

/** Stand-in for the platform: the filter values a load or export is made with. */
public class FilterMap {
}
