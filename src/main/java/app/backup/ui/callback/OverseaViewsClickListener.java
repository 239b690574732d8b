package app.backup.ui.callback;

import android.view.View;
import android.widget.ImageView;

import com.huawei.android.backup.base.fragment.WelcomeFragmentOversea;

public class OverseaViewsClickListener implements View.OnClickListener {
    public final WelcomeFragmentOversea oversea;
    public final View firstView;
    public final View secondView;
    public final View thirdView;
    public final View fourthView;
    public final ImageView imageView;

    public OverseaViewsClickListener(WelcomeFragmentOversea oversea, View view1, View view2, View view3, View view4, ImageView imageView) {
        this.oversea = oversea;
        this.firstView = view1;
        this.secondView = view2;
        this.thirdView = view3;
        this.fourthView = view4;
        this.imageView = imageView;
    }


    /**
     * The four views and the image are captured at construction and passed in this order to
     * switchToPagerTwo; the clicked view itself is not forwarded.
     */
    @Override
    public void onClick(View view) {
        WelcomeFragmentOversea.switchToPagerTwo(oversea, firstView, secondView, thirdView, fourthView, imageView);
    }
}
