/*
 * Lists coin packs and a free-coins entry by merging the server's shop items with the billing
 * configuration's products. onCreate sets up the list adapter and a PurchaseComponent. Once
 * billing setup succeeds, the component queries store SKU details and writes the store prices into
 * the configured Product objects. Every onResume reloads the shop items from the server, and
 * convertItems maps them onto those same Product objects (or onto a FreeCoinsProduct) before
 * handing the list to the adapter. Tapping a row opens the free-coins screen, opens the premium
 * screen, or starts a store purchase.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarex.billingv3.IBillingListener;
import com.seltarex.billingv3.PurchaseComponent;
import com.seltarex.billingv3.util.IabHelper;
import com.seltarex.billingv3.util.IabResult;
import com.seltarex.billingv3.util.Inventory;
import com.seltarex.billingv3.util.Purchase;
import com.seltarex.billingv3.util.SkuDetails;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.account.GetShopItemsResult;
import com.seltarex.lettersforfriends.api.entity.ShopItem;
import com.seltarex.lettersforfriends.purchase.AvailableProducts;
import com.seltarex.lettersforfriends.purchase.BillingContext;
import com.seltarex.lettersforfriends.purchase.IProductInfo;
import com.seltarex.lettersforfriends.purchase.Product;
import com.seltarex.lettersforfriends.widget.ShopItemView;
import com.seltarex.remote.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows information about coin-based in-app purchases.
 */
public class ShopActivity extends AbstractActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Item id that marks the free-coins entry in the server's shop list; convertItems wraps such
	 * items in FreeCoinsProduct instead of looking them up among the billing products.
	 */
	private static final String FREE_COINS_IDENTIFIER = "freeCoinsIdentifier";

	/**
	 * Return code for startActivityForResult, must be small!
	 */
	private static final int REQUEST_CODE = 101;

	private static final String TAG = "ShopActivity";

	private ProductListAdapter adapter;

	private PurchaseComponent<Product> purchaseComponent;

	/**
	 * Kept as a field so the store price query and convertItems both read products through this
	 * one context.
	 */
	private BillingContext billingContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		setTitle(R.string.shopScreenHeadline);
		adapter = new ProductListAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		findViewById(R.id.btnDone).setOnClickListener(this);
		
		// Must exist before the PurchaseComponent is built and before onResume calls convertItems,
		// which dereferences it.
		billingContext = createBillingContext();
		
		purchaseComponent = new PurchaseComponent<Product>(this, billingContext);
		purchaseComponent.setBillingListener(new IBillingListener<Product>() {

			@Override
			public void onPurchaseSuccess(Purchase purchase, Product item, boolean restored) {
				getUserUpdateListener().onUpdate(getOwnUser());
				toast(R.string.coinsPurchaseConfirmation);
			}

			@Override
			public void onPurchaseFailed(IabResult result) {
				Log.e(TAG, "purchase failed " + result.getMessage());
			}

			@Override
			public void onBillingSetupSuccess() {
				// The SKU query is issued only from here, after setup has succeeded.
				purchaseComponent.querySkuDetails(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						// On a failed query or a null inventory the prices stay as the server
						// items set them, and the list is not redrawn.
						if (result.isSuccess() && inv != null) {
							AvailableProducts availableProducts = billingContext.getConfiguration().getAvailableProducts();
							for (Product p: availableProducts.asList()) {
								SkuDetails skuDetails = inv.getSkuDetails(p.getSku());
								// Products the store returns no details for keep their previous
								// price; store prices are passed with the flag true, while server
								// prices in convertItems pass false.
								if (skuDetails != null) {
									p.setPrice(skuDetails.getPrice(), true);
								}
							}
							// Only redraws; the adapter's list is not replaced here.
							adapter.notifyDataSetChanged();
						}
					}
				});
			}

			@Override
			public void onBillingSetupFailed(IabResult result) {
				toast(R.string.buyCurrentlyNotAvailable);
			}
		});
		
		bindComponentToLifecycle(purchaseComponent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The request runs on every resume, for example after returning from the free-coins
		// screen, so the list reflects the latest server data; failures go to the shared error
		// handler.
		Request<GetShopItemsResult> request = getRequestFactory()
				.createGetShopItemsRequest();
		request.setIndicator(getLoadingIndicator());
		request.addRequestListener(new RequestSuccessListenerAdapter<GetShopItemsResult>(
				getErrorHandler(),
				new RequestSuccessListener<GetShopItemsResult>() {

					@Override
					public void onSuccess(GetShopItemsResult result) {
						// Replaces the adapter's whole list with the converted items.
						adapter.setData(convertItems(result.getItems()));
					}

				}));
		request.execute();
	}

	/**
	 * Keeps the server's order and drops ids with no configured product, e.g. items
	 * [freeCoinsIdentifier, a known sku, an unknown id] yield two rows. It also writes the amount,
	 * spared amount and server price into the shared Product objects. items must not be null.
	 */
	protected List<IProductInfo> convertItems(List<ShopItem> items) {
		AvailableProducts availableProducts = billingContext.getConfiguration().getAvailableProducts();
		// The capacity is an upper bound; the result is shorter when ids are dropped.
		List<IProductInfo> result = new ArrayList<IProductInfo>(items.size());
		for (ShopItem item: items) {
			if ( FREE_COINS_IDENTIFIER.equals(item.getItemId()) ) {
				result.add(new FreeCoinsProduct(item));
			} else {
				Product product = availableProducts.findBy(item.getItemId());
				if (product != null) {
					product.setAmount(item.getAmount());
					product.setSparedAmount(item.getSparedAmount());
					product.setPrice(item.getPrice(), false);
					result.add(product);
				}
			}
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDone) {
			getSoundEffects().click();
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int index,
			long id) {
		// A FreeCoinsProduct opens the free-coins screen and a premium Product opens the premium
		// screen. Any other Product starts a store purchase, but only after successful billing
		// setup; until then a tap just plays the click sound.
		Object o = adapterView.getItemAtPosition(index);
		if (o instanceof IProductInfo) {
			getSoundEffects().click();

			if (o instanceof FreeCoinsProduct) {
				gotoFreeCoinsActivity();
			} else if (o instanceof Product) {
				if (((Product) o).isPremium())
					gotoPremiumActivity();
				else if (purchaseComponent.isSetupDoneSuccessfully()) {
					// REQUEST_CODE tags the purchase flow's activity result.
					purchaseComponent.launchPurchase(((Product)o).getSku(), REQUEST_CODE);
				}
			}
		}
	}

	private void gotoFreeCoinsActivity() {
		Intent intent = new Intent(this, FreeCoinsActivity.class);
		startActivity(intent);
	}

	/**
	 * Product data for getting free coins
	 */
	public static class FreeCoinsProduct implements IProductInfo {

		private int amount;

		private int sparedAmount;

		private String price;

		/**
		 * Copies the three values once, so later changes to the item do not reach this entry.
		 */
		public FreeCoinsProduct(ShopItem item) {
			this.amount = item.getAmount();
			this.sparedAmount = item.getSparedAmount();
			this.price = item.getPrice();
		}

		@Override
		public String getPrice() {
			return price;
		}

		@Override
		public int getSparedAmount() {
			return sparedAmount;
		}

		@Override
		public int getAmount() {
			return amount;
		}

		@Override
		public int getImageResource() {
			// Every free-coins row uses this fixed image.
			return R.drawable.shopitem_free;
		}

	}

	/**
	 * Backs the list with IProductInfo entries and uses two row layouts, a normal one and one for
	 * coin-doubler products.
	 */
	public class ProductListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<IProductInfo> productInfos;

		public ProductListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			productInfos = new ArrayList<IProductInfo>();
		}

		/**
		 * Stores the given list reference rather than a copy, so the caller's list becomes the
		 * backing data.
		 */
		public void setData(List<IProductInfo> productInfos) {
			this.productInfos = productInfos;
			notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType returns (0 and 1) so that
			// recycled views are reused only for rows of the same layout.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Free-coins entries and non-doubler products get type 0.
			IProductInfo item = getItem(position);
			// The coins doubler products get a special layout.
			return (item instanceof Product && ((Product) item).isCoinsDoubler()) ? 1 : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Because the row types are separate, convertView arrives already inflated from the
			// matching layout.
			return getItemViewType(position) == 0 ? configureEntryView(position, convertView)
					: configureDoublerEntryView(position, convertView);
		}
		
		private View configureDoublerEntryView(int position, View convertView) {
			View view = convertView != null ? convertView : inflater.inflate(
					R.layout.activity_shop_doublerentry, null);

			IProductInfo productInfo = getItem(position);
			((TextView) view.findViewById(R.id.tvPrice)).setText(productInfo.getPrice());
			ShopItemView shopItemView = (ShopItemView) view.findViewById(R.id.shopItemView);
			// A doubler row shows a fixed "x2" and the spared amount instead of a coin amount, and
			// sets no image.
			shopItemView.setText("x2");
			shopItemView.setFreeCoins(productInfo.getSparedAmount());
			return view;
		}

		private View configureEntryView(int position, View view) {
			view = view != null ? view : inflater.inflate(
					R.layout.activity_shop_entry, null);

			IProductInfo productInfo = getItem(position);
			ShopItemView shopItemView = (ShopItemView) view.findViewById(R.id.shopItemView);
			// A normal row shows the coin amount, the spared amount, the price and the entry's
			// image.
			shopItemView.setCoins(productInfo.getAmount());
			shopItemView.setFreeCoins(productInfo.getSparedAmount());

			((TextView) view.findViewById(R.id.tvPrice)).setText(productInfo
					.getPrice());

			((ImageView) view.findViewById(R.id.ivItem))
					.setImageResource(productInfo.getImageResource());
			return view;
		}

		@Override
		public int getCount() {
			return productInfos.size();
		}

		@Override
		public IProductInfo getItem(int position) {
			return productInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id; ids are not stable because setData can replace the
			// whole list.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

	}

}
