/*
 * Holds the layout and view ids that the dialog widgets read, as constants in two nested holder
 * classes, Layout and Id. Each constant takes the value of the field with the same name in the
 * imported R class. Nothing here is computed at run time beyond that copy.
 */
package com.huawei.cp3;

import com.huawei.KoBackup.R;

/**
 * Resource ids the dialog widgets read.
 */
public final class ResourceIds {
    /**
     * The private constructor keeps the holder from being instantiated; only its nested constants
     * are used.
     */
    private ResourceIds() {
    }

    /**
     * Layout ids.
     */
    public static final class Layout {
        /**
         * These four layout constants share the cp3_custom_dialog prefix of the layouts they name.
         */
        public static final int cp3_custom_dialog_layout = R.layout.cp3_custom_dialog_layout;
        public static final int cp3_custom_dialog_list = R.layout.cp3_custom_dialog_list;
        public static final int cp3_custom_dialog_list_item = R.layout.cp3_custom_dialog_list_item;
        public static final int cp3_custom_dialog_list_singlechoice =
            R.layout.cp3_custom_dialog_list_singlechoice;

        private Layout() {
        }
    }

    /**
     * View ids.
     */
    public static final class Id {
        /**
         * View ids follow, each looked up by the name it carries here.
         */
        public static final int button_layout = R.id.button_layout;
        public static final int cancel = R.id.cancel;
        public static final int content = R.id.content;
        public static final int dialog_layout = R.id.dialog_layout;
        public static final int dialog_list = R.id.dialog_list;
        public static final int footer_line = R.id.footer_line;
        public static final int msg = R.id.msg;
        public static final int neutral = R.id.neutral;
        public static final int ok = R.id.ok;
        public static final int text1 = R.id.text1;
        public static final int title = R.id.title;

        /**
         * Also private, so Id serves only as a namespace.
         */
        private Id() {
        }
    }
}
