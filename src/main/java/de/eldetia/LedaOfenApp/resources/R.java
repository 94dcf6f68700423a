package de.eldetia.LedaOfenApp.resources;

public final class R {

    private R() {}

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0c0035;
        public static final int game_view_content_description = 0x7f0c0036;
    }
}
