/*
 * Builds an alert-style dialog on a fixed layout. initView looks up the title, message, content
 * area, root and three buttons once. Chained setters that return HwDialogInterface then fill them
 * in. Button and list setters install click handlers that dismiss the dialog before calling the
 * caller's listener, unless the show-on-click flag is set. List setters also inflate a list layout
 * and swap it into the content area. The window width is set to 85% of the shorter screen side
 * whenever content changes, and while the dialog is shown a layout listener caps the root height
 * at 70% of the longer side.
 */
package com.huawei.cp3.widget.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.cp3.ResourceIds;
import com.huawei.cp3.widget.utils.ViewUtil;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

public class HwDialogCustom extends Dialog implements HwDialogInterface
{
    /**
     * Cap on the root height as a fraction of the longer screen side, applied by
     * onLayoutChangeListener; for a 1920 px side the cap is 1344 px.
     */
    private static final double DIALOG_MAXHEIGHT_RATIO = 0.7;
    
    /**
     * Window width as a fraction of the shorter screen side, applied in onContentChanged.
     */
    private static final double DIALOG_WIDTH_RATIO = 0.85;
    
    private static final String TAG = "HwDialogCustom";
    
    private Context mContext;
    
    private TextView mTitleTV;
    
    private LinearLayout mContentLayout;
    
    private TextView mContentTV;
    
    private LinearLayout mButtonLayout;
    
    private Button mPosButton;
    
    private Button mNegButton;
    
    private Button mNeutralButton;
    
    /**
     * Divider under the list. It stays null until a list setter inflates the list layout, so
     * button setters called before any list setter leave it untouched.
     */
    private ImageView mListFooterDivider;
    
    private LayoutInflater mInflatter;
    
    /**
     * Replaced on every list setter call and null until one runs; getListView returns it as it
     * stands.
     */
    private ListView mListView;
    
    /**
     * When true, taps leave the dialog open. Button handlers read it at tap time, but setItems and
     * setAdapter copy it into DialogItemClickImp, so it must be set before those calls to affect
     * list taps.
     */
    private boolean isShowOnClick = false;
    
    /**
     * Becomes true on the first setSearchRequestedReturn call; while it is false,
     * onSearchRequested defers to Dialog.
     */
    private boolean isSearchRequestedModify = false;
    
    private boolean isSearchRequestedReturn = false;
    
    private LinearLayout mRootLayout;
    
    /**
     * Views are looked up during construction, so every setter can be used right away, before
     * show.
     */
    public HwDialogCustom(Context context)
    {
        super(context);
        mContext = context;
        mInflatter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }
    
    public HwDialogCustom(Context context, int themeRes)
    {
        super(context, themeRes);
        mContext = context;
        mInflatter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }
    
    public HwDialogInterface setCustomContentView(View view)
    {
        // Does nothing if the layout has no content container. Removing all views first keeps a
        // single child, so each call replaces earlier content, including a list set by setItems.
        if (mContentLayout != null)
        {
            mContentLayout.removeAllViews();
            mContentLayout.addView(view);
        }
        return this;
    }
    
    public HwDialogInterface setCustomContentView(int layoutResID)
    {
        if (mContentLayout != null)
        {
            mContentLayout.removeAllViews();
            // Inflated with no parent, so the view gets the default params from addView rather
            // than the layout attributes on its root element.
            View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
            mContentLayout.addView(view);
        }
        return this;
    }
    
    private void initView()
    {
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.Layout.cp3_custom_dialog_layout);
        
        // The button setters and setCustomTitle use the buttons and the root layout without null
        // checks, so the layout must contain these ids.
        mRootLayout = (LinearLayout) ViewUtil.findViewById(this, ResourceIds.Id.dialog_layout);
        
        mTitleTV = (TextView) ViewUtil.findViewById(this, ResourceIds.Id.title);
        mContentLayout = (LinearLayout) ViewUtil.findViewById(this, ResourceIds.Id.content);
        mContentTV = (TextView) ViewUtil.findViewById(this, ResourceIds.Id.msg);
        mButtonLayout = (LinearLayout) ViewUtil.findViewById(this, ResourceIds.Id.button_layout);
        mPosButton = (Button) ViewUtil.findViewById(this, ResourceIds.Id.ok);
        mNegButton = (Button) ViewUtil.findViewById(this, ResourceIds.Id.cancel);
        mNeutralButton = (Button) ViewUtil.findViewById(this, ResourceIds.Id.neutral);
    }
    
    public HwDialogInterface setPositiveButton(CharSequence text, final OnClickListener listener)
    {
        // A null label becomes empty text, so the button is still shown.
        if (text == null)
        {
            text = "";
        }
        // Showing any button clears the root padding; the list setters do the same reset.
        mRootLayout.setPadding(0, 0, 0, 0);
        
        if (mListFooterDivider != null)
        {
            mListFooterDivider.setVisibility(View.VISIBLE);
        }
        mPosButton.setText(text);
        mButtonLayout.setVisibility(View.VISIBLE);
        mPosButton.setVisibility(View.VISIBLE);
        mPosButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // isShowOnClick is read on each tap, so setShowingOnClick may be called at any
                // time. Dismissing first means the listener runs after the dialog has closed.
                if (!isShowOnClick)
                {
                    dismiss();
                }
                if (listener != null)
                {
                    listener.onClick(HwDialogCustom.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        return this;
    }
    
    public HwDialogInterface setPositiveButton(int textId, OnClickListener listener)
    {
        // Resolves the id through the dialog's context and delegates, so an unknown id throws from
        // getString.
        return setPositiveButton(mContext.getResources().getString(textId), listener);
    }
    
    /**
     * Same flow as setPositiveButton, but the listener receives BUTTON_NEGATIVE.
     */
    public HwDialogInterface setNegativeButton(CharSequence text, final OnClickListener listener)
    {
        if (text == null)
        {
            text = "";
        }
        mRootLayout.setPadding(0, 0, 0, 0);
        
        if (mListFooterDivider != null)
        {
            mListFooterDivider.setVisibility(View.VISIBLE);
        }
        mNegButton.setText(text);
        mButtonLayout.setVisibility(View.VISIBLE);
        mNegButton.setVisibility(View.VISIBLE);
        mNegButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!isShowOnClick)
                {
                    dismiss();
                }
                if (listener != null)
                {
                    listener.onClick(HwDialogCustom.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        return this;
    }
    
    public HwDialogInterface setNegativeButton(int textId, OnClickListener listener)
    {
        return setNegativeButton(mContext.getResources().getString(textId), listener);
    }
    
    /**
     * Same flow as setPositiveButton, but the listener receives BUTTON_NEUTRAL.
     */
    public HwDialogInterface setNeutralButton(CharSequence text, final OnClickListener listener)
    {
        if (text == null)
        {
            text = "";
        }
        mRootLayout.setPadding(0, 0, 0, 0);
        if (mListFooterDivider != null)
        {
            mListFooterDivider.setVisibility(View.VISIBLE);
        }
        mNeutralButton.setText(text);
        mButtonLayout.setVisibility(View.VISIBLE);
        mNeutralButton.setVisibility(View.VISIBLE);
        mNeutralButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!isShowOnClick)
                {
                    dismiss();
                }
                if (listener != null)
                {
                    listener.onClick(HwDialogCustom.this, DialogInterface.BUTTON_NEUTRAL);
                }
            }
        });
        return this;
    }
    
    public HwDialogInterface setNeutralButton(int textId, final OnClickListener listener)
    {
        return setNeutralButton(mContext.getResources().getString(textId), listener);
    }
    
    public HwDialogInterface setTitle(String title)
    {
        if (mTitleTV != null)
        {
            mTitleTV.setVisibility(View.VISIBLE);
            mTitleTV.setText(title);
        }
        return this;
    }

    @Override
    public void setTitle(int titleId)
    {
        // This override keeps Dialog's void signature, so it cannot be chained like
        // setTitle(String). The string lookup runs even when mTitleTV is null.
        String title = mContext.getResources().getString(titleId);
        if (mTitleTV != null)
        {
            mTitleTV.setVisibility(View.VISIBLE);
            mTitleTV.setText(title);
        }
    }
    
    /**
     * Shows the given view in place of the title text, above the content.
     */
    @Override
    public void setCustomTitle(View view)
    {
        if (mTitleTV != null)
        {
            mTitleTV.setVisibility(View.GONE);
        }
        // Inserting at index 0 places the view above every other root child. Earlier custom titles
        // are not removed, so repeated calls stack them.
        mRootLayout.addView(view, 0);
    }

    public HwDialogInterface setMessage(String message)
    {
        if (mContentTV != null)
        {
            mContentTV.setVisibility(View.VISIBLE);
            mContentTV.setText(message);
        }
        return this;
    }
    
    public HwDialogInterface setMessage(int messageId)
    {
        return setMessage(mContext.getResources().getString(messageId));
    }
    
    /**
     * Returns the container that setCustomContentView and the list setters fill, not the child
     * view placed inside it.
     */
    public View getContentView()
    {
        return mContentLayout;
    }
    
    /**
     * This and the following listener and cancel overrides only forward to Dialog and add no
     * behaviour.
     */
    public void setOnKeyListener(android.content.DialogInterface.OnKeyListener onKeyListener)
    {
        super.setOnKeyListener(onKeyListener);
    }
    
    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener)
    {
        super.setOnDismissListener(listener);
    }
    
    @Override
    public void setOnShowListener(OnShowListener listener)
    {
        super.setOnShowListener(listener);
    }
    
    @Override
    public void setOnCancelListener(OnCancelListener listener)
    {
        super.setOnCancelListener(listener);
    }
    
    @Override
    public void setCancelable(boolean flag)
    {
        super.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel)
    {
        super.setCanceledOnTouchOutside(cancel);
    }
    
    public void setShowingOnClick(boolean showOnClick)
    {
        isShowOnClick = showOnClick;
    }
    
    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        // The width is only adjusted when a window is present.
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null)
        {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            int screenW = Screen.getScreenWidth(getContext());
            int screenH = Screen.getScreenHeight(getContext());
            // Uses the shorter side in both orientations: on 1080x1920 portrait or 1920x1080
            // landscape, the width becomes (int)(0.85*1080)=918 px.
            if (screenW > screenH)
            {
                params.width = (int) (DIALOG_WIDTH_RATIO * screenH);
            }
            else
            {
                params.width = (int) (DIALOG_WIDTH_RATIO * screenW);
            }
            dialogWindow.setAttributes(params);
        }
    }
    
    /**
     * Keeps its own copy of the show-on-click flag. It passes the tapped position as the which
     * argument, so listeners get the item index rather than a BUTTON_ constant.
     */
    static private class DialogItemClickImp implements AdapterView.OnItemClickListener
    {
        private boolean mShowOnClick;
        
        private OnClickListener mListener;
        
        private HwDialogCustom mDialogCustom;
        
        public DialogItemClickImp(HwDialogCustom hwDialogCustom, OnClickListener listener, boolean showOnclick)
        {
            mListener = listener;
            mShowOnClick = showOnclick;
            mDialogCustom = hwDialogCustom;
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (!mShowOnClick)
            {
                mDialogCustom.dismiss();
            }
            if (mListener != null)
            {
                mListener.onClick(mDialogCustom, position);
            }
        }
    }
    
    /**
     * Binds each CharSequence into the text1 view of the given row layout; getView only defers to
     * ArrayAdapter.
     */
    static private class ListAdapaterImpl extends ArrayAdapter<CharSequence>
    {
        public ListAdapaterImpl(Context context, int layout, int text, CharSequence[] items)
        {
            super(context, layout, text, items);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return super.getView(position, convertView, parent);
        }
    }
    
    @Override
    public HwDialogInterface setItems(CharSequence[] items, OnClickListener listener)
    {
        // Each call inflates a new list layout and replaces mListView and mListFooterDivider, so
        // references taken after an earlier call no longer point at the shown list.
        View listview = mInflatter.inflate(ResourceIds.Layout.cp3_custom_dialog_list, null);
        mListView = (ListView) ViewUtil.findViewById(listview, ResourceIds.Id.dialog_list);
        mListFooterDivider = (ImageView) ViewUtil.findViewById(listview, ResourceIds.Id.footer_line);
        ListAdapaterImpl adapter = new ListAdapaterImpl(mContext, ResourceIds.Layout.cp3_custom_dialog_list_item, ResourceIds.Id.text1,
                items);
        mListView.setAdapter(adapter);
        // The current isShowOnClick is captured here, so a later setShowingOnClick does not reach
        // item taps.
        mListView.setOnItemClickListener(new DialogItemClickImp(this, listener, isShowOnClick));
        mRootLayout.setPadding(0, 0, 0, 0);
        mContentLayout.setPadding(0, 0, 0, 0);
        setCustomContentView(listview);
        return this;
    }
    
    @Override
    public HwDialogInterface setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener)
    {
        View listview = mInflatter.inflate(ResourceIds.Layout.cp3_custom_dialog_list, null);
        mListView = (ListView) ViewUtil.findViewById(listview, ResourceIds.Id.dialog_list);
        mListFooterDivider = (ImageView) ViewUtil.findViewById(listview, ResourceIds.Id.footer_line);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ListAdapaterImpl adapter = new ListAdapaterImpl(mContext, ResourceIds.Layout.cp3_custom_dialog_list_singlechoice,
                ResourceIds.Id.text1, items);
        mListView.setAdapter(adapter);
        // Must follow setChoiceMode, because ListView ignores setItemChecked while the choice mode
        // is none.
        mListView.setItemChecked(checkedItem, true);
        mListView.setHeaderDividersEnabled(true);
        // Passes true, so tapping an item only updates the check and calls the listener. The
        // dialog stays open until something else closes it.
        mListView.setOnItemClickListener(new DialogItemClickImp(this, listener, true));
        mRootLayout.setPadding(0, 0, 0, 0);
        mContentLayout.setPadding(0, 0, 0, 0);
        setCustomContentView(listview);
        return this;
    }

    @Override
    public void setSearchRequestedReturn(boolean returnValue)
    {
        // After the first call the override is permanent: onSearchRequested returns returnValue
        // and never reaches Dialog again.
        isSearchRequestedModify = true;
        isSearchRequestedReturn = returnValue;
    }

    @Override
    public HwDialogInterface setAdapter(ListAdapter adapter, OnClickListener listener)
    {
        // Same steps as setItems, except that rows and their views come from the caller's adapter,
        // with no single-choice mode.
        View listview = mInflatter.inflate(ResourceIds.Layout.cp3_custom_dialog_list, null);
        mListView = (ListView) ViewUtil.findViewById(listview, ResourceIds.Id.dialog_list);
        mListFooterDivider = (ImageView) ViewUtil.findViewById(listview, ResourceIds.Id.footer_line);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new DialogItemClickImp(this, listener, isShowOnClick));
        mRootLayout.setPadding(0, 0, 0, 0);
        mContentLayout.setPadding(0, 0, 0, 0);
        setCustomContentView(listview);
        return this;
    }

    @Override
    public boolean onSearchRequested()
    {
        if (isSearchRequestedModify)
        {
            return isSearchRequestedReturn;
        }
        else
        {
            return super.onSearchRequested();
        }
    }

    @Override
    public void dismiss()
    {
        try
        {
            // Pairs with the add in show, so the height cap stops applying once the dialog is
            // dismissed. Exceptions from either step are logged and not rethrown.
            if (mRootLayout != null)
            {
                mRootLayout.removeOnLayoutChangeListener(onLayoutChangeListener);
            }
            super.dismiss();
        }
        catch(Exception e)
        {
            Log.e(TAG, "dismiss failed. error msg");
        }
    }

    @Override
    public void show()
    {
        try
        {
            // The listener is attached only after super.show returns. If show throws, the catch
            // logs it and no height cap is installed.
            super.show();
            if (mRootLayout != null)
            {
                mRootLayout.addOnLayoutChangeListener(onLayoutChangeListener);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "showDialog failed");
        }
    }

    @Override
    public void hide()
    {
        try
        {
            // Unlike dismiss, this leaves the layout listener attached while the dialog is hidden.
            super.hide();
        }
        catch(Exception e)
        {
            Log.e(TAG, "hide failed");
        }
    }

    @Override
    public void cancel()
    {
        try
        {
            super.cancel();
        }
        catch(Exception e)
        {
            Log.e(TAG, "cancel failed");
        }
    }

    @Override
    public Button getButton(int whichButton)
    {
        // Any value other than BUTTON_POSITIVE or BUTTON_NEGATIVE yields the neutral button, so
        // passing 7 returns mNeutralButton.
        return whichButton == BUTTON_POSITIVE ? mPosButton : (whichButton == BUTTON_NEGATIVE ? mNegButton : mNeutralButton);
    }

    @Override
    public ListView getListView()
    {
        return mListView;
    }

    @Override
    public Window getDialogWindow()
    {
        return super.getWindow();
    }

    /**
     * Attached in show and removed in dismiss. It runs after every layout pass of the root and
     * shrinks it when it grows past the cap.
     */
    View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            int screenW = Screen.getScreenWidth(getContext());
            int screenH = Screen.getScreenHeight(getContext());
            // screenH becomes the longer side: on 1080x1920 or 1920x1080 it is 1920, so the cap is
            // (int)(0.7*1920)=1344 px.
            screenH = screenH > screenW ? screenH : screenW;
            // Limit the dialog height to a ratio of the longer screen side
            if (mRootLayout.getHeight() > DIALOG_MAXHEIGHT_RATIO * screenH)
            {
                // The new params set a match-parent width and the capped height. Later layouts
                // then measure at the cap, so the check does not fire again unless the screen size
                // changes.
                mRootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        (int) (DIALOG_MAXHEIGHT_RATIO * screenH)));
            }
        }
    };
}
