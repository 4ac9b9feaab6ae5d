package billing

import indi.shinado.piping.bill.IBillManager

/**
 * A connection to the store's billing service.
 */
abstract class BillingBase : IBillManager
