package com.syvinor.studio.util.billing;

import androidx.annotation.VisibleForTesting;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play billing service, which this app does not include. It reaches no store:
 * every purchase answers unpaid and nothing is ever owned. Only a test's own call to
 * setTestAnswerPaid changes that answer; no app code calls it.
 */
public class BillingStandIn {
    /** Play billing's response code for "billing is not available". */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean testAnswerPaid = false;
    private static final Set<String> owned = new HashSet<>();

    private BillingStandIn() {
    }

    /**
     * Buys sku. Unpaid, it throws BillingException and nothing is owned.
     */
    public static synchronized void purchase(String sku) throws BillingException {
        if (!testAnswerPaid) {
            throw new BillingException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Purchase not completed: billing is not available");
        }
        owned.add(sku);
    }

    public static synchronized boolean isPurchased(String sku) {
        return owned.contains(sku);
    }

    /**
     * For tests only: true makes purchases succeed; false restores the unpaid answer and forgets
     * what was bought.
     */
    @VisibleForTesting
    public static synchronized void setTestAnswerPaid(boolean paid) {
        testAnswerPaid = paid;
        if (!paid) {
            owned.clear();
        }
    }
}
