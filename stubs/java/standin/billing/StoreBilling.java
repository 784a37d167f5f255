// Stand-in for the app store's billing service, which cannot be had here: a plain stand-in, not a
// rebuild. It owns nothing, so every product answers unpaid, and a purchase never completes.
package standin.billing;

import java.util.HashSet;
import java.util.Set;

public final class StoreBilling {

    /** Products this user owns. Nothing here adds to it. */
    private static final Set<String> owned = new HashSet<>();

    private StoreBilling() {
    }

    public static boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    /** Asks the store to buy the product; the stand-in store completes no purchase. */
    public static boolean purchase(String productId) {
        return false;
    }
}
