package me.evneza.wheelview.widget;

public final class R {
    public static final class attr {
        public static final int dividerColors=0x7f010121;
        public static final int dividerHeight=0x7f010122;
        public static final int itemCount=0x7f010123;
        public static final int itemHeight=0x7f010124;
        public static final int textColorFading=0x7f010125;
        public static final int textColorNormal=0x7f010126;
    }
    public static final class color {
        public static final int wheel_view_default_divider_color=0x7f0c0056;
        public static final int wheel_view_default_text_color_fading=0x7f0c0057;
        public static final int wheel_view_default_text_color_normal=0x7f0c0058;
    }
    public static final class styleable {
        public static final int[] WheelView = { 0x01010095, 0x7f010121, 0x7f010122, 0x7f010123, 0x7f010124, 0x7f010125, 0x7f010126 };
        public static final int WheelView_android_textSize = 0;
        public static final int WheelView_dividerColors = 1;
        public static final int WheelView_dividerHeight = 2;
        public static final int WheelView_itemCount = 3;
        public static final int WheelView_itemHeight = 4;
        public static final int WheelView_textColorFading = 5;
        public static final int WheelView_textColorNormal = 6;
    }
}
