package com.seltatix.VideoAR;

/** Partial mock of the R object generated from the XMLs. Only those entries that are needed in this library are mocked. */
public final class R {
    public static final class string {
        public static final int app_name = 0x7f050000;
    }

    public static final class style {
        public static final int AppTheme = 0x7f060000;
    }

    public static final class drawable {
        public static final int ic_action_search = 0x7f020085;
        public static final int ic_launcher = 0x7f020086;
    }

    public static final class id {
        public static final int line_lay = 0x7f070045;
        public static final int surface_view = 0x7f070046;
    }

    public static final class layout {
        public static final int fullscreen_layout = 0x7f030018;
    }
}
