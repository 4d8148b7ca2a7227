/*
 * Takes a NamedNode's name and capability set once at construction, so the getters return those
 * values without calling the source again.
 */
package wearable.internal;

import java.util.Set;

import wear.Capability;
import wear.NamedNode;

public final class NamedNodeCopy
implements NamedNode {
    private final String name;
    private final Set<Capability> capabilities;

    public NamedNodeCopy(NamedNode source) {
        String string = source.getName();
        Set<Capability> set = source.getCapabilities();
        this.name = string;
        // The set reference is kept as given, not copied, so changes made to that same set object
        // show through getCapabilities.
        this.capabilities = set;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final Set<Capability> getCapabilities() {
        return this.capabilities;
    }
}
