/*
 * Click listener that sends every click to the static WelcomeFragmentOversea.switchToPagerTwo. It
 * is the counterpart of OverseaPagerOneClickListener and carries the same six values, kept in the
 * same order.
 */
package app.backup.ui.callback;

import android.view.View;
import android.widget.ImageView;

import com.huawei.android.backup.base.fragment.WelcomeFragmentOversea;

public class OverseaPagerTwoClickListener implements View.OnClickListener {
    /**
     * Public final fields, so the listener is tied for life to the views passed at construction.
     * Other views need a new instance.
     */
    public final WelcomeFragmentOversea oversea;
    public final View pagerOneContent;
    public final View pagerTwoContent;
    public final View pagerOneButton;
    public final View pagerTwoButton;
    public final ImageView imageView;

    /**
     * No argument is checked or copied; the references given here are exactly what each click
     * hands on.
     */
    public OverseaPagerTwoClickListener(WelcomeFragmentOversea oversea, View pagerOneContent,
                                        View pagerTwoContent, View pagerOneButton, View pagerTwoButton,
                                        ImageView imageView) {
        this.oversea = oversea;
        this.pagerOneContent = pagerOneContent;
        this.pagerTwoContent = pagerTwoContent;
        this.pagerOneButton = pagerOneButton;
        this.pagerTwoButton = pagerTwoButton;
        this.imageView = imageView;
    }


    /**
     * The four views and the image are captured at construction and passed in this order to
     * switchToPagerTwo; the clicked view itself is not forwarded.
     */
    @Override
    public void onClick(View view) {
        WelcomeFragmentOversea.switchToPagerTwo(oversea, pagerOneContent, pagerTwoContent, pagerOneButton,
            pagerTwoButton, imageView);
    }
}
