/*
 * Shows a paywall screen that offers one yearly subscription and runs its purchase through the
 * shared PurchaseManager. onCreate binds the views, registers this activity as the manager's
 * listener and fills in the price from whatever product details the manager already holds;
 * onPurchasesUpdated fills them in again when the list changes. Tapping the yearly panel or the
 * upgrade button sends the product details stored on the panel to the manager. The manager then
 * returns a BillingClient and flow params through onBillingResponse, which starts the billing
 * flow. A successful purchase stores a flag in the default preferences and opens HomeActivity.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.dalsafen.lockerforwhatsapp.w4b.R;

import java.util.List;

import androidx.preference.PreferenceManager;

public class StartOfferPage extends AppCompatActivity
        implements PurchaseManager.PurchaseListener {

    public int[] graphics = {R.drawable.graphic_six,R.drawable.graphic_two,R.drawable.graphic_three};
    public Button upgradeButton;
    public TextView titleText, skipText, billingLinkText, buyForYearText, yearlyPriceText;
    public ImageView backImage;
    public LinearLayout yearlyLayout;
    public PurchaseManager purchaseManager;
    public boolean topCleanFlag;

    /**
     * Sends the ProductDetails that showYearlyPlanDetails stored as the panel's tag. Until a
     * product with the yearly id has arrived, the tag is null, and null is passed as it is.
     */
    public final void launchPurchase() {

        if (yearlyLayout.isSelected()) {
            purchaseManager.purchase(false, (ProductDetails) yearlyLayout.getTag());
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_screen);
        getSupportActionBar().hide();
        // The listener must be set before any purchase starts, or the billing and success
        // callbacks cannot reach this screen.
        purchaseManager = PurchaseManager.getInstance(this);
        purchaseManager.setListener(this);

        // Decides what skipping does: true means the whole task is replaced by HomeActivity, and
        // false just closes this screen.
        topCleanFlag = getIntent().getBooleanExtra("top_clean_flag",false);

        upgradeButton = findViewById(R.id.upgrade_btn);
        titleText = findViewById(R.id.tittle_text);
        backImage = findViewById(R.id.back);
        yearlyLayout = findViewById(R.id.yealyLayout);
        // Selected by default, so the upgrade button can buy the plan without the panel being
        // tapped first.
        yearlyLayout.setSelected(true);
        buyForYearText = findViewById(R.id.buy_for_year);
        yearlyPriceText = findViewById(R.id.yearly_price);
        skipText = findViewById(R.id.skipTxt);
        skipText.setPaintFlags(skipText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        billingLinkText = findViewById(R.id.billing_subscription_link);

        billingLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent webIntent = new Intent();
                    webIntent.setAction(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(getResources().getString(R.string.billing_link)));
                    startActivity(webIntent);

                }catch (Exception e){

                }


            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        yearlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearlyLayout.setSelected(true);
                launchPurchase();
            }
        });


        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the flag set there may be no earlier screen to return to, so HomeActivity
                // is started and every activity of this affinity is finished.
                if (topCleanFlag){
                    Intent i = new Intent(StartOfferPage.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finishAffinity();
                }else{
                    finish();
                }

            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase();
            }
        });


        showYearlyPlanDetails();
    }

    /**
     * Scans the manager's product list and fills the views from the one entry whose id matches the
     * yearly plan. Entries with other ids are ignored.
     */
    @SuppressLint("SetTextI18n")
    public final void showYearlyPlanDetails() {


        List<ProductDetails> mSkuDetailsList = purchaseManager.getProductDetailsList();
        // A null list means no product details are loaded yet, so the views keep their layout
        // text. They are filled later when onPurchasesUpdated calls this again.
        if (mSkuDetailsList == null) {
            return;
        }
        for (ProductDetails skuDetails : mSkuDetailsList) {
            String sku = skuDetails.getProductId();
            switch (sku){
                case "lfwb_subs_yearlyplan":

                    yearlyLayout.setTag(skuDetails);
                    // The price shown is the formatted price of the first pricing phase of the
                    // first subscription offer. The same value is placed into the buyforyear
                    // string on the next line.
                    yearlyPriceText.setText(skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    buyForYearText.setText(getString(R.string.buyforyear,skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));

                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onBillingResponse(BillingClient billingClient, BillingFlowParams flowParams) {

        // The flow is launched with this activity as its host. The result code is logged with its
        // debug message.
        BillingResult responseCode1 = billingClient.launchBillingFlow(this, flowParams);
        Log.w("responseCode1", "responseCode1 " + responseCode1.getResponseCode() + "msg " + responseCode1.getDebugMessage());

        // Already subscribed: refresh the owned purchases and close
        if (responseCode1.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            purchaseManager.queryPurchases(purchaseManager.buildPurchasesQuery(false));
            // RESULT_OK tells a caller that started this screen for a result that the plan is
            // already active.
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onPurchaseSuccess(String productId) {

        // Records the purchase as the int 1 under "purchased" in the default shared preferences
        // before HomeActivity opens.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("purchased", 1).apply();
        Intent startMain = new Intent(StartOfferPage.this, HomeActivity.class);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMain);
        StartOfferPage.this.finish();



    }

    @Override
    public void onPurchasesUpdated(List<ProductDetails> skuDetailsList) {

        // Refreshes the price views whenever the manager reports a new product list, covering
        // details that arrive after onCreate.
        showYearlyPlanDetails();
    }
}
