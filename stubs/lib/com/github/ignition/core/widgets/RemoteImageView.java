// Replacement for the ignition RemoteImageView: an ImageView that shows the image at a URL.
package com.github.ignition.core.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.github.ignition.support.images.remote.RemoteImageLoader;

public class RemoteImageView extends ImageView {

	private static RemoteImageLoader sharedImageLoader;

	private String imageUrl;
	private Drawable progressDrawable;
	private Drawable noImageDrawable;

	/**
	 * Reads no XML attributes, so a view inflated from a layout has no URL or drawables until they
	 * are set in code, while ignition's view reads them from its attributes.
	 */
	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageView(Context context, String imageUrl, boolean autoLoad) {
		this(context, imageUrl, null, null, autoLoad);
	}

	public RemoteImageView(Context context, String imageUrl, Drawable progressDrawable, Drawable errorDrawable, boolean autoLoad) {
		super(context);
		this.imageUrl = imageUrl;
		this.progressDrawable = progressDrawable;
		noImageDrawable = errorDrawable;
		if (autoLoad)
			loadImage();
	}

	public static void setSharedImageLoader(RemoteImageLoader loader) {
		sharedImageLoader = loader;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** Sets and shows the drawable for a missing or failed image. */
	public void setNoImageDrawable(int resId) {
		noImageDrawable = getResources().getDrawable(resId);
		setImageDrawable(noImageDrawable);
	}

	/** Shows the progress drawable, if any, until the image at the URL is loaded. */
	public void loadImage() {
		if (imageUrl == null || imageUrl.isEmpty()) {
			setTag(null);
			setImageDrawable(noImageDrawable);
			return;
		}
		if (progressDrawable != null)
			setImageDrawable(progressDrawable);
		sharedImageLoader.loadImage(imageUrl, this, noImageDrawable);
	}
}
