package com.melrevio.androidtools;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837737;
    }

    public static final class string {
        public static final int dialog_gps_disable = 2131099896;
        public static final int warning_empty_field = 2131099991;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427328;
    }
}
