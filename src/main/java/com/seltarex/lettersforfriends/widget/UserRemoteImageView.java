/*
 * Shows a user's picture, loaded from a URL through the RemoteImageView base class. The picture is
 * cropped to fill the view, and a default user drawable is set as the no-image drawable. Each
 * constructor runs init for these settings, and loadImageUrl requests the large image variant
 * unless asked for the small one.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.entity.User;
import com.seltarex.lettersforfriends.multimedia.ImageHelper;
import com.github.ignition.core.widgets.RemoteImageView;

public class UserRemoteImageView extends RemoteImageView {

	public UserRemoteImageView(final Context context, final AttributeSet attributes) {
		super(context, attributes);
		init();
	}

	public UserRemoteImageView(final Context context, final String imageUrl, final boolean autoLoad) {
		super(context, imageUrl, autoLoad);
		init();
	}

	public UserRemoteImageView(final Context context, final String imageUrl, final Drawable progressDrawable, final Drawable errorDrawable, final boolean autoLoad) {
		super(context, imageUrl, progressDrawable, errorDrawable, autoLoad);
		init();
	}
	
	private void init() {
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setNoImageDrawable(R.drawable.user_default);
	}
	
	public void loadUserImage(final User user) {
		loadImageUrl(user.getImage());
	}
	
	public void loadImageUrl(final String imageUrl) {
		loadImageUrl(imageUrl, false);
	}
	
	public void loadImageUrl(final String imageUrl, final boolean small) {
        // Set again on every load, so each request has the default user image configured.
        setNoImageDrawable(R.drawable.user_default);
        // A null URL starts no load and only clears the view's tag.
        if (imageUrl != null) {
            if (!small) {
                // The default path, since loadImageUrl(String) passes false; the URL is turned
                // into its large variant by ImageHelper.
                setImageUrl(ImageHelper.makeLargeImageUrl(imageUrl));
            } else {
                setImageUrl(imageUrl);
            }
            loadImage();
        } else {
            setTag(null);
        }
	}
}
