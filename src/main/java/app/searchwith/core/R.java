package app.searchwith.core;

public final class R {

    private R() {}

    public static final class layout {
        public static int glance_default_layout = 0x7f0a0158;
        private layout() {}
    }

    public static final class string {
        public static int ok = 0x7f0d0002;
        public static int up = 0x7f0d0003;
        public static int down = 0x7f0d0004;
        public static int confirm = 0x7f0d0005;
        public static int cancel = 0x7f0d0006;
        public static int engine_name_hint = 0x7f0d0007;
        public static int search_engine_url_hint = 0x7f0d0008;
        private string() {}
    }

    public static final class xml {
        public static int search_widget_info = 0x7f100001;
        private xml() {}
    }

}
