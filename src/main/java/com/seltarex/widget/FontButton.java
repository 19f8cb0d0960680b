/*
 * A button that takes its typeface from a font file in the app's assets. The file is named in the
 * constructor or by the first attribute of its styleable in XML. In the layout editor it uses bold
 * italic monospace and reads no assets.
 */
package com.seltarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.seltarex.R;
import com.seltarex.util.TypefaceFactory;

public class FontButton extends Button {

    public FontButton(Context context, String typefaceAssetName) {
        super(context);

        if (typefaceAssetName != null) {
            init(context, typefaceAssetName);
        }
    }

    public FontButton(Context context, AttributeSet attrs) {
        // Uses the theme's fontButtonStyle as the default style, so a theme can set the font for
        // every such button.
        this(context, attrs, R.attr.fontButtonStyle);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FontButton,
                defStyle, 0);

        // A missing attribute yields null, which is still passed on, whereas the two-argument
        // constructor skips a null name.
        final String fileName = styledAttrs.getString(0);

        init(context, fileName);

        styledAttrs.recycle();
    }

    private void init(Context context, String fileName) {
        setTypefaceFromAsset(fileName);
    }

    public void setTypefaceFromAsset(String typefaceAssetName) {
        if (!isInEditMode()) {

            setTypeface(TypefaceFactory.createFontFromAssets(getContext(), typefaceAssetName));
        } else {
            setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
        }
    }
}
