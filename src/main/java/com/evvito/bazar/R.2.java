package com.evvito.bazar;

public final class R {
    public static final class id {

        public static final int aa_chart_view = 2131361810;

        public static final int actv_city = 2131361868;

        public static final int actv_delivery_address_city = 2131361869;

        public static final int actv_delivery_address_district = 2131361870;

        public static final int actv_delivery_address_office = 2131361871;

        public static final int actv_delivery_address_street = 2131361872;

        public static final int actv_delivery_return_instructions_return_to_address_city = 2131361873;

        public static final int actv_delivery_return_instructions_return_to_address_district = 2131361874;

        public static final int actv_delivery_return_instructions_return_to_address_street = 2131361875;

        public static final int actv_delivery_return_instructions_return_to_office_city = 2131361876;

        public static final int actv_district = 2131361877;

        public static final int actv_name = 2131361878;

        public static final int actv_office = 2131361879;

        public static final int actv_street = 2131361880;

        public static final int ad_upsert_parameters_tag_input = 2131361881;

        public static final int ad_upsert_parameters_tag_key = 2131361882;
    }

    public static final class font {

        public static final int opensans300 = 2131296256;

        public static final int opensans300condensed = 2131296257;

        public static final int opensans300supercondensed = 2131296258;

        public static final int opensans400 = 2131296259;

        public static final int opensans400condensed = 2131296260;

        public static final int opensans400supercondensed = 2131296261;

        public static final int opensans500 = 2131296262;

        public static final int opensans500condensed = 2131296263;

        public static final int opensans600 = 2131296264;

        public static final int opensans600condensed = 2131296265;

        public static final int opensans600supercondensed = 2131296266;

        public static final int opensans700 = 2131296267;

        public static final int opensans700condensed = 2131296268;

        public static final int opensans700supercondensed = 2131296269;

        public static final int opensansregular = 2131296270;

        private font() {}
    }

    public static final class drawable {

        public static final int background_border_bottom_gray = 2131230882;

        public static final int background_border_circle_blue = 2131230883;

        public static final int background_border_circle_gray = 2131230884;

        public static final int background_border_circle_gray_2 = 2131230885;

        public static final int background_border_circle_gray_3 = 2131230886;

        public static final int background_border_circle_gray_4 = 2131230887;

        public static final int background_border_circle_orange = 2131230888;

        public static final int background_border_circle_red = 2131230889;

        public static final int background_border_squircle_balloon_gray_4 = 2131230890;

        public static final int background_border_squircle_blue = 2131230891;

        public static final int background_border_squircle_blue_2 = 2131230892;

        public static final int background_border_squircle_first_balloon_gray_4 = 2131230893;

        public static final int background_border_squircle_gray = 2131230894;

        public static final int background_border_squircle_gray_2 = 2131230895;

        public static final int background_border_squircle_gray_3 = 2131230896;

        public static final int background_border_squircle_gray_4 = 2131230897;

        public static final int background_border_squircle_gray_6 = 2131230898;

        public static final int background_border_squircle_last_balloon_gray_4 = 2131230899;

        public static final int background_border_squircle_middle_balloon_gray_4 = 2131230900;

        public static final int background_border_squircle_red = 2131230901;

        public static final int background_border_squircle_yellow = 2131230902;

        public static final int background_bubble_orange = 2131230903;

        public static final int background_circle_blue = 2131230904;

        public static final int background_circle_blue_2 = 2131230905;

        public static final int background_circle_blue_3 = 2131230906;

        public static final int background_circle_gray_2 = 2131230907;

        public static final int background_circle_gray_3 = 2131230908;

        public static final int background_circle_gray_4 = 2131230909;

        public static final int background_circle_gray_5 = 2131230910;

        public static final int background_circle_gray_6 = 2131230911;

        public static final int background_circle_gray_8 = 2131230912;

        public static final int background_circle_gray_9 = 2131230913;

        public static final int background_circle_gray_border_gray_shadow_gray = 2131230914;

        public static final int background_circle_green = 2131230915;

        public static final int background_circle_orange = 2131230916;

        public static final int background_circle_orange_2 = 2131230917;

        public static final int background_circle_orange_3 = 2131230918;

        public static final int background_circle_red = 2131230919;

        public static final int background_circle_transparent_75_pct_white = 2131230920;

        public static final int background_circle_white = 2131230921;

        public static final int background_circle_white_2 = 2131230922;

        public static final int background_circle_white_border_blue = 2131230923;

        public static final int background_circle_white_border_gray = 2131230924;

        public static final int background_circle_white_border_gray_2 = 2131230925;

        public static final int background_circle_white_border_orange = 2131230926;

        public static final int background_circle_white_border_orange_shadow_gray = 2131230927;

        public static final int background_circle_white_border_red = 2131230928;

        public static final int background_circle_yellow = 2131230929;

        public static final int background_dashes_gray = 2131230930;

        public static final int background_gradient_gray = 2131230931;

        public static final int background_gray_border_top_transparent_1dp = 2131230932;

        public static final int background_half_squircle_half_square_gradient_gray = 2131230933;

        public static final int background_half_squircle_half_square_gray_2 = 2131230934;

        public static final int background_half_squircle_half_square_gray_4 = 2131230935;

        public static final int background_half_squircle_half_square_gray_5 = 2131230936;

        public static final int background_half_squircle_half_square_gray_6 = 2131230937;

        public static final int background_middle_border_gray = 2131230938;

        public static final int background_middle_border_orange = 2131230939;

        public static final int background_rounded_rectangle_blue = 2131230940;

        public static final int background_rounded_rectangle_gray = 2131230941;

        public static final int background_rounded_rectangle_gray_2 = 2131230942;

        public static final int background_rounded_rectangle_gray_3 = 2131230943;

        public static final int background_rounded_rectangle_gray_4 = 2131230944;

        public static final int background_rounded_rectangle_gray_5 = 2131230945;

        public static final int background_rounded_rectangle_gray_6 = 2131230946;

        public static final int background_rounded_rectangle_gray_7 = 2131230947;

        public static final int background_rounded_rectangle_yellow = 2131230948;

        public static final int background_squircle_blue = 2131230949;

        public static final int background_squircle_blue_2 = 2131230950;

        public static final int background_squircle_blue_3 = 2131230951;

        public static final int background_squircle_blue_4 = 2131230952;

        public static final int background_squircle_blue_7 = 2131230953;

        public static final int background_squircle_blue_8 = 2131230954;

        public static final int background_squircle_blue_9 = 2131230955;

        public static final int background_squircle_first_balloon_gray_7 = 2131230956;

        public static final int background_squircle_gradient_gray = 2131230957;

        public static final int background_squircle_gray = 2131230958;

        public static final int background_squircle_gray_10 = 2131230959;

        public static final int background_squircle_gray_11 = 2131230960;

        public static final int background_squircle_gray_2 = 2131230961;

        public static final int background_squircle_gray_3 = 2131230962;

        public static final int background_squircle_gray_4 = 2131230963;

        public static final int background_squircle_gray_5 = 2131230964;

        public static final int background_squircle_gray_6 = 2131230965;

        public static final int background_squircle_gray_7 = 2131230966;

        public static final int background_squircle_gray_8 = 2131230967;

        public static final int background_squircle_gray_9 = 2131230968;

        public static final int background_squircle_last_balloon_gray_7 = 2131230969;

        public static final int background_squircle_middle_balloon_gray_7 = 2131230970;

        public static final int background_squircle_orange = 2131230971;

        public static final int background_squircle_red = 2131230972;

        public static final int background_squircle_white_border_gray = 2131230973;

        public static final int background_squircle_white_dashed_orange_border = 2131230974;

        public static final int background_squircle_yellow = 2131230975;

        public static final int background_top_shadow_gray = 2131230976;

        public static final int background_white_border_bottom_gray_1dp = 2131230977;

        public static final int background_white_border_bottom_gray_1dp_2 = 2131230978;

        public static final int background_white_border_bottom_gray_2dp = 2131230979;

        public static final int background_white_border_top_gray_1dp = 2131230980;

        public static final int bazaar_image_cdn_error_fp = 2131230981;

        public static final int bazaar_image_cdn_error_large = 2131230982;

        public static final int bazaar_image_cdn_error_med = 2131230983;

        public static final int bazaar_image_cdn_error_original = 2131230984;

        public static final int bazaar_image_cdn_error_pics = 2131230985;

        public static final int bazaar_image_cdn_error_thumbs = 2131230986;

        public static final int bazaar_switch_compat_checkbox_thumb = 2131230987;

        public static final int bazaar_switch_compat_checkbox_track = 2131230988;

        public static final int category_gif_friday_bazaar = 2131230997;

        public static final int circular_progress_bar = 2131230998;

        public static final int foreground_circle_white = 2131231025;

        public static final int foreground_squircle_white = 2131231026;

        public static final int foreground_squircle_white_2 = 2131231027;

        public static final int friday_bazaar_gif_small = 2131231028;

        public static final int friday_bazaar_gif_small_yellow = 2131231029;

        public static final int heart_image = 2131231032;

        public static final int ic_alert = 2131231033;

        public static final int ic_arrows_to_boxes_white_and_blue = 2131231035;

        public static final int ic_avatar_default_blue = 2131231036;

        public static final int ic_avatar_default_blue_2 = 2131231037;

        public static final int ic_avatar_default_gray = 2131231038;

        public static final int ic_avatar_default_orange = 2131231039;

        public static final int ic_avatar_default_white = 2131231040;

        public static final int ic_avatar_default_white_2 = 2131231041;

        public static final int ic_avatars_default = 2131231042;

        public static final int ic_b28 = 2131231043;

        public static final int ic_bag_gray = 2131231044;

        public static final int ic_bag_gray_2 = 2131231045;

        public static final int ic_bag_gray_3 = 2131231046;

        public static final int ic_bag_orange = 2131231047;

        public static final int ic_bag_tick_gray = 2131231048;

        public static final int ic_bag_tick_white = 2131231049;

        public static final int ic_bag_yellow = 2131231050;

        public static final int ic_bags_gray_and_orange = 2131231051;

        public static final int ic_balloon_gray = 2131231052;

        public static final int ic_balloon_orange = 2131231053;

        public static final int ic_balloon_white_2 = 2131231054;

        public static final int ic_balloon_white_blue_chat_bubble = 2131231055;

        public static final int ic_bars_gray = 2131231056;

        public static final int ic_bin_orange = 2131231057;

        public static final int ic_bin_red = 2131231058;

        public static final int ic_bin_red_2 = 2131231059;

        public static final int ic_bin_white = 2131231060;

        public static final int ic_bins_white_and_blue = 2131231061;

        public static final int ic_camera = 2131231068;

        public static final int ic_camera_gray = 2131231069;

        public static final int ic_category_all_categories = 2131231070;

        public static final int ic_chat_bubbles_white_and_blue = 2131231071;

        public static final int ic_chat_bubbles_white_and_orange = 2131231072;

        public static final int ic_circle_white_border_orange = 2131231073;

        public static final int ic_circle_white_border_orange_2 = 2131231074;

        public static final int ic_circular_arrows_white = 2131231075;

        public static final int ic_clip_gray = 2131231077;

        public static final int ic_clip_orange = 2131231078;

        public static final int ic_clock_with_list_white_and_blue = 2131231080;

        public static final int ic_cross_gray = 2131231081;

        public static final int ic_cross_gray_2 = 2131231082;

        public static final int ic_cross_gray_3 = 2131231083;

        public static final int ic_cross_red = 2131231084;

        public static final int ic_cross_white = 2131231085;

        public static final int ic_cup_gray = 2131231086;

        public static final int ic_cup_white = 2131231087;

        public static final int ic_deleted_ad = 2131231088;

        public static final int ic_dots_vertical_gray = 2131231089;

        public static final int ic_down_and_up_arrow_gray = 2131231090;

        public static final int ic_down_arrow_gray = 2131231091;

        public static final int ic_down_arrow_orange = 2131231092;

        public static final int ic_down_arrow_white = 2131231093;

        public static final int ic_exclamation_envelope = 2131231094;

        public static final int ic_exclamation_gray = 2131231095;

        public static final int ic_eye_gray = 2131231096;

        public static final int ic_eyes_gray = 2131231097;

        public static final int ic_filters_gray = 2131231098;

        public static final int ic_filters_white = 2131231099;

        public static final int ic_filters_white_and_blue = 2131231100;

        public static final int ic_flag_bg = 2131231101;

        public static final int ic_flag_en = 2131231102;

        public static final int ic_flag_gray = 2131231103;

        public static final int ic_folder_arrow_down_gray = 2131231104;

        public static final int ic_folder_arrow_down_gray_2 = 2131231105;

        public static final int ic_folder_arrow_down_red = 2131231106;

        public static final int ic_folder_arrow_down_red_2 = 2131231107;

        public static final int ic_friday_bazaar_yellow = 2131231108;

        public static final int ic_g = 2131231109;

        public static final int ic_gallery = 2131231110;

        public static final int ic_gallery_view = 2131231111;

        public static final int ic_gear_white = 2131231112;

        public static final int ic_hand_money_white_and_blue = 2131231113;

        public static final int ic_heart_gray = 2131231114;

        public static final int ic_heart_gray_2 = 2131231115;

        public static final int ic_heart_gray_3 = 2131231116;

        public static final int ic_heart_orange = 2131231117;

        public static final int ic_heart_white = 2131231118;

        public static final int ic_heart_white_2 = 2131231119;

        public static final int ic_hearts_white_and_blue = 2131231120;

        public static final int ic_hearts_white_and_orange = 2131231121;

        public static final int ic_hourglass_gray = 2131231122;

        public static final int ic_info_wallet = 2131231123;

        public static final int ic_information = 2131231124;

        public static final int ic_information_red = 2131231125;

        public static final int ic_label_green = 2131231127;

        public static final int ic_label_orange = 2131231128;

        public static final int ic_label_yellow = 2131231129;

        public static final int ic_left_arrow_gray = 2131231130;

        public static final int ic_left_arrow_gray_2 = 2131231131;

        public static final int ic_left_arrow_gray_3 = 2131231132;

        public static final int ic_left_arrow_white = 2131231133;

        public static final int ic_letter_orange = 2131231134;

        public static final int ic_letters_white_and_blue = 2131231135;

        public static final int ic_line_and_left_arrow = 2131231136;

        public static final int ic_list_view = 2131231137;

        public static final int ic_loading_gray = 2131231138;

        public static final int ic_locks_white_and_blue = 2131231139;

        public static final int ic_logo_bazar = 2131231140;

        public static final int ic_logo_bazar_background = 2131231141;

        public static final int ic_logo_bazar_splash_screen = 2131231142;

        public static final int ic_logo_friday_bazaar = 2131231143;

        public static final int ic_magnifier_gray = 2131231147;

        public static final int ic_magnifier_gray_2 = 2131231148;

        public static final int ic_magnifier_white = 2131231149;

        public static final int ic_magnifier_white_and_blue = 2131231150;

        public static final int ic_muted_face = 2131231155;

        public static final int ic_no_photo = 2131231156;

        public static final int ic_north_east_arrow_red = 2131231157;

        public static final int ic_paper_airplane_white = 2131231158;

        public static final int ic_pdf = 2131231159;

        public static final int ic_pencil_gray = 2131231160;

        public static final int ic_pencil_list_gray = 2131231161;

        public static final int ic_people_white_and_blue = 2131231162;

        public static final int ic_phone_gray = 2131231163;

        public static final int ic_phone_gray_2 = 2131231164;

        public static final int ic_phone_orange = 2131231165;

        public static final int ic_phone_white_gray = 2131231166;

        public static final int ic_pin_blue_2 = 2131231167;

        public static final int ic_pin_gray = 2131231168;

        public static final int ic_pin_green = 2131231169;

        public static final int ic_pin_orange = 2131231170;

        public static final int ic_pin_red = 2131231171;

        public static final int ic_pin_yellow = 2131231172;

        public static final int ic_plus_blue = 2131231173;

        public static final int ic_plus_blue_2 = 2131231174;

        public static final int ic_plus_gray = 2131231175;

        public static final int ic_plus_orange = 2131231176;

        public static final int ic_plus_white_2 = 2131231177;

        public static final int ic_plus_white_and_orange = 2131231178;

        public static final int ic_plus_white_with_orange_background = 2131231179;

        public static final int ic_plus_yellow = 2131231180;

        public static final int ic_premium_account_badge = 2131231181;

        public static final int ic_questionmark_gray = 2131231182;

        public static final int ic_questionmark_gray_2 = 2131231183;

        public static final int ic_reload_gray = 2131231184;

        public static final int ic_reload_gray_2 = 2131231185;

        public static final int ic_reload_gray_3 = 2131231186;

        public static final int ic_reload_gray_4 = 2131231187;

        public static final int ic_reload_white = 2131231188;

        public static final int ic_right_arrow_gray = 2131231189;

        public static final int ic_right_arrow_gray_2 = 2131231190;

        public static final int ic_right_arrow_orange = 2131231191;

        public static final int ic_right_arrow_red = 2131231192;

        public static final int ic_right_arrow_white = 2131231193;

        public static final int ic_right_arrow_white_2 = 2131231194;

        public static final int ic_right_arrow_yellow = 2131231195;

        public static final int ic_rocket_gray = 2131231196;

        public static final int ic_rocket_white = 2131231197;

        public static final int ic_rocket_white_and_blue = 2131231198;

        public static final int ic_sad_face = 2131231199;

        public static final int ic_share_gray = 2131231201;

        public static final int ic_share_gray_2 = 2131231202;

        public static final int ic_signals_white_and_blue = 2131231203;

        public static final int ic_sold = 2131231204;

        public static final int ic_south_east_arrow_green = 2131231205;

        public static final int ic_speaker = 2131231206;

        public static final int ic_star_gray = 2131231207;

        public static final int ic_stars_orange = 2131231208;

        public static final int ic_stars_white_and_blue = 2131231209;

        public static final int ic_stars_white_and_gray = 2131231210;

        public static final int ic_stars_white_and_orange = 2131231211;

        public static final int ic_tick_blue = 2131231212;

        public static final int ic_tick_gray = 2131231213;

        public static final int ic_tick_gray_2 = 2131231214;

        public static final int ic_tick_list_gray = 2131231215;

        public static final int ic_tick_orange = 2131231216;

        public static final int ic_tick_orange_2 = 2131231217;

        public static final int ic_tick_white = 2131231218;

        public static final int ic_tick_white_2 = 2131231219;

        public static final int ic_tick_white_3 = 2131231220;

        public static final int ic_tick_yellow = 2131231221;

        public static final int ic_timer = 2131231222;

        public static final int ic_truck_white = 2131231223;

        public static final int ic_truck_white_2 = 2131231224;

        public static final int ic_truck_white_and_blue = 2131231225;

        public static final int ic_turn_off_red = 2131231226;

        public static final int ic_turn_off_yellow = 2131231227;

        public static final int ic_up_arrow_gray = 2131231228;

        public static final int ic_up_arrow_gray_2 = 2131231229;

        public static final int ic_up_arrow_white_and_blue = 2131231230;

        public static final int ic_wallet_gray = 2131231231;

        public static final int ic_wallet_white = 2131231232;

        public static final int ic_wallet_white_and_blue = 2131231233;

        public static final int ic_youtube = 2131231234;

        public static final int loading = 2131231236;

        public static final int map_imitation_image = 2131231248;

        public static final int oval_shape = 2131231310;

        public static final int ripple_effect_circle_white_highlight_default = 2131231311;

        public static final int ripple_effect_oval_black_highlight_gray = 2131231312;

        public static final int ripple_effect_oval_blue_2_highlight_default = 2131231313;

        public static final int ripple_effect_oval_blue_highlight_default = 2131231314;

        public static final int ripple_effect_oval_gray_2_hightlight_default = 2131231315;

        public static final int ripple_effect_oval_gray_highlight_default = 2131231316;

        public static final int ripple_effect_oval_gray_highlight_yellow = 2131231317;

        public static final int ripple_effect_oval_orange_2_highlight_default = 2131231318;

        public static final int ripple_effect_oval_orange_highlight_default = 2131231319;

        public static final int ripple_effect_oval_transparent_highlight_gray = 2131231320;

        public static final int ripple_effect_oval_transparent_highlight_gray_2 = 2131231321;

        public static final int ripple_effect_oval_white_border_black_highlight_black = 2131231322;

        public static final int ripple_effect_oval_white_border_blue_highlight_blue = 2131231323;

        public static final int ripple_effect_oval_white_border_gray_2_highlight_default = 2131231324;

        public static final int ripple_effect_oval_white_border_gray_highlight_default = 2131231325;

        public static final int ripple_effect_oval_white_border_gray_highlight_gray = 2131231326;

        public static final int ripple_effect_oval_white_border_orange_highlight_orange = 2131231327;

        public static final int ripple_effect_oval_white_border_red_highlight_red = 2131231328;

        public static final int ripple_effect_oval_white_highlight_blue = 2131231329;

        public static final int ripple_effect_oval_white_highlight_default = 2131231330;

        public static final int ripple_effect_oval_white_highlight_red = 2131231331;

        public static final int ripple_effect_oval_white_transparent_highlight_default = 2131231332;

        public static final int ripple_effect_oval_yellow_highlight_default = 2131231333;

        public static final int ripple_effect_rectangle_white_border_gray_1dp_highlight_default = 2131231334;

        public static final int ripple_effect_rectangle_white_highlight_default = 2131231335;

        public static final int ripple_effect_rectangle_white_highlight_red = 2131231336;

        public static final int ripple_effect_squircle_gray_2_highlight_default = 2131231337;

        public static final int ripple_effect_squircle_gray_highlight_default = 2131231338;

        public static final int ripple_effect_squircle_orange_highlight_default = 2131231339;

        public static final int ripple_effect_squircle_white_highlight_blue = 2131231340;

        public static final int ripple_effect_squircle_white_highlight_default = 2131231341;

        public static final int ripple_effect_squircle_white_highlight_orange = 2131231342;

        public static final int ripple_effect_squircle_white_highlight_red = 2131231343;

        public static final int white_background_gray_border_heart_circle = 2131231347;

        private drawable() {}
    }

}
