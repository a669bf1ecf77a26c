/* Stand-in for the QuickBlox SDK, written for this app: collection helper. */
package com.quickblox.core.helper;

import java.util.Collection;

public final class CollectionsUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
