/*
 * Opens StartOfferPage with the "top_clean_flag" extra against BillingClient.StandIn, where the
 * product and any owned purchase are registered before the page starts. The page shows the yearly
 * price taken from the billing client. A purchase is recorded in default shared preferences under
 * "purchased", and an owned subscription sends the page to HomeActivity and finishes it. Before
 * each test the PurchaseManager singleton is reset so that the page builds a new billing
 * connection.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The yearly subscription offer against the billing stand-in, where nothing is bought.
 */
public class OfferPageTest extends AppTestCase {

    /** PurchaseManager is one per process; each test's app gets its own, as a new process would. */
    @Before
    public void newBillingConnection() throws Exception {
        // Reflection sets the private static instance to null; otherwise the manager left from an
        // earlier test would stay in place.
        Field instance = PurchaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The price text is registered as is and shown unchanged on the page.
        BillingClient.StandIn.addProduct(PurchaseManager.YEARLY_PLAN_ID, BillingClient.ProductType.SUBS, "$9.99");
    }

    private StartOfferPage open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartOfferPage.class).putExtra("top_clean_flag", true);
        StartOfferPage page = Robolectric.buildActivity(StartOfferPage.class, intent).setup().get();
        // A short idle lets the billing callbacks posted to the main looper run.
        idle(10);
        return page;
    }

    /** Price shown; upgrade starts a flow that buys nothing; the billing link and Skip (to home) work. */
    @Test
    public void offerShowsPriceNothingIsBought() {
        StartOfferPage page = open();
        assertEquals("$9.99", ((TextView) page.findViewById(R.id.yearly_price)).getText().toString());
        // buyforyear is a format string filled in with the same price.
        assertEquals(page.getString(R.string.buyforyear, "$9.99"), ((TextView) page.findViewById(R.id.buy_for_year)).getText().toString());

        // Upgrade leaves the page open, stores no purchase and starts no activity.
        page.findViewById(R.id.upgrade_btn).performClick();
        idle(10);
        assertFalse(page.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(page).contains("purchased"));
        assertNull(nextStarted(page));

        page.findViewById(R.id.billing_subscription_link).performClick();
        assertEquals(page.getString(R.string.billing_link), nextStarted(page).getDataString());
        page.findViewById(R.id.skipTxt).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /** A subscription the store already holds is taken as bought when the page opens. */
    @Test
    public void ownedSubscriptionIsRestored() {
        // Marked as owned before the page opens, so the check on connection finds it.
        BillingClient.StandIn.addOwned(PurchaseManager.YEARLY_PLAN_ID);
        StartOfferPage page = open();
        // The purchase is stored as the int 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(page).getInt("purchased", 0));
        assertEquals(HomeActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
