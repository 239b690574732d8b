package com.huawei.uikit.tv.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uikit.recyclerview.RecyclerViewAttrs;
import uikit.common.ui.tv.recyclerview.RecyclerViewStyleable;
import uikit.common.ui.tv.recyclerview.RecyclerViewStyles;

/**
 * <p>HwRecyclerView.</p>
 */
public class HwRecyclerView extends com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView {
    /**
     * Read from styled attributes; each is null when its attribute is absent.
     */
    public Drawable itemDecoration;

    public Drawable headerDecoration;

    public Drawable footerDecoration;

    /**
     * <p>HwRecyclerView.</p>
     *
     * @param context context
     */
    public HwRecyclerView(@NonNull Context context) {
        super(context);
        // With null attrs, only the default style and the theme supply the decorations.
        readAttributes(super.getContext(), null, RecyclerViewAttrs.hwRecyclerViewStyle);
    }

    /**
     * <p>HwRecyclerView.</p>
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public HwRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(super.getContext(), attrs, RecyclerViewAttrs.hwRecyclerViewStyle);
    }

    /**
     * <p>HwRecyclerView.</p>
     *
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr defStyleAttr
     */
    public HwRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(super.getContext(), attrs, defStyleAttr);
    }

    /**
     * read Attributes
     *
     * @param context Context
     * @param attrs   AttributeSet
     * @param style style
     */
    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int style) {
        TypedArray t = context.obtainStyledAttributes(attrs, RecyclerViewStyleable.HwRecyclerView, style,
            RecyclerViewStyles.Widget_Emui_HwRecyclerView);
        itemDecoration = t.getDrawable(RecyclerViewStyleable.HwRecyclerView_hwRecyclerViewItemDecoration);
        headerDecoration = t.getDrawable(RecyclerViewStyleable.HwRecyclerView_hwRecyclerViewHeaderDecoration);
        footerDecoration = t.getDrawable(RecyclerViewStyleable.HwRecyclerView_hwRecyclerViewFooterDecoration);
        t.recycle();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is consumed as unhandled and is never forwarded to super.
        if (event == null) {
            Log.w("HwRecyclerView", "dispatchKeyEvent : event is null");
            return false;
        }

        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return super.dispatchKeyEvent(event);
        }

        View view = layoutManager.getFocusedChild();
        if (view == null) {
            return super.dispatchKeyEvent(event);
        }

        boolean result;
        int length;
        if (isScrollKey(event.getKeyCode(), event.getAction())) {
            // The extent stands in for the visible height. Example: with a fading edge of 40 and a
            // child top of 10, smoothScrollBy receives (0, -30). With an extent of 1000 and a
            // child bottom of 980, offsetBottom is 20 and smoothScrollBy receives (0, 20). A child
            // taller than the extent minus both edges triggers both calls.
            int offsetTop = view.getTop();
            int height = this.computeVerticalScrollExtent();
            int offsetBottom = height - view.getBottom();
            int verticalFadingEdgeLength = this.getVerticalFadingEdgeLength();

            // Keep the focused child clear of the fading edges
            result = verticalFadingEdgeLength - offsetTop > 0;
            if (result) {
                length = verticalFadingEdgeLength - offsetTop;
                this.smoothScrollBy(0, 0 - length);
            }

            result = verticalFadingEdgeLength - offsetBottom > 0;
            if (result) {
                length = verticalFadingEdgeLength - offsetBottom;
                this.smoothScrollBy(0, length);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * <p>Is ScrollKey.</p>
     *
     * @param keyCode KeyCode
     * @param action  action
     * @return true for a direction key whose action is not ACTION_DOWN
     */
    public final boolean isScrollKey(int keyCode, int action) {
        // Key-down events never qualify, so the adjustment happens only on release.
        if (action == KeyEvent.ACTION_DOWN) {
            return false;
        }
        return keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    @Override
    public void setLayoutManager(@Nullable RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // The decoration is added only for a LinearLayoutManager that has an item drawable.
        if (layout instanceof LinearLayoutManager && itemDecoration != null) {
            DrawableItemDecoration divider;
            divider = new DrawableItemDecoration(itemDecoration, headerDecoration, footerDecoration,
                VERTICAL);
            this.addItemDecoration(divider);
        }
    }

    /**
     * Offsets each item by the divider height. The item at adapter position 0 gets the header
     * height on top. The last item's bottom gets the footer height, which replaces the divider
     * offset rather than adding to it.
     */
    private static class DrawableItemDecoration extends RecyclerView.ItemDecoration {
        public Drawable dividerDrawable;

        public Drawable headerDrawable;

        public Drawable footerDrawable;

        public int orientation;

        public DrawableItemDecoration(Drawable itemDecorationDrawable, Drawable headerDrawable, Drawable footerDrawable, int orientation) {
            this.dividerDrawable = itemDecorationDrawable;
            this.headerDrawable = headerDrawable;
            this.footerDrawable = footerDrawable;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (dividerDrawable != null) {
                outRect.bottom = dividerDrawable.getIntrinsicHeight();
            }

            if (parent.getChildAdapterPosition(view) == 0 && headerDrawable != null) {
                outRect.top = headerDrawable.getIntrinsicHeight();
            }

            RecyclerView.LayoutManager layout = parent.getLayoutManager();
            if (layout != null && layout.getItemCount() - 1 == parent.getChildAdapterPosition(view) && footerDrawable != null) {
                outRect.bottom = footerDrawable.getIntrinsicHeight();
            }
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent) {
            // Any orientation other than VERTICAL draws nothing.
            if (orientation == RecyclerView.VERTICAL) {
                drawVertical(canvas, parent);
            }

        }

        /**
         * Draws only the divider, across the padded width, just below each child's bottom margin.
         * Example: child bottom 200, margin 8, intrinsic height 2 gives bounds from 208 to 210.
         * Children without RecyclerView.LayoutParams are skipped, and a null child ends the loop.
         */
        public final void drawVertical(Canvas canvas, RecyclerView parent) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            if (dividerDrawable == null) {
                return;
            }

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                if (child == null) {
                    break;
                }

                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params instanceof RecyclerView.LayoutParams) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int top = child.getBottom() + layoutParams.bottomMargin;
                    int bottom = top + this.dividerDrawable.getIntrinsicHeight();
                    this.dividerDrawable.setBounds(left, top, right, bottom);
                    this.dividerDrawable.draw(canvas);
                }
            }

        }
    }
}
