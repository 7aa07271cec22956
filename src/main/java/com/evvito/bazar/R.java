package com.evvito.bazar;

public final class R {
    private R() {}

    public static final class anim {
		public static final int add_to_favourites_scale_down=0x7f01000c;
		public static final int add_to_favourites_scale_up=0x7f01000d;
		public static final int bazaar_favourite_button_check_stage_1=0x7f01000e;
		public static final int bazaar_favourite_button_check_stage_2=0x7f01000f;
		public static final int bazaar_favourite_button_uncheck_stage_1=0x7f010010;
		public static final int bazaar_favourite_button_uncheck_stage_2=0x7f010011;
		public static final int friday_bazaar_scale_down=0x7f010023;
		public static final int friday_bazaar_scale_up=0x7f010024;
		public static final int heart_icon_scaling_stage_1=0x7f010025;
		public static final int heart_icon_scaling_stage_2=0x7f010026;
		public static final int heart_icon_scaling_stage_3=0x7f010027;
		public static final int heart_icon_scaling_stage_4=0x7f010028;
		public static final int price_bubble_rotation_stage_1=0x7f010038;
		public static final int price_bubble_rotation_stage_2=0x7f010039;
		public static final int price_bubble_rotation_stage_3=0x7f01003a;
		public static final int price_bubble_scaling_stage_1=0x7f01003b;
		public static final int price_bubble_scaling_stage_2=0x7f01003c;
		public static final int price_bubble_scaling_stage_3=0x7f01003d;
		public static final int rotate_clockwise_endlessly=0x7f01003e;
		public static final int slide_down_to_bottom=0x7f01003f;
		public static final int slide_down_to_top_image=0x7f010040;
		public static final int slide_in_bottom_image_and_slide_out_top_image=0x7f010041;
		public static final int slide_in_from_bottom=0x7f010042;
		public static final int slide_in_from_bottom_to_top=0x7f010043;
		public static final int slide_in_from_top_to_bottom=0x7f010044;
		public static final int slide_in_top_image_and_slide_out_bottom_image=0x7f010045;
		public static final int slide_out_bottom_image_and_slide_in_top_image=0x7f010046;
		public static final int slide_out_from_bottom_to_top=0x7f010047;
		public static final int slide_out_from_left_to_right=0x7f010048;
		public static final int slide_out_from_top_to_bottom=0x7f010049;
		public static final int slide_out_to_bottom_with_delay=0x7f01004a;
		public static final int slide_up_to_bottom_image=0x7f01004b;

        private anim() {}
    }

    public static final class array {
		public static final int report_types_array=0x7f030000;
		public static final int report_types_array_en=0x7f030001;

        private array() {}
    }

    public static final class attr {
        public static final int disallowListener=0x7f04018b;
        public static final int initialLikeStatus=0x7f040255;
        public static final int initialStatus=0x7f040256;
        public static final int switchCompatInitialStatus=0x7f040438;
        public static final int switchCompatTitleText=0x7f040439;
        public static final int themeName=0x7f0404a1;
        public static final int titleText=0x7f0404c6;

        private attr() {}
    }

    public static final class color {
		public static final int black=0x7f060021;
		public static final int blue_1=0x7f060022;
		public static final int blue_2=0x7f060023;
		public static final int blue_3=0x7f060024;
		public static final int blue_4=0x7f060025;
		public static final int blue_5=0x7f060026;
		public static final int blue_6=0x7f060027;
		public static final int gray_1=0x7f060073;
		public static final int gray_10=0x7f060074;
		public static final int gray_11=0x7f060075;
		public static final int gray_12=0x7f060076;
		public static final int gray_13=0x7f060077;
		public static final int gray_14=0x7f060078;
		public static final int gray_15=0x7f060079;
		public static final int gray_16=0x7f06007a;
		public static final int gray_17=0x7f06007b;
		public static final int gray_18=0x7f06007c;
		public static final int gray_19=0x7f06007d;
		public static final int gray_2=0x7f06007e;
		public static final int gray_20=0x7f06007f;
		public static final int gray_21=0x7f060080;
		public static final int gray_22=0x7f060081;
		public static final int gray_23=0x7f060082;
		public static final int gray_24=0x7f060083;
		public static final int gray_25=0x7f060084;
		public static final int gray_26=0x7f060085;
		public static final int gray_27=0x7f060086;
		public static final int gray_28=0x7f060087;
		public static final int gray_29=0x7f060088;
		public static final int gray_3=0x7f060089;
		public static final int gray_30=0x7f06008a;
		public static final int gray_31=0x7f06008b;
		public static final int gray_32=0x7f06008c;
		public static final int gray_33=0x7f06008d;
		public static final int gray_4=0x7f06008e;
		public static final int gray_5=0x7f06008f;
		public static final int gray_6=0x7f060090;
		public static final int gray_7=0x7f060091;
		public static final int gray_8=0x7f060092;
		public static final int gray_9=0x7f060093;
		public static final int green_1=0x7f060094;
		public static final int orange_1=0x7f060325;
		public static final int orange_2=0x7f060326;
		public static final int orange_3=0x7f060327;
		public static final int orange_4=0x7f060328;
		public static final int red_1=0x7f060331;
		public static final int red_10=0x7f060332;
		public static final int red_2=0x7f060333;
		public static final int red_3=0x7f060334;
		public static final int red_4=0x7f060335;
		public static final int red_5=0x7f060336;
		public static final int red_6=0x7f060337;
		public static final int red_7=0x7f060338;
		public static final int red_8=0x7f060339;
		public static final int red_9=0x7f06033a;
		public static final int transparent_100_pct_white=0x7f060349;
		public static final int transparent_15_pct_black=0x7f06034a;
		public static final int transparent_15_pct_yellow=0x7f06034b;
		public static final int transparent_45_pct_black=0x7f06034c;
		public static final int transparent_45_pct_white=0x7f06034d;
		public static final int transparent_75_pct_black=0x7f06034e;
		public static final int transparent_75_pct_white=0x7f06034f;
		public static final int transparent_85_pct_gray=0x7f060350;
		public static final int transparent_90_pct_gray=0x7f060351;
		public static final int white=0x7f060352;
		public static final int yellow_1=0x7f060353;
		public static final int yellow_2=0x7f060354;
		public static final int yellow_3=0x7f060355;
		public static final int yellow_4=0x7f060356;
		public static final int yellow_5=0x7f060357;
		public static final int yellow_6=0x7f060358;

        private color() {}
    }

    public static final class dimen {
		public static final int carousel_dots_height=0x7f070057;
		public static final int carousel_dots_selected_radius=0x7f070058;
		public static final int carousel_dots_unselected_radius=0x7f070059;

        private dimen() {}
    }
}
