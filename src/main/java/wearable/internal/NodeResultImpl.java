/*
 * Pairs a Status with a String-keyed map of NamedNode values and returns both unchanged from its
 * getters.
 */
package wearable.internal;

import com.google.android.gms.common.api.Status;

import java.util.Map;

import wear.NamedNode;
import wear.NodeQueryApi;

public final class NodeResultImpl
implements NodeQueryApi.NodesResult {
    private final Status status;
    private final Map<String, NamedNode> nodes;

    public NodeResultImpl(Status status, Map<String, NamedNode> map) {
        this.status = status;
        // The map is kept by reference and may be null, as StatusErrorRequest passes for
        // status-only results.
        this.nodes = map;
    }

    @Override
    public final Map<String, NamedNode> getNodes() {
        return this.nodes;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
