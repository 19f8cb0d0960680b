package com.github.ignition.core;

public final class R {

    public static final class drawable {
        public static final int ic_action_search = 2130837706;
        public static final int ic_launcher = 2130837723;
    }

    public static final class string {
        public static final int ign_error_report_email_subject = 2131362051;
        public static final int ign_error_report_send_button = 2131362052;
        public static final int ign_progress_dialog_msg = 2131362053;
        public static final int ign_progress_dialog_title = 2131362054;
    }

    public static final class style {
        public static final int AppTheme = 2131427328;
    }

    public static final class styleable {
        public static final int RemoteImageView_android_indeterminateDrawable = 0;
        public static final int[] RemoteImageView = {16843067};
    }
}
