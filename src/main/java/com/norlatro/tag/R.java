package com.norlatro.tag;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f070001;

        private string() {
        }
    }
}
