/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.alvevia.bestvideodownloader.events;

public interface AdRequiredEvents {
}
