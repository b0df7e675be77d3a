// Stand-in for the Google Play Billing class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A product of the store: id, type and, for a subscription, its offers. The stand-in's store has
 * none unless a test adds one (BillingClient.StandIn.addProduct), with one offer of one phase.
 */
public final class ProductDetails {
    private final String productId;
    final String productType;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.subscriptionOfferDetails = Collections.singletonList(
                new SubscriptionOfferDetails("offer-" + productId, new PricingPhase(formattedPrice)));
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The one made-up offer comes back for in-app products too; the library returns null here for
     * products that are not subscriptions.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /**
     * One offer of a subscription.
     */
    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    /**
     * The pricing phases of an offer, in order.
     */
    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * One pricing phase.
     */
    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
