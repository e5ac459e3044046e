package com.vellelia.yigo.tools.ve;

/** Stand-in for the platform: the virtual environment a context runs in. */
public class VE {
}
