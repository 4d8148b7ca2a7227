/*
 * Implements NodeQueryApi while declaring no fields or methods of its own.
 */
package wearable.internal;

import wear.NodeQueryApi;

public final class WearableApi
implements NodeQueryApi {
}
