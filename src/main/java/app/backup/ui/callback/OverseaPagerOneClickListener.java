/*
 * Click listener that holds a fragment, four views and an image view from construction. On every
 * click it passes them to the static WelcomeFragmentOversea.switchToPagerOne, and the clicked view
 * plays no part.
 */
package app.backup.ui.callback;

import android.view.View;
import android.widget.ImageView;

import com.huawei.android.backup.base.fragment.WelcomeFragmentOversea;

public class OverseaPagerOneClickListener implements View.OnClickListener {
    /**
     * The fields are public and final, so each listener stays bound to the one set of views it was
     * built with. Pointing it at other views needs a new listener.
     */
    public final WelcomeFragmentOversea oversea;
    public final View pagerOneContent;
    public final View pagerTwoContent;
    public final View pagerOneButton;
    public final View pagerTwoButton;
    public final ImageView imageView;

    /**
     * Nothing is checked here: each argument is stored as given and passed on unchanged at every
     * click.
     */
    public OverseaPagerOneClickListener(WelcomeFragmentOversea oversea, View pagerOneContent,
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
     * Same captured views as OverseaPagerTwoClickListener but routed to switchToPagerOne; the
     * order must match its parameters, since all four views share the View type.
     */
    @Override
    public void onClick(View view) {
        WelcomeFragmentOversea.switchToPagerOne(oversea, pagerOneContent, pagerTwoContent, pagerOneButton,
            pagerTwoButton, imageView);
    }
}
