/*
 * Server answer carrying the shop items on top of the common Result fields; the list is null
 * unless set.
 */
package com.seltarex.lettersforfriends.api.domain.account;

import com.seltarex.lettersforfriends.api.entity.ShopItem;
import com.seltarex.remote.Result;

import java.util.List;

/**
 * Response holding the items of the shop.
 */
public class GetShopItemsResult extends Result {

	private List<ShopItem> items;

	public List<ShopItem> getItems() {
		return items;
	}

}
