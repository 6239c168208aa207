/*
 * Wraps a collection and a kind code; invoke returns a Boolean. For kinds 0 and 1 it reports
 * whether the collection contains the argument. For any other kind it trims the argument list to
 * the collection's elements.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public final class CollectionFilter implements Handler2 {
    public final byte kind;
    public final Collection collection;

    public CollectionFilter(Collection collection, byte kind) {
        this.kind = kind;
        this.collection = collection;
    }

    @Override
    public final Object invoke(Object obj) {
        byte kind = this.kind;
        Collection collection = this.collection;
        boolean contains;
        switch (kind) {
            case 0:
                contains = collection.contains(obj);
                break;
            case 1:
                contains = collection.contains(obj);
                break;
            default:
                // The argument must be a mutable List and is changed in place; the result is true
                // only if at least one element was removed.
                contains = ((List) obj).retainAll(collection);
                break;
        }
        return contains;
    }
}
