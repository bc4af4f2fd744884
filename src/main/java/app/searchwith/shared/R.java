package app.searchwith.shared;

/** Resource ids of the shared module. */
public final class R {

    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0d0001;
        public static int hint_search_placeholder = 0x7f0d0009;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f06004f;
        public static int ic_launcher_foreground = 0x7f060050;
        public static int app_logo_full = 0x7f060002;

        // Icons
        public static int ic_google = 0x7f060047;
        public static int ic_aliexpress = 0x7f060020;
        public static int ic_amazon = 0x7f060021;
        public static int ic_android_dev = 0x7f060022;
        public static int ic_arrow_drop_down = 0x7f060023;
        public static int ic_arrow_forward = 0x7f060024;
        public static int ic_avforums = 0x7f060025;
        public static int ic_baidu = 0x7f060026;
        public static int ic_bbc_news = 0x7f060027;
        public static int ic_best_buy = 0x7f060028;
        public static int ic_bilibili = 0x7f060029;
        public static int ic_bing = 0x7f06002a;
        public static int ic_bloomberg = 0x7f06002b;
        public static int ic_booking_com = 0x7f06002c;
        public static int ic_brave_search = 0x7f06002d;
        public static int ic_britannica = 0x7f06002e;
        public static int ic_chatgpt = 0x7f060035;
        public static int ic_claude = 0x7f060036;
        public static int ic_cnn = 0x7f060037;
        public static int ic_coinmarketcap = 0x7f060038;
        public static int ic_dailymotion = 0x7f060039;
        public static int ic_discogs = 0x7f06003a;
        public static int ic_docker_hub = 0x7f06003b;
        public static int ic_duckduckgo = 0x7f06003c;
        public static int ic_ebay = 0x7f06003d;
        public static int ic_ecosia = 0x7f06003e;
        public static int ic_etsy = 0x7f06003f;
        public static int ic_expedia = 0x7f060040;
        public static int ic_facebook = 0x7f060041;
        public static int ic_gamespot = 0x7f060042;
        public static int ic_gemini = 0x7f060043;
        public static int ic_genius = 0x7f060044;
        public static int ic_github = 0x7f060045;
        public static int ic_gitlab = 0x7f060046;
        public static int ic_google_news = 0x7f060048;
        public static int ic_hacker_news = 0x7f060049;
        public static int ic_ign = 0x7f06004a;
        public static int ic_imdb = 0x7f06004b;
        public static int ic_instacart = 0x7f06004c;
        public static int ic_instagram = 0x7f06004d;
        public static int ic_kayak = 0x7f06004e;
        public static int ic_linkedin = 0x7f060051;
        public static int ic_macrumors = 0x7f060052;
        public static int ic_marketwatch = 0x7f060053;
        public static int ic_mdn_web_docs = 0x7f060054;
        public static int ic_merriam_webster = 0x7f060055;
        public static int ic_metacritic = 0x7f060056;
        public static int ic_mistral = 0x7f060057;
        public static int ic_netflix = 0x7f060058;
        public static int ic_npm = 0x7f060059;
        public static int ic_oxford_learner_s = 0x7f06005a;
        public static int ic_perplexity = 0x7f06005b;
        public static int ic_phind = 0x7f06005c;
        public static int ic_pinterest = 0x7f06005d;
        public static int ic_poe = 0x7f06005e;
        public static int ic_pypi = 0x7f06005f;
        public static int ic_quora = 0x7f060060;
        public static int ic_qwant = 0x7f060061;
        public static int ic_reddit = 0x7f060062;
        public static int ic_resetera = 0x7f060063;
        public static int ic_reuters = 0x7f060064;
        public static int ic_rottentomatoes = 0x7f060065;
        public static int ic_soundcloud = 0x7f060066;
        public static int ic_spotify = 0x7f060067;
        public static int ic_stackoverflow = 0x7f060068;
        public static int ic_startpage = 0x7f060069;
        public static int ic_swisscows = 0x7f06006a;
        public static int ic_target = 0x7f06006b;
        public static int ic_the_guardian = 0x7f06006c;
        public static int ic_the_new_york_times = 0x7f06006d;
        public static int ic_threads = 0x7f06006e;
        public static int ic_tiktok = 0x7f06006f;
        public static int ic_tripadvisor = 0x7f060070;
        public static int ic_tumblr = 0x7f060071;
        public static int ic_twitch = 0x7f060072;
        public static int ic_vimeo = 0x7f060073;
        public static int ic_walmart = 0x7f060074;
        public static int ic_wikipedia = 0x7f060075;
        public static int ic_wolfram_alpha = 0x7f060076;
        public static int ic_x_twitter = 0x7f060077;
        public static int ic_yahoo_finance = 0x7f060078;
        public static int ic_yandex = 0x7f060079;
        public static int ic_you_com = 0x7f06007a;
        public static int ic_youtube = 0x7f06007b;
        public static int ic_search = 0x7f06007c;
        public static int ic_maximize = 0x7f06007d;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0002;
        public static int ic_launcher_foreground = 0x7f0b0001;
    }

    public static final class raw {
        private raw() {}
        public static int adjectives = 0x7f0c0000;
        public static int nouns = 0x7f0c0003;
        public static int engines = 0x7f0c0001;
    }

    public static final class style {
        private style() {}
        public static int Theme_SearchWith = 0x7f0e0028;
        public static int Theme_SearchWith_Transparent = 0x7f0e0029;
    }
}
