/*
 * An empty final class in the activities package that declares no fields or methods.
 */
package com.talvetor.xhafe.earthquakepro.activities;

public final class StrategyActivity$1$$ExternalSyntheticBackport0 {}
