/*
 * Implements PurchasesResponseListener and declares no members of its own.
 */
package unnamed;

import com.android.billingclient.api.PurchasesResponseListener;

public final class PurchasesListener2
implements PurchasesResponseListener {
}
