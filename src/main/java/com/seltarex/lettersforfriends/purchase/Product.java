/*
 * Describes one purchasable store item and the display data the shop shows for it. The private
 * constructor forces use of the three factories. Premium and coins doubler are non-consumable and
 * flagged. Coin tiers are consumable and take a store identifier and image from resources by tier
 * index. Amount, spared amount and price are set after creation, and an official price is never
 * replaced by an unofficial one.
 */
package com.seltarex.lettersforfriends.purchase;

import android.content.Context;

import com.seltarex.billingv3.BillingProduct;
import com.seltarex.lettersforfriends.R;

public class Product extends BillingProduct implements IProductInfo {
    private int amount;
    private int sparedAmount;
    /**
     * Stays 0 for the coins doubler, which matches the interface's "no image" value.
     */
    private int drawableResourceId;
    private boolean isPremium;
    private boolean isCoinsDoubler;
    private String price;
    /**
     * Records whether the current price came from an official source, so setPrice can refuse to
     * downgrade it.
     */
    private boolean isPriceOfficial;

    public static Product createCoinsDoubler(Context context) {
        Product product = new Product(context.getString(R.string.coinsDoublerIdentifier), false);
        product.isCoinsDoubler = true;
        return product;
    }

    public static Product createPremium(Context context) {
        Product product = new Product(context.getString(R.string.premiumIdentifier), false);
        product.drawableResourceId = R.drawable.shopitem_premium;
        product.isPremium = true;
        return product;
    }

    /**
     * Accepts index 1 to 6 only. For example, index 3 yields the tier-3 identifier and the
     * shopitem_3 image; any other value throws IllegalArgumentException.
     */
    public static Product createCoins(Context context, int index) {
        int identifierResourceId, drawableResourceId;
        switch (index) {
            case 1:
                identifierResourceId = R.string.tier1CoinsIdentifier;
                drawableResourceId = R.drawable.shopitem_1;
                break;
            case 2:
                identifierResourceId = R.string.tier2CoinsIdentifier;
                drawableResourceId = R.drawable.shopitem_2;
                break;
            case 3:
                identifierResourceId = R.string.tier3CoinsIdentifier;
                drawableResourceId = R.drawable.shopitem_3;
                break;
            case 4:
                identifierResourceId = R.string.tier4CoinsIdentifier;
                drawableResourceId = R.drawable.shopitem_4;
                break;
            case 5:
                identifierResourceId = R.string.tier5CoinsIdentifier;
                drawableResourceId = R.drawable.shopitem_5;
                break;
            case 6:
                identifierResourceId = R.string.tier6CoinsIdentifier;
                drawableResourceId = R.drawable.shopitem_6;
                break;
            default:
                throw new IllegalArgumentException("unknown coins tier " + index);
        }

        Product product = new Product(context.getString(identifierResourceId), true);
        product.drawableResourceId = drawableResourceId;

        return product;
    }

    private Product(String identifier, boolean isConsumable) {
        super(identifier, isConsumable);
    }

    @Override
    public int getImageResource() {
        return drawableResourceId;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public boolean isCoinsDoubler() {
        return isCoinsDoubler;
    }

    public void setPrice(String price, boolean isOfficial) {
        // An official price always overwrites; an unofficial one only fills in while no official
        // price is stored. For example, setPrice("1.99", true) followed by setPrice("2.49", false)
        // keeps "1.99".
        if (isOfficial || !isPriceOfficial) {
            this.price = price;
            isPriceOfficial = isOfficial;
        }
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setSparedAmount(int sparedAmount) {
        this.sparedAmount = sparedAmount;
    }

    @Override
    public int getSparedAmount() {
        return sparedAmount;
    }
}
