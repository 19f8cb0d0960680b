/*
 * A TextView whose typeface comes from a font file in the app's assets. The file is given by name,
 * as a ready Typeface, or through the first attribute of its styleable in XML, with
 * fontTextViewStyle as the theme default. A null name keeps the default typeface. In the layout
 * editor it uses bold italic monospace.
 */
package com.seltarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seltarex.R;
import com.seltarex.util.TypefaceFactory;

public class FontTextView extends TextView {
    public FontTextView(Context context, String typefaceAssetName) {
        super(context);

        init(context, typefaceAssetName);
    }

    /**
     * Uses the given Typeface directly, with no asset lookup or edit-mode check.
     */
    public FontTextView(Context context, Typeface typeface) {
        super(context);

        this.setTypeface(typeface);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.fontTextViewStyle);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.FontTextView, defStyle, 0);

        final String fileName = styledAttrs.getString(0);

        init(context, fileName);

        styledAttrs.recycle();
    }

    private void init(Context context, String fileName) {
        if (fileName != null)
            setTypefaceFromAsset(fileName);
    }

    public void setTypefaceFromAsset(String typefaceAssetName) {
        if (!isInEditMode()) {
            setTypeface(TypefaceFactory.createFontFromAssets(getContext(), typefaceAssetName));
        } else
            setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);

    }
}
