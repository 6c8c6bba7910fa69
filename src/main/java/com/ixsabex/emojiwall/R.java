package com.ixsabex.emojiwall;

/**
 * Resource map for EmojiWall.
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 0x7f0c001e;

        private string() {
        }
    }

    public static final class color {
        public static int wall_coral = 0x7f04005a;
        public static int wall_cyan = 0x7f04005b;
        public static int wall_ink = 0x7f04005c;
        public static int wall_purple = 0x7f04005d;
        public static int wall_yellow = 0x7f04005e;

        private color() {
        }
    }

    public static final class style {
        public static int Theme_EmojiWall = 0x7f0d010d;

        private style() {
        }
    }

    public static final class drawable {
        public static int ic_emoji_wall = 0x7f060064;

        private drawable() {
        }
    }

    public static final class raw {
        public static int bgm_musmus_ct_nv_24 = 0x7f0b0000;

        private raw() {
        }
    }
}
