/*
 * Horizontal bar that asks the server for promoted apps and stores them in the controller's
 * repository for the list screen. It then rebuilds its children: up to three app tiles that open
 * details, plus a trailing view that opens the full list. A failed request leaves the current
 * children untouched.
 */
package com.seltarex.cps;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarex.cps.internal.AppDto;
import com.seltarex.cps.internal.request.CpsListResult;
import com.seltarex.cps.internal.request.CpsRequestListener;

import java.util.ArrayList;

/**
 * A row of promoted apps with a link to the full list. Stays empty while the server names no app.
 */
public class CpsBarView extends LinearLayout {

	/**
	 * Only the first three apps get tiles; the rest are reachable through the list screen.
	 */
	private static final int MAX_APPS = 3;

	public CpsBarView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Replaces the shown apps with the server's list.
	 */
	public void load() {
		final CpsController controller = CpsController.getInstance();
		CpsUserInfo user = controller.getUserInfo();
		controller.getRequestFactory().createListRequest(user.getEmail(), user.isPaid(),
				new CpsRequestListener<CpsListResult>() {

					@Override
					public void onSuccess(CpsListResult result) {
						controller.getRepository().setApps(result.getApps());
						showApps(controller, result.getApps());
					}

					@Override
					public void onFail() {
					}
				}).execute();
	}

	private void showApps(final CpsController controller, ArrayList<AppDto> apps) {
		// Old children are dropped first, so an empty or null list clears the whole bar, including
		// the more link.
		removeAllViews();
		if (apps == null || apps.isEmpty()) {
			return;
		}
		// 8dp in pixels; at density 2.0, for example, padding is 16 px and icons are 96 px, which
		// is 48dp.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		int iconSize = padding * 6;
		for (int i = 0; i < apps.size() && i < MAX_APPS; i++) {
			final AppDto app = apps.get(i);
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setPadding(padding, padding, padding, padding);
			ImageView icon = new ImageView(getContext());
			controller.getCpsImageLoader().load(app.getIconUrl(), icon);
			item.addView(icon, new LayoutParams(iconSize, iconSize));
			TextView name = new TextView(getContext());
			name.setText(app.getName());
			item.addView(name);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.startDetailsActivity(getContext(), app);
				}
			});
			// A width of 0 with weight 1 splits the row evenly among the tiles, while the more
			// link keeps its natural width.
			addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		TextView more = new TextView(getContext());
		more.setText(controller.getString(CpsController.STRING_MORE_BAR));
		more.setPadding(padding, padding, padding, padding);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.startListActivity(getContext());
			}
		});
		addView(more);
	}
}
