/*
 * Supplies product IDs per product type: the two in-app IDs for "inapp", an empty list for every
 * other type.
 */
package billing;

import java.util.Arrays;
import java.util.List;

public final class SkuCatalog {

    private static final String[] inAppSkus = {"remove_ads_v1", "donate_v1"};
    private static final String[] noSkus = {};

    static List<String> getSkus(String sku) {
        return sku.equals("inapp") ? Arrays.asList(inAppSkus) : Arrays.asList(noSkus);
    }
}
