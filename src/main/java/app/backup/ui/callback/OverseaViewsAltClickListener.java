package app.backup.ui.callback;

import android.view.View;
import android.widget.ImageView;

import com.huawei.android.backup.base.fragment.WelcomeFragmentOversea;

public class OverseaViewsAltClickListener implements View.OnClickListener {
    public final WelcomeFragmentOversea oversea;
    public final View firstView;
    public final View secondView;
    public final View thirdView;
    public final View fourthView;
    public final ImageView imageView;

    public OverseaViewsAltClickListener(WelcomeFragmentOversea oversea, View view1, View view2, View view3, View view4,
                                        ImageView imageView) {
        this.oversea = oversea;
        this.firstView = view1;
        this.secondView = view2;
        this.thirdView = view3;
        this.fourthView = view4;
        this.imageView = imageView;
    }


    /**
     * Same captured views as OverseaViewsClickListener but routed to switchToPagerOne; the
     * order must match its parameters, since all four views share the View type.
     */
    @Override
    public void onClick(View view) {
        WelcomeFragmentOversea.switchToPagerOne(oversea, firstView, secondView, thirdView, fourthView, imageView);
    }
}
