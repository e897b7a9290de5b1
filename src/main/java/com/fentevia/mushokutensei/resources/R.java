package com.fentevia.mushokutensei.resources;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int file_paths = 0x7f0c0000;
    }

    public static final class drawable {
        private drawable() {}

        public static final int pw_notification = 0x7f040021;
    }
}
