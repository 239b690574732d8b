/*
 * Provides a clickable text span. When tapped, it uses a numeric link type to open a privacy
 * statement screen, a locale-based web page, an open-source license screen, a system privacy
 * center, or a dialog listing the requested permissions. onClick passes the context stored at
 * construction to dispatchClick, which picks the target. Web targets go through openBrowser after
 * the device locale is put into a configured URL. The permissions dialog gets its rows from
 * loadPermissionItems, which fills the static label fields first, and PermissionListAdapter draws
 * those rows. updateDrawState styles the span from the link type and the highlighted flag each
 * time it is drawn.
 */
package app.permission.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.resource.drawable.ColorRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.ui.util.UiUtil;
import app.resource.drawable.StringIds;
import app.resource.drawable.StringIds2;
import app.sharefolder.UrlConfigUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.OpenSourceLicenseActivity;
import com.huawei.android.backup.base.activity.PrivacyAndStatementActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class PermissionExplainSpan extends ClickableSpan {
    private static final String TAG = "ClickSpan";

    /**
     * These labels are shared by every instance and are set by loadPermissionItems. Until a lookup
     * succeeds, they keep their initial value.
     */
    public static String readContactsLabel = "";

    public static String writeContactsLabel = "";

    public static String readPhoneStateLabel = "";

    public static String readSmsLabel = "";

    public static String readCalendarLabel = "";

    public static String writeCalendarLabel = "";

    public static String readCallLogLabel = "";

    public static String writeCallLogLabel = "";

    /**
     * The stored context is used by onClick, by color lookups, and by the license and
     * privacy-center launches, which ignore any context argument.
     */
    public Context context;

    /**
     * When false, every clickable type opens the policy page, so the type-specific targets are
     * reached only in dialog mode.
     */
    public boolean dialogMode;

    /**
     * In dialog mode, 1 opens the statement screen, 3 the privacy policy, 4 the user agreement, 6
     * the license screen, 7 the privacy center and 8 the permissions dialog. Type 2 is a
     * non-clickable label, and any other value opens the policy page.
     */
    public int linkType;

    /**
     * This flag is read only in updateDrawState, where it chooses a gray or transparent background
     * for clickable types.
     */
    public boolean highlighted;

    /**
     * These three URLs are read once, when the class is initialized, and the later methods replace
     * the locale placeholder token inside them.
     */
    public static final String POLICY_BASE_URL = UrlConfigUtils.getPrivacyPolicyUrl();

    public static final String PRIVACY_STATEMENT_URL = UrlConfigUtils.getContactUrl();

    public static final String USER_AGREEMENT_URL = UrlConfigUtils.getPrivacyIssuesUrl();

    /**
     * Lower-case country codes checked against the default locale by isSupportedCountry; only
     * openPrivacyPolicy uses that check.
     */
    public static HashSet<String> supportedCountries = new HashSet<String>();

    static {
        supportedCountries.add("cn");
        supportedCountries.add("en");
        supportedCountries.add("au");
        supportedCountries.add("de");
        supportedCountries.add("ru");
        supportedCountries.add("tr");
        supportedCountries.add("by");
        supportedCountries.add("jp");
        supportedCountries.add("za");
        supportedCountries.add("uk");
        supportedCountries.add("br");
        supportedCountries.add("my");
        supportedCountries.add("es");
        supportedCountries.add("us");
        supportedCountries.add("ca");
        supportedCountries.add("mx");
        supportedCountries.add("vn");
        supportedCountries.add("ch-en");
        supportedCountries.add("mm");
        supportedCountries.add("th");
    }

    public PermissionExplainSpan(Context context, boolean dialogMode, int type) {
        this.context = context;
        this.dialogMode = dialogMode;
        this.linkType = type;
    }

    /**
     * Builds the list of permissions with the reasons they are needed.
     */
    public static ArrayList<PermissionItem> loadPermissionItems(Context context) {
        // All eight lookups share one try block. If one throws, the labels after it keep their
        // previous values, and the list is still built with them.
        try {
            readContactsLabel = context.getString(
                context.getPackageManager().getPermissionInfo(Manifest.permission.READ_CONTACTS, 0)
                    .labelRes);
            writeContactsLabel = context.getString(context.getPackageManager()
                .getPermissionInfo(Manifest.permission.WRITE_CONTACTS, 0).labelRes);
            readPhoneStateLabel = context.getString(context.getPackageManager()
                .getPermissionInfo(Manifest.permission.READ_PHONE_STATE, 0).labelRes);
            readSmsLabel = context.getString(
                context.getPackageManager().getPermissionInfo(Manifest.permission.READ_SMS, 0).labelRes);
            readCalendarLabel = context.getString(context.getPackageManager()
                .getPermissionInfo(Manifest.permission.READ_CALENDAR, 0).labelRes);
            writeCalendarLabel = context.getString(context.getPackageManager()
                .getPermissionInfo(Manifest.permission.WRITE_CALENDAR, 0).labelRes);
            readCallLogLabel = context.getString(context.getPackageManager()
                .getPermissionInfo(Manifest.permission.READ_CALL_LOG, 0).labelRes);
            writeCallLogLabel = context.getString(context.getPackageManager()
                .getPermissionInfo(Manifest.permission.WRITE_CALL_LOG, 0).labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError(TAG, "get permissionInfo error");
        }

        ArrayList<PermissionItem> list = new ArrayList<PermissionItem>();
        // On TV devices the contacts, SMS and call log rows are skipped, so the list has 3 rows
        // instead of 6.
        if (!UiUtil.isTvCharacteristic()) {
            // The two-label template takes the read label, the write label and the explanation
            // text, in that order.
            list.add(new PermissionItem(context.getString(StringIds2.permission_contacts_title),
                context.getString(StringIds2.permission_details_two_reason, readContactsLabel, writeContactsLabel,
                    context.getString(StringIds2.permission_contacts))));
            // The single-label template takes one permission label, then the explanation.
            list.add(new PermissionItem(context.getString(StringIds2.sms),
                context.getString(StringIds2.permission_detail_template_reason,
                    readSmsLabel, context.getString(StringIds2.permission_sms))));
            list.add(new PermissionItem(context.getString(StringIds2.calllog),
                context.getString(StringIds2.permission_details_two_reason, readCallLogLabel, writeCallLogLabel,
                    context.getString(StringIds2.permission_calllog))));
        }
        // The storage row uses fixed text with no permission label.
        list.add(new PermissionItem(context.getString(StringIds2.permission_storage_title),
            context.getString(StringIds2.permission_storage)));
        list.add(new PermissionItem(context.getString(StringIds2.permission_phone_title),
            context.getString(StringIds2.permission_detail_template_reason, readPhoneStateLabel,
            context.getString(StringIds2.permission_phone))));
        list.add(new PermissionItem(context.getString(StringIds2.permission_calendar_title),
            context.getString(StringIds2.permission_details_two_reason, readCalendarLabel,
                writeCalendarLabel, context.getString(StringIds2.permission_calendar))));
        return list;
    }

    /**
     * Shows a dialog that explains the permissions in use.
     */
    public static void showPermissionDialog(Context context) {
        if (context == null) {
            BackupLog.logInfo(TAG, "context is null");
            return;
        }
        HwDialogInterface hdi = WidgetBuilder.createDialog(context);
        // The view is inflated with no parent because the dialog takes it as its custom title.
        View titleDialogview = LayoutInflater.from(context).inflate(LayoutRes.use_permission_title_dialog, null);
        hdi.setCustomTitle(titleDialogview);
        View dialogview = LayoutInflater.from(context).inflate(LayoutRes.use_permission_dialog, null);
        // The same list feeds both the adapter and the subtitle count, so they always agree.
        ArrayList<PermissionItem> items = loadPermissionItems(context);
        PermissionListAdapter adapter = new PermissionListAdapter(context, items);
        ListView lv = (ListView) dialogview.findViewById(IdRes.listview_permission_content);
        lv.setAdapter(adapter);
        ((TextView) titleDialogview.findViewById(IdRes.textview_subtitle)).setText(context.getResources()
            .getQuantityString(StringIds.permission_subtitle, items.size(), items.size()));
        hdi.setCustomContentView(dialogview);
        hdi.setShowingOnClick(true);
        hdi.setCancelable(true);
        // With a null listener, the button only closes the dialog.
        hdi.setPositiveButton(StringIds2.know_btn, null);
        hdi.show();
    }

    public final void openOpenSourceLicense() {
        Intent intent = new Intent(this.context, OpenSourceLicenseActivity.class);
        this.context.startActivity(intent);
    }

    public void openDataPrivacyCenter() {
        Intent intent = new Intent();
        // The activity is addressed by an explicit package and class. If it is absent, the launch
        // fails and is logged instead of crashing the click.
        intent.setClassName("com.huawei.systemmanager", "com.huawei.dataprivacycenter.MainActivity");
        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            BackupLog.logError(TAG, "jumpToPrivacyCenter fail");
        }
    }

    public void openUserAgreement(Context context) {
        // The country is put into the URL directly, without the supported-country check used for
        // the privacy policy. For example, a default country of DE becomes de.
        String url = USER_AGREEMENT_URL.replace("locale-placeholder",
            Locale.getDefault().getCountry().toLowerCase(Locale.US));
        openBrowser(context, url);
    }

    public void openPrivacyStatement(Context context) {
        if (context != null) {
            Intent statement = new Intent(context, PrivacyAndStatementActivity.class);
            context.startActivity(statement);
        }
    }

    /**
     * Opens the target that belongs to the link type; type 2 is not clickable.
     */
    public final void dispatchClick(Context context) {
        if (context == null) {
            BackupLog.logError(TAG, "null == context");
        } else {
            // Clicks on a type 2 label are logged and ignored, matching its non-link styling in
            // updateDrawState.
            if (2 == this.linkType) {
                BackupLog.logError(TAG, "null == context");
            } else if (this.dialogMode) {
                if (1 == this.linkType) {
                    openPrivacyStatement(context);
                } else if (3 == this.linkType) {
                    openPrivacyPolicy(context);
                } else if (4 == this.linkType) {
                    openUserAgreement(context);
                } else if (6 == this.linkType) {
                    openOpenSourceLicense();
                } else if (7 == this.linkType) {
                    openDataPrivacyCenter();
                } else if (8 == this.linkType) {
                    showPermissionDialog(context);
                } else {
                    // Unmapped types in dialog mode, such as 0 or 5, fall back to the policy page.
                    openPolicyPage(context);
                }
            } else {
                openPolicyPage(context);
            }
        }
    }

    @Override
    public void onClick(View widget) {
        // The context given to the constructor is used, not the clicked widget's context.
        dispatchClick(context);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (ds == null) {
            BackupLog.logInfo(TAG, "updateDrawState parameter is null");
            return;
        }
        // The super call runs first because it sets the link color and underline, which the
        // following lines then override.
        super.updateDrawState(ds);
        ds.setFakeBoldText(true);
        if (2 == this.linkType) {
            // Type 2 is drawn in the primary text color with no background change, so it looks
            // like normal bold text.
            ds.setColor(this.resolveColor(ColorRes.color_text_primary));
        } else {
            ds.setColor(this.resolveColor(ColorRes.emui_functional_blue));
            // Clickable types use a gray background while highlighted and a transparent one
            // otherwise.
            ds.bgColor = this.highlighted ? this.context.getResources().getColor(ColorRes.emui_color_gray_2)
                    : this.context.getResources().getColor(android.R.color.transparent);
        }
        ds.setUnderlineText(false);
    }

    public void openPrivacyPolicy(Context context) {
        String url = PRIVACY_STATEMENT_URL;
        // Unsupported countries fall back to en. A default country of DE gives de, while FR is not
        // in the set and gives en.
        if (isSupportedCountry()) {
            url = url.replace("locale-placeholder", Locale.getDefault().getCountry().toLowerCase(Locale.US));
        } else {
            url = url.replace("locale-placeholder", "en");
        }
        openBrowser(context, url);
    }

    public void openPolicyPage(Context context) {
        BackupLog.logInfo(TAG, "jumpToVendorPolicy start.");
        Locale defaultLocale = Locale.getDefault();
        StringBuilder policyWebUrlBuilder = new StringBuilder();
        // The language parameter is joined from language, optional script and country. For
        // example, zh_Hans_CN gives ?country=CN&language=zh-Hans-CN, and en_US gives
        // ?country=US&language=en-US.
        policyWebUrlBuilder.append(POLICY_BASE_URL).append("?country=").append(defaultLocale.getCountry())
            .append("&language=").append(defaultLocale.getLanguage());

        // Locale.getScript() is added on sdk version 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(defaultLocale.getScript())) {
            BackupLog.logInfo(TAG, "jumpToVendorPolicy have script.");
            policyWebUrlBuilder.append("-").append(defaultLocale.getScript());
        }
        policyWebUrlBuilder.append("-").append(defaultLocale.getCountry());

        openBrowser(context, policyWebUrlBuilder.toString());
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final int resolveColor(int resId) {
        // On API 23 and above, the theme-aware overload is used; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return this.context.getResources().getColor(resId, this.context.getTheme());
        } else {
            return this.context.getResources().getColor(resId);
        }
    }

    /**
     * All web targets share this launch path. Any failure to start the activity is logged and
     * swallowed, so a click never throws.
     */
    public final void openBrowser(Context context, String url) {
        Uri webUrl = Uri.parse(url);
        BackupLog.logDebug(TAG, "startBrowser");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, webUrl);
            // The BROWSABLE category limits the match to activities that accept links from web
            // content.
            intent.addCategory("android.intent.category.BROWSABLE");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BackupLog.logError(TAG, "jumpToVendorPolicy ActivityNotFoundException\uff1a " + e.getMessage());
        } catch (Exception e) {
            BackupLog.logError(TAG, "jumpToVendorPolicy Exception");
        }
    }

    public final boolean isSupportedCountry() {
        // The country is lower-cased with Locale.US so that case mapping does not depend on the
        // device language.
        final String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
        return supportedCountries.contains(country);
    }

    /**
     * Holds one dialog row: a title and the already formatted reason text.
     */
    static class PermissionItem {
        public String title;

        public String content;

        public PermissionItem(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Adapts the permission rows to the dialog's ListView, reusing row views through a tag holder.
     */
    static class PermissionListAdapter extends BaseAdapter {
        public List<PermissionItem> items = new ArrayList<PermissionItem>();

        public Context context;

        public PermissionListAdapter(Context context, ArrayList<PermissionItem> list) {
            // A null list keeps the empty default, so getCount returns 0 instead of throwing.
            if (list != null) {
                this.items = list;
            }
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public PermissionItem getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemViewHolder vh = null;
            // A new row view is inflated without attaching it to the parent, and its three text
            // views are cached in a holder set as the tag.
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(LayoutRes.use_permission_item, parent, false);
                vh = new ItemViewHolder();
                vh.setTitleView((TextView) view.findViewById(IdRes.item_title));
                vh.setContentView((TextView) view.findViewById(IdRes.item_content));
                vh.setDividerView((TextView) view.findViewById(IdRes.item_divider));
                view.setTag(vh);
            } else if (view.getTag() instanceof ItemViewHolder) {
                vh = (ItemViewHolder)view.getTag();
            }
            // A recycled view without a holder is returned unchanged, without being bound.
            if (vh == null) {
                return view;
            }
            // Only the last row hides its divider; with 6 rows, position 5 hides it. Visibility is
            // reset both ways because recycled views keep their previous state.
            if (position == this.items.size() - 1) {
                vh.getDividerView().setVisibility(View.GONE);
            } else {
                vh.getDividerView().setVisibility(View.VISIBLE);
            }
            vh.getTitleView().setText(getItem(position).getTitle());
            vh.getContentView().setText(getItem(position).getContent());
            return view;
        }

        /**
         * Caches the title, content and divider views of one row so getView does not look them up
         * again.
         */
        private static class ItemViewHolder {
            public TextView titleView;

            public TextView contentView;

            public TextView dividerView;

            public TextView getTitleView() {
                return titleView;
            }

            public void setTitleView(TextView titleView) {
                this.titleView = titleView;
            }

            public TextView getContentView() {
                return contentView;
            }

            public void setContentView(TextView contentView) {
                this.contentView = contentView;
            }

            public TextView getDividerView() {
                return dividerView;
            }

            public void setDividerView(TextView dividerView) {
                this.dividerView = dividerView;
            }
        }
    }
}
