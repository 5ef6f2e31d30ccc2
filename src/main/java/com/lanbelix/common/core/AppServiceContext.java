/*
 * Empty abstract base type with no state or behaviour of its own.
 */
package com.lanbelix.common.core;

public abstract class AppServiceContext {
}
