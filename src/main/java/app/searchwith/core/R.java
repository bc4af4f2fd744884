package app.searchwith.core;

public final class R {

    private R() {}

    public static final class layout {
        public static int glance_default_layout = 0x7f0a0158;
        private layout() {}
    }

    public static final class xml {
        public static int search_widget_info = 0x7f100001;
        private xml() {}
    }

}
