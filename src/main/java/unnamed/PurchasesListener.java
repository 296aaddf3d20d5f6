/*
 * Receives billing purchase updates and does nothing with either the result or the list.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class PurchasesListener
  implements PurchasesUpdatedListener
{
  @Override
  public final void onPurchasesUpdated(BillingResult paramBillingResult, List list)
  {
  }
}
