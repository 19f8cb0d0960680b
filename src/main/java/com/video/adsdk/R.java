package com.video.adsdk;

public final class R {

    public static final class drawable {
        public static final int closebox = 2130837591;
    }

    public static final class id {
        public static final int backButton = 2131492896;
        public static final int closeButton = 2131492899;
        public static final int forwardButton = 2131492897;
        public static final int progressBar = 2131492898;
        public static final int webView = 2131492900;
    }

    public static final class layout {
        public static final int activity_browser = 2130903048;
    }

    public static final class string {
        public static final int browser_back = 2131361813;
        public static final int browser_forward = 2131361814;
    }
}
