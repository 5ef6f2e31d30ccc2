/*
 * Empty final class with no fields, methods or behavior of its own.
 */
package com.talvetor.xhafe.earthquakepro.impl.strategy;

public final class StrategyActivity$1$$ExternalSyntheticBackport0 {}
