package com.dy.pulltorefresh;

public final class R {
    public static final class attr {
        public static final int centered = 0x7f010000;
        public static final int clipPadding = 0x7f010045;
        public static final int cradius = 0x7f010009;
        public static final int fadeDelay = 0x7f010051;
        public static final int fadeLength = 0x7f010052;
        public static final int fades = 0x7f010050;
        public static final int fillColor = 0x7f010007;
        public static final int footerColor = 0x7f010046;
        public static final int footerIndicatorHeight = 0x7f010049;
        public static final int footerIndicatorStyle = 0x7f010048;
        public static final int footerIndicatorUnderlinePadding = 0x7f01004a;
        public static final int footerLineHeight = 0x7f010047;
        public static final int footerPadding = 0x7f01004b;
        public static final int gapWidth = 0x7f010012;
        public static final int linePosition = 0x7f01004c;
        public static final int lineWidth = 0x7f010011;
        public static final int pageColor = 0x7f010008;
        public static final int selectedBold = 0x7f01004d;
        public static final int selectedColor = 0x7f010002;
        public static final int snap = 0x7f01000a;
        public static final int strokeColor = 0x7f01000b;
        public static final int strokeWidth = 0x7f010003;
        public static final int titlePadding = 0x7f01004e;
        public static final int topPadding = 0x7f01004f;
        public static final int unselectedColor = 0x7f010004;
        /**** Default Styles ******/
        public static final int vpiCirclePageIndicatorStyle = 0x7f010053;
        public static final int vpiIconPageIndicatorStyle = 0x7f010054;
        public static final int vpiLinePageIndicatorStyle = 0x7f010055;
        public static final int vpiTitlePageIndicatorStyle = 0x7f010056;
        public static final int vpiTabPageIndicatorStyle = 0x7f010057;
        public static final int vpiUnderlinePageIndicatorStyle = 0x7f010058;
    }
    public static final class bool {
        /** 页面指示器的圆圈是否捕捉到屏幕边缘
         * <p>Default value for CirclePageIndicator_snap.
         */
        public static final int default_circle_indicator_snap = 0x7f090001;
        /**
         * <p>Default value for LinePageIndicator_centered.
         */
        public static final int default_line_indicator_centered = 0x7f090002;
        /**
         * <p>Default value for TitlePageIndicator_selectedBold.
         */
        public static final int default_title_indicator_selected_bold = 0x7f090003;
        /** 页面指示器的下划线是否淡入和淡出
         * <p>Default value for UnderlinePageIndicator_fades.
         */
        public static final int default_underline_indicator_fades = 0x7f090004;
        /**
         * <p>Default value for CirclePageIndicator_centered.
         */
        public static final int default_circle_indicator_centered = 0x7f090000;
    }
    public static final class color {
        public static final int black = 0x7f0a0009;
        /** 线性指示器所选页面的颜色
         * <p>Value for default_line_indicator_selected_color;
         */
        public static final int default_line_indicator_selected_color = 0x7f0a001c;
        /** 标题指示器的文本颜色
         * <p>Value for default_title_indicator_text_color;
         */
        public static final int default_title_indicator_text_color = 0x7f0a0020;
        /**  线性指示器的未选页面颜色
         * <p>Value for default_line_indicator_unselected_color;
         */
        public static final int default_line_indicator_unselected_color = 0x7f0a001d;
        public static final int default_circle_indicator_page_color = 0x7f0a001a;
        /** 圆形指示器的笔触颜色
         * <p>Value for default_circle_indicator_stroke_color;
         */
        public static final int default_circle_indicator_stroke_color = 0x7f0a001b;
        /** 标题指示器下划线的颜色
         * <p>Value for default_title_indicator_footer_color;
         */
        public static final int default_title_indicator_footer_color = 0x7f0a001e;
        /** 标题指示器项卡的选中颜色
         * <p>Value for default_title_indicator_selected_color;
         */
        public static final int default_title_indicator_selected_color = 0x7f0a001f;
        /** 圆形指示器填充颜色
         * <p>Value for default_circle_indicator_fill_color;
         */
        public static final int default_circle_indicator_fill_color = 0x7f0a0019;
        /** 页面指示器下划线的选中颜色
         * <p>Value for default_underline_indicator_selected_color;
         */
        public static final int default_underline_indicator_selected_color = 0x7f0a0021;
        public static final int gold = 0x7f0a0037;
        public static final int pull_refresh_textview = 0x7f0a0065;
        public static final int transparent = 0x7f0a0081;
        public static final int vpi__background_holo_dark = 0x7f0a008a;
        public static final int vpi__background_holo_light = 0x7f0a008b;
        public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f0a008c;
        public static final int vpi__bright_foreground_disabled_holo_light = 0x7f0a008d;
        public static final int vpi__bright_foreground_holo_dark = 0x7f0a008e;
        public static final int vpi__bright_foreground_holo_light = 0x7f0a008f;
        public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f0a0090;
        public static final int vpi__bright_foreground_inverse_holo_light = 0x7f0a0091;
        public static final int vpi__dark_theme = 0x7f0a0097;
        public static final int vpi__light_theme = 0x7f0a0098;
    }

    /**
     * Dimension values are a floating point number appended with a unit such as
     * "<code>14.5sp</code>". Available units are: px (pixels), dip (device independent pixels),
     * sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
     * @eg <pre>
     * &lt;EditText width="20px" /&gt;
     * &lt;TextView textSize="15sp" /&gt;
     * </pre>
     */
    public static final class dimen {
        /** 默认半径
         * <p>Value for default_circle_indicator_radius;
         */
        public static final int default_circle_indicator_radius = 0x7f070002;
        /** 边界宽度
         * <p>Value for default_circle_indicator_stroke_width;
         */
        public static final int default_circle_indicator_stroke_width = 0x7f070003;
        /**
         * <p>Value for default_line_indicator_gap_width;
         */
        public static final int default_line_indicator_gap_width = 0x7f070004;
        /**
         * <p>Value for default_line_indicator_line_width;
         */
        public static final int default_line_indicator_line_width = 0x7f070005;
        /**
         * <p>Value for default_line_indicator_stroke_width;
         */
        public static final int default_line_indicator_stroke_width = 0x7f070006;
        /**
         * <p>Default value for TitlePageIndicator_clipPadding.
         */
        public static final int default_title_indicator_clip_padding = 0x7f070007;
        /**
         * <p>Default value for TitlePageIndicator_footerIndicatorHeight.
         */
        public static final int default_title_indicator_footer_indicator_height = 0x7f070008;
        /**
         * <p>Default value for TitlePageIndicator_footerIndicatorUnderlinePadding.
         */
        public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f070009;
        /**
         * <p>Default value for TitlePageIndicator_footerLineHeight.
         */
        public static final int default_title_indicator_footer_line_height = 0x7f07000a;
        /**
         * <p>Default value for TitlePageIndicator_footerPadding.
         */
        public static final int default_title_indicator_footer_padding = 0x7f07000b;
        /**
         * <p>Default value for TitlePageIndicator_textSize.
         */
        public static final int default_title_indicator_text_size = 0x7f07000c;
        /**
         * <p>Default value for TitlePageIndicator_titlePadding.
         */
        public static final int default_title_indicator_title_padding = 0x7f07000d;
        /**
         * <p>Default value for TitlePageIndicator_topPadding.
         */
        public static final int default_title_indicator_top_padding = 0x7f07000e;
        /**
         * Default screen margins.
         */
        public static final int activity_horizontal_margin = 0x7f070000;
    }
    public static final class drawable {
        public static final int arrow = 0x7f020010;
        public static final int ic_launcher = 0x7f020130;
        public static final int progressbar_bg = 0x7f020218;
        public static final int vpi__tab_indicator = 0x7f0202d0;
        public static final int vpi__tab_selected_focused_holo = 0x7f0202d1;
        public static final int vpi__tab_selected_holo = 0x7f0202d2;
        public static final int vpi__tab_selected_pressed_holo = 0x7f0202d3;
        public static final int vpi__tab_unselected_focused_holo = 0x7f0202d4;
        public static final int vpi__tab_unselected_holo = 0x7f0202d5;
        public static final int vpi__tab_unselected_pressed_holo = 0x7f0202d6;
    }
    public static final class id {
        public static final int appInfo = 0x7f0b032c;
        public static final int action_settings = 0x7f0b04f7;
        public static final int head_arrowImageView = 0x7f0b0475;
        public static final int head_contentLayout = 0x7f0b0474;
        public static final int head_lastUpdatedTextView = 0x7f0b0478;
        public static final int head_progressBar = 0x7f0b0476;
        public static final int head_tipsTextView = 0x7f0b0477;
        public static final int load_more = 0x7f0b0483;
        public static final int mListView = 0x7f0b043c;
        public static final int pull_to_refresh_progress = 0x7f0b0480;
        public static final int none = 0x7f0b0018;
        public static final int bottom = 0x7f0b0012;
        public static final int top = 0x7f0b0015;
        public static final int underline = 0x7f0b001a;
        public static final int triangle = 0x7f0b0019;
        public static final int tvName = 0x7f0b032d;
        public static final int tvVer = 0x7f0b032e;
        public static final int tvSize = 0x7f0b032f;
    }
    public static final class integer {
        /** 圆形指示器的方向
         * <p>Value for default_circle_indicator_orientation;
         */
        public static final int default_circle_indicator_orientation = 0x7f0c0000;
        /** 标题指示器的底线指示样式
         * <p>Value for default_title_indicator_footer_indicator_style;
         */
        public static final int default_title_indicator_footer_indicator_style = 0x7f0c0001;
        /** 标题指示器内线的位置
         * <p>Value for default_title_indicator_line_position;
         */
        public static final int default_title_indicator_line_position = 0x7f0c0002;
        /**
         * <p>Value for default_underline_indicator_fade_delay;
         */
        public static final int default_underline_indicator_fade_delay = 0x7f0c0003;
        /**
         * <p>Value for default_underline_indicator_fade_length;
         */
        public static final int default_underline_indicator_fade_length = 0x7f0c0004;
    }
    public static final class layout {
        public static final int list_item = 0x7f0300b5;
        public static final int p_activity_main = 0x7f0300f3;
        public static final int pull_to_refresh_head = 0x7f030105;
        public static final int pull_to_refresh_load_more = 0x7f030109;
    }
    public static final class menu {
        public static final int main = 0x7f0d0001;
    }
    public static final class string {
        public static final int action_settings = 0x7f060026;
        public static final int app_name = 0x7f06002e;
        public static final int hello_world = 0x7f06007d;
        public static final int p2refresh_doing_end_refresh = 0x7f0600af;
        public static final int p2refresh_doing_head_refresh = 0x7f0600b0;
        public static final int p2refresh_end_click_load_more = 0x7f0600b1;
        public static final int p2refresh_end_load_more = 0x7f0600b2;
        public static final int p2refresh_head_load_more = 0x7f0600b3;
        public static final int p2refresh_pull_to_refresh = 0x7f0600b4;
        public static final int p2refresh_refresh_lasttime = 0x7f0600b5;
        public static final int p2refresh_release_refresh = 0x7f0600b6;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f080009;
        public static final int TextAppearance_TabPageIndicator = 0x7f080016;
        public static final int Theme_PageIndicatorDefaults = 0x7f080017;
        public static final int Widget = 0x7f080019;
        public static final int Widget_IconPageIndicator = 0x7f08001a;
        public static final int Widget_TabPageIndicator = 0x7f08001b;
    }
    public static final class styleable {/**
         * <p>Attributes that can be used with a CirclePageIndicator.
         * @see #CirclePageIndicator_android_background
         * @see #CirclePageIndicator_android_orientation
         * @see #CirclePageIndicator_centered
         * @see #CirclePageIndicator_cradius
         * @see #CirclePageIndicator_fillColor
         * @see #CirclePageIndicator_pageColor
         * @see #CirclePageIndicator_snap
         * @see #CirclePageIndicator_strokeColor
         * @see #CirclePageIndicator_strokeWidth
         */
        public static final int[] CirclePageIndicator = {
        0x010100c4, 0x010100d4, 0x7f010000, 0x7f010003,
        0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
        0x7f01000b
        };
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_cradius = 6;
        public static final int CirclePageIndicator_fillColor = 4;
        /**
         * <p>This symbol is the offset where the {@link attr#pageColor}
         * attribute's value can be found in the {@link #CirclePageIndicator} array.
         */
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int CirclePageIndicator_strokeWidth = 3;

        /**
         * <p>Attributes that can be used with a LinePageIndicator.
         * @see #LinePageIndicator_android_background
         * @see #LinePageIndicator_centered
         * @see #LinePageIndicator_gapWidth
         * @see #LinePageIndicator_lineWidth
         * @see #LinePageIndicator_selectedColor
         * @see #LinePageIndicator_strokeWidth
         * @see #LinePageIndicator_unselectedColor
         */
        public static final int[] LinePageIndicator =           {
            0x010100d4, 0x7f010000, 0x7f010002, 0x7f010003,
        0x7f010004, 0x7f010011, 0x7f010012
        };
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_gapWidth = 6;
        public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_selectedColor = 2;
        public static final int LinePageIndicator_strokeWidth = 3;
        /**
         * <p>This symbol is the offset where the {@link attr#unselectedColor}
         * attribute's value can be found in the {@link #LinePageIndicator} array.
         */
        public static final int LinePageIndicator_unselectedColor = 4;
        /**
         * <p>Attributes that can be used with a TitlePageIndicator.
         * @see #TitlePageIndicator_android_background
         * @see #TitlePageIndicator_android_textColor
         * @see #TitlePageIndicator_android_textSize
         * @see #TitlePageIndicator_clipPadding
         * @see #TitlePageIndicator_footerColor
         * @see #TitlePageIndicator_footerIndicatorHeight
         * @see #TitlePageIndicator_footerIndicatorStyle
         * @see #TitlePageIndicator_footerIndicatorUnderlinePadding
         * @see #TitlePageIndicator_footerLineHeight
         * @see #TitlePageIndicator_footerPadding
         * @see #TitlePageIndicator_linePosition
         * @see #TitlePageIndicator_selectedBold
         * @see #TitlePageIndicator_selectedColor
         * @see #TitlePageIndicator_titlePadding
         * @see #TitlePageIndicator_topPadding
         */
        public static final int[] TitlePageIndicator =           {
        0x01010095, 0x01010098, 0x010100d4, 0x7f010002,
        0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048,
        0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c,
        0x7f01004d, 0x7f01004e, 0x7f01004f
        };
        /**
         * <p>This symbol is the offset where the {@link attr#linePosition}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_linePosition = 11;
        /**
         * <p>This symbol is the offset where the {@link attr#footerIndicatorHeight}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;

        /**
         * <p>This symbol is the offset where the android:textSize
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_android_textSize = 0;
        /**
         * <p>This symbol is the offset where the {@link attr#titlePadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_titlePadding = 13;

        /**
         * <p>This symbol is the offset where the {@link attr#selectedBold}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_selectedBold = 12;
        /**
         * <p>This symbol is the offset where the {@link attr#footerPadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerPadding = 10;
        /**
         * <p>This symbol is the offset where the {@link attr#footerIndicatorUnderlinePadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        /**
         * <p>This symbol is the offset where the {@link attr#footerColor}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerColor = 5;

        /**
         * <p>This symbol is the offset where the {@link attr#footerIndicatorStyle}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;

        /**
         * <p>This symbol is the offset where the android:textColor
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_topPadding = 14;
        /**
         * <p>Attributes that can be used with a UnderlinePageIndicator.
         * @see #UnderlinePageIndicator_android_background
         * @see #UnderlinePageIndicator_fadeDelay
         * @see #UnderlinePageIndicator_fadeLength
         * @see #UnderlinePageIndicator_fades
         * @see #UnderlinePageIndicator_selectedColor
         */
        public static final int[] UnderlinePageIndicator =         {
        0x010100d4, 0x7f010002, 0x7f010050, 0x7f010051,
        0x7f010052
        };

        /**
         * <p>This symbol is the offset where the {@link attr#selectedColor}
         * attribute's value can be found in the {@link #UnderlinePageIndicator} array.
         */
        public static final int UnderlinePageIndicator_selectedColor = 1;
        /**
         * <p>This symbol is the offset where the {@link attr#fadeLength}
         * attribute's value can be found in the {@link #UnderlinePageIndicator} array.
         */
        public static final int UnderlinePageIndicator_fadeLength = 4;
        /**
         * <p>This symbol is the offset where the android:background
         * attribute's value can be found in the {@link #UnderlinePageIndicator} array.
         */
        public static final int UnderlinePageIndicator_android_background = 0;
        /**
         * <p>This symbol is the offset where the {@link attr#fadeDelay}
         * attribute's value can be found in the {@link #UnderlinePageIndicator} array.
         */
        public static final int UnderlinePageIndicator_fadeDelay = 3;

        /**
         * <p>This symbol is the offset where the {@link attr#fades}
         * attribute's value can be found in the {@link #UnderlinePageIndicator} array.
         */
        public static final int UnderlinePageIndicator_fades = 2;
        /**
         * <p>Attributes that can be used with a ViewPagerIndicator.
         * @see #ViewPagerIndicator_vpiCirclePageIndicatorStyle
         * @see #ViewPagerIndicator_vpiIconPageIndicatorStyle
         * @see #ViewPagerIndicator_vpiLinePageIndicatorStyle
         * @see #ViewPagerIndicator_vpiTabPageIndicatorStyle
         * @see #ViewPagerIndicator_vpiTitlePageIndicatorStyle
         * @see #ViewPagerIndicator_vpiUnderlinePageIndicatorStyle
         */
        public static final int[] ViewPagerIndicator =           {
        0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056,
        0x7f010057, 0x7f010058
        };

        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        /**
         * <p>This symbol is the offset where the {@link attr#vpiTitlePageIndicatorStyle}
         * attribute's value can be found in the {@link #ViewPagerIndicator} array.
         */
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        /**
         * <p>This symbol is the offset where the {@link attr#vpiUnderlinePageIndicatorStyle}
         * attribute's value can be found in the {@link #ViewPagerIndicator} array.
         */
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
    }
}
