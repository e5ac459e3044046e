package com.vellelia.yigo.struct.condition;

/** Stand-in for the platform: the query conditions a form export is made with. */
public class ConditionParas {
}
