/*
 * An empty final class in this package that declares no fields or methods.
 */
package com.lanbelix.preferences;

public final class SourcesActivity$$ExternalSyntheticBackport0 {
}
