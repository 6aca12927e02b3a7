package com.myapp.livewallpaperfree;

public final class R {
    public static final class array {
        public static final int backgrounds=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int blue=0x7f020000;
        public static final int circle=0x7f020001;
        public static final int circle_enemy=0x7f020002;
        public static final int circle_enemy_0=0x7f020003;
        public static final int circle_enemy_1=0x7f020004;
        public static final int circle_enemy_10=0x7f020005;
        public static final int circle_enemy_2=0x7f020006;
        public static final int circle_enemy_3=0x7f020007;
        public static final int circle_enemy_4=0x7f020008;
        public static final int circle_enemy_5=0x7f020009;
        public static final int circle_enemy_6=0x7f02000a;
        public static final int circle_enemy_7=0x7f02000b;
        public static final int circle_enemy_8=0x7f02000c;
        public static final int circle_enemy_9=0x7f02000d;
        public static final int green=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int orange=0x7f020011;
        public static final int pink=0x7f020012;
        public static final int red=0x7f020013;
        public static final int yellow=0x7f020014;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int descr=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class xml {
        public static final int mywallpaper=0x7f040000;
        public static final int prefs=0x7f040001;
    }
}
