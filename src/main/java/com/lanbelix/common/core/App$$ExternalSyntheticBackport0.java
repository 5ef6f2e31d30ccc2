/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanbelix.common.core;

public final class App$$ExternalSyntheticBackport0 {
}
