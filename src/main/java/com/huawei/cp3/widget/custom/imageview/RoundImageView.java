/*
 * Clips an ImageView's drawing to a rounded rectangle through a view outline provider. The corner
 * radius is a fixed share of the shorter side, so it scales with the view's size.
 */
package com.huawei.cp3.widget.custom.imageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An image view whose picture is clipped to a rectangle with rounded corners, as for app icons.
 */
public class RoundImageView extends ImageView {
    /**
     * For a 100 by 60 view the radius is 60 × 0.2 = 12 pixels.
     */
    private static final float RADIUS_SHARE = 0.2f;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Using the shorter side keeps the corners in proportion on a non-square view.
                int size = Math.min(view.getWidth(), view.getHeight());
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), size * RADIUS_SHARE);
            }
        });
        // Without this the outline would only shape shadows; with it the drawing itself is
        // clipped.
        setClipToOutline(true);
    }
}
