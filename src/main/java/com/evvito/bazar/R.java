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
        public static final int fcv_deliveries_pagination = 0x7f0a023f;
        public static final int fcv_exact_location_google_maps = 0x7f0a0240;
        public static final int fcv_favourites_menu = 0x7f0a0241;
        public static final int fcv_favourites_pagination = 0x7f0a0242;
        public static final int fcv_friday_bazaar_search_pagination = 0x7f0a0243;
        public static final int fcv_google_maps_location = 0x7f0a0244;
        public static final int fcv_hidden_middle_container = 0x7f0a0245;
        public static final int fcv_hidden_top_container = 0x7f0a0246;
        public static final int fcv_main_search_bar = 0x7f0a0247;
        public static final int fcv_search_bar = 0x7f0a0248;
        public static final int fcv_search_google_maps = 0x7f0a0249;
        public static final int fcv_search_localized_top_navigation = 0x7f0a024a;
        public static final int fcv_search_search_bar = 0x7f0a024b;
        public static final int fcv_settings_menu = 0x7f0a024c;
        public static final int fcv_side_navigation = 0x7f0a024d;
        public static final int fcv_side_navigation_elevated = 0x7f0a024e;
        public static final int fcv_stores_pagination = 0x7f0a024f;
        public static final int fcv_top_navigation = 0x7f0a0250;
        public static final int fcv_user_ads_mark_and_filters = 0x7f0a0251;
        public static final int fcv_user_ads_pagination = 0x7f0a0252;
        public static final int fcv_user_ads_tabs = 0x7f0a0253;
        public static final int fcv_user_conversation_images = 0x7f0a0254;
        public static final int fcv_user_conversations_mark_and_extras = 0x7f0a0255;
        public static final int fcv_user_conversations_pagination = 0x7f0a0256;
        public static final int fcv_user_conversations_top_navigation = 0x7f0a0257;
        public static final int fcv_user_menu = 0x7f0a0258;
        public static final int fcv_user_profile_pagination = 0x7f0a0259;
        public static final int fcv_wallet_menu = 0x7f0a025a;
        public static final int fl2_ad_details_description_loading = 0x7f0a0265;
        public static final int fl2_ad_details_parameters_loading = 0x7f0a0266;
        public static final int fl2_ad_upsert_first_parameters_group = 0x7f0a0267;
        public static final int fl2_ad_upsert_second_parameters_group = 0x7f0a0268;
        public static final int fl2_ad_upsert_third_parameters_group = 0x7f0a0269;
        public static final int fl2_friday_bazaar_prices_wrapper = 0x7f0a026a;
        public static final int fl2_package_gold_option_four_price_wrapper = 0x7f0a026b;
        public static final int fl2_package_gold_option_one_price_wrapper = 0x7f0a026c;
        public static final int fl2_package_gold_option_three_price_wrapper = 0x7f0a026d;
        public static final int fl2_package_gold_option_two_price_wrapper = 0x7f0a026e;
        public static final int fl2_package_platinum_option_four_price_wrapper = 0x7f0a026f;
        public static final int fl2_package_platinum_option_one_price_wrapper = 0x7f0a0270;
        public static final int fl2_package_platinum_option_three_price_wrapper = 0x7f0a0271;
        public static final int fl2_package_platinum_option_two_price_wrapper = 0x7f0a0272;
        public static final int fl2_package_silver_option_four_price_wrapper = 0x7f0a0273;
        public static final int fl2_package_silver_option_one_price_wrapper = 0x7f0a0274;
        public static final int fl2_package_silver_option_three_price_wrapper = 0x7f0a0275;
        public static final int fl2_package_silver_option_two_price_wrapper = 0x7f0a0276;
        public static final int fl2_package_up_option_four_price_wrapper = 0x7f0a0277;
        public static final int fl2_package_up_option_one_price_wrapper = 0x7f0a0278;
        public static final int fl2_package_up_option_three_price_wrapper = 0x7f0a0279;
        public static final int fl2_package_up_option_two_price_wrapper = 0x7f0a027a;
        public static final int fl2_prices_wrapper = 0x7f0a027b;
        public static final int fl2_search_filters_first_parameters_group = 0x7f0a027c;
        public static final int fl2_search_filters_secondary_parameters_group = 0x7f0a027d;
        public static final int fl_active_message_menu_bottom_navigation = 0x7f0a027e;
        public static final int fl_ad_ad_upsert_categories_back_button = 0x7f0a027f;
        public static final int fl_ad_create = 0x7f0a0280;
        public static final int fl_ad_details = 0x7f0a0281;
        public static final int fl_ad_details_add_ad = 0x7f0a0282;
        public static final int fl_ad_details_inactive_ad_text = 0x7f0a0283;
        public static final int fl_ad_details_report_menu_bottom_header = 0x7f0a0284;
        public static final int fl_ad_details_report_menu_close = 0x7f0a0285;
        public static final int fl_ad_details_views_loading = 0x7f0a0286;
        public static final int fl_ad_details_youtube_video = 0x7f0a0287;
        public static final int fl_ad_exact_location_top_header = 0x7f0a0288;
        public static final int fl_ad_image = 0x7f0a0289;
        public static final int fl_ad_update = 0x7f0a028a;
        public static final int fl_ad_upsert_image_list_item_image = 0x7f0a028b;
        public static final int fl_clear_search_edit_text = 0x7f0a028c;
        public static final int fl_delete_favourite_user = 0x7f0a028d;
        public static final int fl_delivery_tracking_close = 0x7f0a028e;
        public static final int fl_econt_login_close = 0x7f0a028f;
        public static final int fl_econt_login_show_hide_password = 0x7f0a0290;
        public static final int fl_favourite_ad_delete = 0x7f0a0291;
        public static final int fl_favourite_search_delete = 0x7f0a0292;
        public static final int fl_filter_options_back_button = 0x7f0a0293;
        public static final int fl_forgotten_password_activity = 0x7f0a0294;
        public static final int fl_forgotten_password_link = 0x7f0a0295;
        public static final int fl_friday_bazaar_search_result_item = 0x7f0a0296;
        public static final int fl_gallery_close = 0x7f0a0297;
        public static final int fl_gallery_next_image = 0x7f0a0298;
        public static final int fl_gallery_previous_image = 0x7f0a0299;
        public static final int fl_gallery_view = 0x7f0a029a;
        public static final int fl_image_wrapper = 0x7f0a029b;
        public static final int fl_invoice_history = 0x7f0a029c;
        public static final int fl_list_view = 0x7f0a029d;
        public static final int fl_location_back_button = 0x7f0a029e;
        public static final int fl_location_clear_all = 0x7f0a029f;
        public static final int fl_login_show_hide_password = 0x7f0a02a0;
        public static final int fl_message_menu_bottom_navigation = 0x7f0a02a1;
        public static final int fl_message_menu_open_file_attachments_fragment = 0x7f0a02a2;
        public static final int fl_message_menu_top_navigation = 0x7f0a02a3;
        public static final int fl_message_menu_top_navigation_close = 0x7f0a02a4;
        public static final int fl_middle_content = 0x7f0a02a5;
        public static final int fl_my_ad_options_close_more_options = 0x7f0a02a6;
        public static final int fl_recent_searches_button = 0x7f0a02a7;
        public static final int fl_registration_activity = 0x7f0a02a8;
        public static final int fl_registration_show_hide_password = 0x7f0a02a9;
        public static final int fl_scam_warning_close = 0x7f0a02aa;
        public static final int fl_scam_warning_view_more = 0x7f0a02ab;
        public static final int fl_search = 0x7f0a02ac;
        public static final int fl_search_backwards = 0x7f0a02ad;
        public static final int fl_search_filters_back_button = 0x7f0a02ae;
        public static final int fl_search_filters_clear_all = 0x7f0a02af;
        public static final int fl_search_magnifier = 0x7f0a02b0;
        public static final int fl_sort_back_button = 0x7f0a02b1;
        public static final int fl_stores_magnifier = 0x7f0a02b2;
        public static final int fl_stub_loader = 0x7f0a02b3;
        public static final int fl_top_navigation_ad_upsert = 0x7f0a02b4;
        public static final int fl_top_navigation_category_close = 0x7f0a02b5;
        public static final int fl_top_navigation_conversations_back_button = 0x7f0a02b6;
        public static final int fl_top_navigation_conversations_search_button = 0x7f0a02b7;
        public static final int fl_top_navigation_friday_bazaar_close = 0x7f0a02b8;
        public static final int fl_top_navigation_generic = 0x7f0a02b9;
        public static final int fl_top_navigation_generic_three_magnifier = 0x7f0a02ba;
        public static final int fl_top_navigation_generic_two_back_button = 0x7f0a02bb;
        public static final int fl_top_navigation_generic_two_close = 0x7f0a02bc;
        public static final int fl_top_navigation_search_google_maps = 0x7f0a02bd;
        public static final int fl_top_navigation_user_ads = 0x7f0a02be;
        public static final int fl_top_navigation_user_ads_search_button = 0x7f0a02bf;
        public static final int fl_update_popup_decline = 0x7f0a02c0;
        public static final int fl_user_ad_title = 0x7f0a02c1;
        public static final int fl_user_ads_filters_close_fragment = 0x7f0a02c2;
        public static final int fl_user_ads_friday_bazaar_upsert_top_navigation_close = 0x7f0a02c3;
        public static final int fl_user_ads_info_name = 0x7f0a02c4;
        public static final int fl_user_ads_info_top_navigation_close = 0x7f0a02c5;
        public static final int fl_user_conversation_action_toggle_important = 0x7f0a02c6;
        public static final int fl_user_conversation_back_button = 0x7f0a02c7;
        public static final int fl_user_conversation_last_seen_wrapper = 0x7f0a02c8;
        public static final int fl_user_conversation_more_options = 0x7f0a02c9;
        public static final int fl_user_conversation_more_options_profile_close = 0x7f0a02ca;
        public static final int fl_user_conversations_delete = 0x7f0a02cb;
        public static final int fl_user_conversations_important = 0x7f0a02cc;
        public static final int fl_user_conversations_search_close_fragment = 0x7f0a02cd;
        public static final int fl_user_menu_logged_add_ad = 0x7f0a02ce;
        public static final int fl_user_profile_close = 0x7f0a02cf;
        public static final int fl_user_profile_magnifier = 0x7f0a02d0;
        public static final int hsv_friday_bazaar_search_categories = 0x7f0a02e9;
        public static final int hsv_loading_recently_viewed = 0x7f0a02ea;
        public static final int hsv_loading_user_history_home = 0x7f0a02eb;
        public static final int hsv_search_categories = 0x7f0a02ec;
        public static final int hsv_search_result_item_parameters = 0x7f0a02ed;
        public static final int hsv_store_search_categories = 0x7f0a02ee;
        public static final int hsv_user_profile_search_categories = 0x7f0a02ef;
        public static final int i_ad_details_more_from_the_user_loading = 0x7f0a02f1;
        public static final int i_ad_details_other_users_view_loading = 0x7f0a02f2;
        public static final int i_ad_details_preferred_ads_loading = 0x7f0a02f3;
        public static final int i_category_parent_with_image = 0x7f0a02f4;
        public static final int i_category_parent_without_image = 0x7f0a02f5;
        public static final int imageView = 0x7f0a02fd;
        public static final int iv_active_deliveries = 0x7f0a0306;
        public static final int iv_active_packages = 0x7f0a0307;
        public static final int iv_ad_active_images_list_item = 0x7f0a0308;
        public static final int iv_ad_details_favourite_heart = 0x7f0a0309;
        public static final int iv_ad_details_header_category_list = 0x7f0a030a;
        public static final int iv_ad_details_inactive_ad = 0x7f0a030b;
        public static final int iv_ad_details_price_status = 0x7f0a030c;
        public static final int iv_ad_details_top_navigation_share_button = 0x7f0a030d;
        public static final int iv_ad_details_user_online_status = 0x7f0a030e;
        public static final int iv_ad_exact_location_menu_close = 0x7f0a030f;
        public static final int iv_ad_image = 0x7f0a0310;
        public static final int iv_ad_image_settings_list_item = 0x7f0a0311;
        public static final int iv_ad_price = 0x7f0a0312;
        public static final int iv_ad_upsert_chosen_category_image = 0x7f0a0313;
        public static final int iv_ad_upsert_exact_location_arrow = 0x7f0a0314;
        public static final int iv_ad_upsert_image_list_item_image = 0x7f0a0315;
        public static final int iv_ad_upsert_image_settings_back_button = 0x7f0a0316;
        public static final int iv_ad_upsert_image_settings_icon_1 = 0x7f0a0317;
        public static final int iv_ad_upsert_image_settings_icon_2 = 0x7f0a0318;
        public static final int iv_ad_upsert_image_settings_icon_3 = 0x7f0a0319;
        public static final int iv_ad_upsert_success = 0x7f0a031a;
        public static final int iv_additional_ad_selected = 0x7f0a031b;
        public static final int iv_additional_ad_unselected = 0x7f0a031c;
        public static final int iv_archived_deliveries = 0x7f0a031d;
        public static final int iv_attachment_delete = 0x7f0a031e;
        public static final int iv_attachment_icon = 0x7f0a031f;
        public static final int iv_attachment_preview = 0x7f0a0320;
        public static final int iv_bazaar_checkbox = 0x7f0a0321;
        public static final int iv_buy_packages = 0x7f0a0322;
        public static final int iv_category_image = 0x7f0a0323;
        public static final int iv_category_parent_image = 0x7f0a0324;
        public static final int iv_change_language_bg = 0x7f0a0325;
        public static final int iv_change_language_en = 0x7f0a0326;
        public static final int iv_conversations_image = 0x7f0a0327;
        public static final int iv_conversations_mark_and_extras_batch_decline = 0x7f0a0328;
        public static final int iv_conversations_mark_and_extras_empty_trash = 0x7f0a0329;
        public static final int iv_conversations_mark_and_extras_important = 0x7f0a032a;
        public static final int iv_conversations_mark_and_extras_pencil = 0x7f0a032b;
        public static final int iv_conversations_mark_and_extras_trash = 0x7f0a032c;
        public static final int iv_deliveries_parcel_delete = 0x7f0a032d;
        public static final int iv_deliveries_parcel_edit = 0x7f0a032e;
        public static final int iv_deliveries_parcel_tick = 0x7f0a032f;
        public static final int iv_deliveries_parcel_view = 0x7f0a0330;
        public static final int iv_delivery_creation_step_five = 0x7f0a0331;
        public static final int iv_delivery_creation_step_four = 0x7f0a0332;
        public static final int iv_delivery_creation_step_one = 0x7f0a0333;
        public static final int iv_delivery_creation_step_three = 0x7f0a0334;
        public static final int iv_delivery_creation_step_two = 0x7f0a0335;
        public static final int iv_econt_login_show_hide_password_image = 0x7f0a0336;
        public static final int iv_existing_avatar = 0x7f0a0337;
        public static final int iv_existing_cover = 0x7f0a0338;
        public static final int iv_favourite_ad = 0x7f0a0339;
        public static final int iv_favourite_icon = 0x7f0a033a;
        public static final int iv_favourites_image = 0x7f0a033b;
        public static final int iv_first_page_ad_selected = 0x7f0a033c;
        public static final int iv_first_page_ad_unselected = 0x7f0a033d;
        public static final int iv_friday_bazaar_home_category_image = 0x7f0a033e;
        public static final int iv_friday_bazaar_home_gif = 0x7f0a033f;
        public static final int iv_friday_bazaar_search_ad_sold = 0x7f0a0340;
        public static final int iv_friday_bazaar_search_gif = 0x7f0a0341;
        public static final int iv_friday_bazaar_search_result_item = 0x7f0a0342;
        public static final int iv_friday_bazaar_upsert_ad_image = 0x7f0a0343;
        public static final int iv_friday_home_ad_image = 0x7f0a0344;
        public static final int iv_friday_home_ad_sold = 0x7f0a0345;
        public static final int iv_gallery_view = 0x7f0a0346;
        public static final int iv_gold_ad_selected = 0x7f0a0347;
        public static final int iv_gold_ad_unselected = 0x7f0a0348;
        public static final int iv_history_icon = 0x7f0a0349;
        public static final int iv_home_image = 0x7f0a034a;
        public static final int iv_invoice_history_waiting_arrow = 0x7f0a034b;
        public static final int iv_invoices_history = 0x7f0a034c;
        public static final int iv_list_view = 0x7f0a034d;
        public static final int iv_location_list_item_icon = 0x7f0a034e;
        public static final int iv_login_show_hide_password_image = 0x7f0a034f;
        public static final int iv_main_percentage_gif = 0x7f0a0350;
        public static final int iv_message_menu_open_file_attachments_fragment = 0x7f0a0351;
        public static final int iv_message_menu_send_content = 0x7f0a0352;
        public static final int iv_my_ad_options_image = 0x7f0a0353;
        public static final int iv_new_deliveries = 0x7f0a0354;
        public static final int iv_new_message_indicator = 0x7f0a0355;
        public static final int iv_pagination_next_page = 0x7f0a0356;
        public static final int iv_pagination_previous_page = 0x7f0a0357;
        public static final int iv_parcel_tracking_tick = 0x7f0a0358;
        public static final int iv_platinum_ad_selected = 0x7f0a0359;
        public static final int iv_platinum_ad_unselected = 0x7f0a035a;
        public static final int iv_promo_ad_selected = 0x7f0a035b;
        public static final int iv_promo_ad_unselected = 0x7f0a035c;
        public static final int iv_registration_show_hide_password_image = 0x7f0a035d;
        public static final int iv_search_category_item = 0x7f0a035e;
        public static final int iv_search_filters = 0x7f0a035f;
        public static final int iv_search_filters_option_icon = 0x7f0a0360;
        public static final int iv_search_floating_button_add_to_favourites = 0x7f0a0361;
        public static final int iv_search_google_maps_phone = 0x7f0a0362;
        public static final int iv_search_google_maps_search_filters = 0x7f0a0363;
        public static final int iv_search_google_maps_selected_marker_ad_favourite = 0x7f0a0364;
        public static final int iv_search_google_maps_selected_marker_ad_image = 0x7f0a0365;
        public static final int iv_search_google_maps_selected_marker_ad_info = 0x7f0a0366;
        public static final int iv_search_google_maps_selected_marker_ad_phone = 0x7f0a0367;
        public static final int iv_search_google_maps_selected_marker_ad_price = 0x7f0a0368;
        public static final int iv_search_images_gallery_list_item = 0x7f0a0369;
        public static final int iv_search_pin = 0x7f0a036a;
        public static final int iv_search_result_first_item = 0x7f0a036b;
        public static final int iv_search_sort = 0x7f0a036c;
        public static final int iv_settings_email = 0x7f0a036d;
        public static final int iv_settings_notifications = 0x7f0a036e;
        public static final int iv_settings_password = 0x7f0a036f;
        public static final int iv_settings_profile = 0x7f0a0370;
        public static final int iv_silver_ad_selected = 0x7f0a0371;
        public static final int iv_silver_ad_unselected = 0x7f0a0372;
        public static final int iv_sort_date = 0x7f0a0373;
        public static final int iv_sort_default = 0x7f0a0374;
        public static final int iv_sort_price_asc = 0x7f0a0375;
        public static final int iv_sort_price_desc = 0x7f0a0376;
        public static final int iv_stub_loader = 0x7f0a0377;
        public static final int iv_top_navigation_ad_not_existing = 0x7f0a0378;
        public static final int iv_top_navigation_category_logo = 0x7f0a0379;
        public static final int iv_top_navigation_friday_bazaar_logo = 0x7f0a037a;
        public static final int iv_top_navigation_generic_three_logo = 0x7f0a037b;
        public static final int iv_top_up_wallet = 0x7f0a037c;
        public static final int iv_up_ad_selected = 0x7f0a037d;
        public static final int iv_up_ad_unselected = 0x7f0a037e;
        public static final int iv_urgent_ad_selected = 0x7f0a037f;
        public static final int iv_urgent_ad_unselected = 0x7f0a0380;
        public static final int iv_user_ad_options = 0x7f0a0381;
        public static final int iv_user_ads_batch_decline = 0x7f0a0382;
        public static final int iv_user_ads_discount_image = 0x7f0a0383;
        public static final int iv_user_ads_filters = 0x7f0a0384;
        public static final int iv_user_ads_filters_all_ads_categories = 0x7f0a0385;
        public static final int iv_user_ads_filters_top_navigation_back_button = 0x7f0a0386;
        public static final int iv_user_ads_pencil = 0x7f0a0387;
        public static final int iv_user_conversation_action_toggle_important = 0x7f0a0388;
        public static final int iv_user_conversation_ad_title_arrow = 0x7f0a0389;
        public static final int iv_user_conversation_more_options = 0x7f0a038a;
        public static final int iv_user_conversation_more_options_profile_online_status = 0x7f0a038b;
        public static final int iv_user_conversation_online_status = 0x7f0a038c;
        public static final int iv_user_conversation_partner_avatar = 0x7f0a038d;
        public static final int iv_user_conversations_important = 0x7f0a038e;
        public static final int iv_user_conversations_online_status = 0x7f0a038f;
        public static final int iv_user_conversations_seen = 0x7f0a0390;
        public static final int iv_user_menu_logged_ads = 0x7f0a0391;
        public static final int iv_user_menu_logged_avatar = 0x7f0a0392;
        public static final int iv_user_menu_logged_conversations = 0x7f0a0393;
        public static final int iv_user_menu_logged_deliveries = 0x7f0a0394;
        public static final int iv_user_menu_logged_favourites = 0x7f0a0395;
        public static final int iv_user_menu_logged_settings = 0x7f0a0396;
        public static final int iv_user_menu_logged_wallet = 0x7f0a0397;
        public static final int iv_user_profile_down_arrow_gray = 0x7f0a0398;
        public static final int iv_user_profile_online_status = 0x7f0a0399;
        public static final int iv_user_profile_order_by = 0x7f0a039a;
        public static final int iv_user_profile_share_button = 0x7f0a039b;
        public static final int iv_users_conversations_menu_all = 0x7f0a039c;
        public static final int iv_users_conversations_menu_buy = 0x7f0a039d;
        public static final int iv_users_conversations_menu_sell = 0x7f0a039e;
        public static final int iv_users_favourites_menu_ads = 0x7f0a039f;
        public static final int iv_users_favourites_menu_searches = 0x7f0a03a0;
        public static final int iv_users_favourites_menu_users = 0x7f0a03a1;
        public static final int iv_wipe_authorized_company_person = 0x7f0a03a2;
        public static final int iv_wipe_cash_on_delivery_value = 0x7f0a03a3;
        public static final int iv_wipe_city = 0x7f0a03a4;
        public static final int iv_wipe_courier_request_time = 0x7f0a03a5;
        public static final int iv_wipe_declared_value = 0x7f0a03a6;
        public static final int iv_wipe_delivery_upsert_step_five_invoice_number = 0x7f0a03a7;
        public static final int iv_wipe_description = 0x7f0a03a8;
        public static final int iv_wipe_district = 0x7f0a03a9;
        public static final int iv_wipe_email_receiver = 0x7f0a03aa;
        public static final int iv_wipe_et_delivery_upsert_step_five_invoice_date = 0x7f0a03ab;
        public static final int iv_wipe_name = 0x7f0a03ac;
        public static final int iv_wipe_office = 0x7f0a03ad;
        public static final int iv_wipe_package_dimensions_choice = 0x7f0a03ae;
        public static final int iv_wipe_package_weight_choice = 0x7f0a03af;
        public static final int iv_wipe_packages_count_choice = 0x7f0a03b0;
        public static final int iv_wipe_phone_number = 0x7f0a03b1;
        public static final int iv_wipe_street = 0x7f0a03b2;
        public static final int iv_wipe_type_door_sub_elements_content_wrapper = 0x7f0a03b3;
        public static final int listview_background_shape = 0x7f0a03c1;
        public static final int ll_activate_premium = 0x7f0a03c2;
        public static final int ll_active_deliveries = 0x7f0a03c3;
        public static final int ll_active_packages = 0x7f0a03c4;
        public static final int ll_ad_details_additional_content_wrapper = 0x7f0a03c5;
        public static final int ll_ad_details_bottom_navigation_apply_to_job = 0x7f0a03c6;
        public static final int ll_ad_details_bottom_navigation_call = 0x7f0a03c7;
        public static final int ll_ad_details_bottom_navigation_default = 0x7f0a03c8;
        public static final int ll_ad_details_bottom_navigation_default_call_user = 0x7f0a03c9;
        public static final int ll_ad_details_bottom_navigation_default_message_user = 0x7f0a03ca;
        public static final int ll_ad_details_bottom_navigation_inactive_ad = 0x7f0a03cb;
        public static final int ll_ad_details_bottom_navigation_message = 0x7f0a03cc;
        public static final int ll_ad_details_bottom_navigation_my_ad = 0x7f0a03cd;
        public static final int ll_ad_details_bottom_navigation_my_ad_actions_promote = 0x7f0a03ce;
        public static final int ll_ad_details_bottom_navigation_my_ad_renew = 0x7f0a03cf;
        public static final int ll_ad_details_bottom_navigation_my_ad_settings = 0x7f0a03d0;
        public static final int ll_ad_details_categories_wrapper = 0x7f0a03d1;
        public static final int ll_ad_details_content_wrapper = 0x7f0a03d2;
        public static final int ll_ad_details_deleted_ad_wrapper = 0x7f0a03d3;
        public static final int ll_ad_details_friday_bazaar_content = 0x7f0a03d4;
        public static final int ll_ad_details_image_counter_and_ad_favourite_status = 0x7f0a03d5;
        public static final int ll_ad_details_is_promoted = 0x7f0a03d6;
        public static final int ll_ad_details_report_menu_attach_files_to_report = 0x7f0a03d7;
        public static final int ll_ad_details_report_menu_send_report = 0x7f0a03d8;
        public static final int ll_ad_details_second_line_content = 0x7f0a03d9;
        public static final int ll_ad_details_second_line_content_loading = 0x7f0a03da;
        public static final int ll_ad_details_show_full_description = 0x7f0a03db;
        public static final int ll_ad_details_top_navigation_back_button = 0x7f0a03dc;
        public static final int ll_ad_details_top_navigation_right_wrapper = 0x7f0a03dd;
        public static final int ll_ad_details_user_is_making_deliveries = 0x7f0a03de;
        public static final int ll_ad_details_user_is_responding_fast = 0x7f0a03df;
        public static final int ll_ad_details_user_rating = 0x7f0a03e0;
        public static final int ll_ad_exact_location_bottom_header = 0x7f0a03e1;
        public static final int ll_ad_exact_location_delete = 0x7f0a03e2;
        public static final int ll_ad_exact_location_save = 0x7f0a03e3;
        public static final int ll_ad_exact_location_transparent = 0x7f0a03e4;
        public static final int ll_ad_price = 0x7f0a03e5;
        public static final int ll_ad_upsert_categories_background = 0x7f0a03e6;
        public static final int ll_ad_upsert_chosen_category_image = 0x7f0a03e7;
        public static final int ll_ad_upsert_chosen_category_visual_wrapper = 0x7f0a03e8;
        public static final int ll_ad_upsert_error_box = 0x7f0a03e9;
        public static final int ll_ad_upsert_image_settings_background = 0x7f0a03ea;
        public static final int ll_ad_upsert_image_source_selection_background = 0x7f0a03eb;
        public static final int ll_ad_upsert_image_source_selection_camera = 0x7f0a03ec;
        public static final int ll_ad_upsert_image_source_selection_gallery = 0x7f0a03ed;
        public static final int ll_ad_upsert_images_wrapper = 0x7f0a03ee;
        public static final int ll_ad_upsert_save = 0x7f0a03ef;
        public static final int ll_ad_upsert_update = 0x7f0a03f0;
        public static final int ll_add_delivery = 0x7f0a03f1;
        public static final int ll_additional_ad_price = 0x7f0a03f2;
        public static final int ll_ads_add_ads_button = 0x7f0a03f3;
        public static final int ll_ads_empty_results_wrapper = 0x7f0a03f4;
        public static final int ll_archived_deliveries = 0x7f0a03f5;
        public static final int ll_archived_deliveries_warning_welcome_texts_wrapper = 0x7f0a03f6;
        public static final int ll_balance = 0x7f0a03f7;
        public static final int ll_black_bazaar_info = 0x7f0a03f8;
        public static final int ll_bottom_feedback_wrapper = 0x7f0a03f9;
        public static final int ll_buy_packages = 0x7f0a03fa;
        public static final int ll_buy_packages_button = 0x7f0a03fb;
        public static final int ll_buy_packages_wrapper = 0x7f0a03fc;
        public static final int ll_categories_back = 0x7f0a03fd;
        public static final int ll_category_image = 0x7f0a03fe;
        public static final int ll_category_limits_payment = 0x7f0a03ff;
        public static final int ll_category_limits_skip = 0x7f0a0400;
        public static final int ll_category_list_home = 0x7f0a0401;
        public static final int ll_category_title = 0x7f0a0402;
        public static final int ll_choose_category = 0x7f0a0403;
        public static final int ll_closed_menu = 0x7f0a0404;
        public static final int ll_contacts_attachments = 0x7f0a0405;
        public static final int ll_contacts_info_wrapper = 0x7f0a0406;
        public static final int ll_contacts_success_wrapper = 0x7f0a0407;
        public static final int ll_content_wrapper = 0x7f0a0408;
        public static final int ll_conversation_more_options_ads_button = 0x7f0a0409;
        public static final int ll_conversation_more_options_block_user = 0x7f0a040a;
        public static final int ll_conversation_more_options_rating = 0x7f0a040b;
        public static final int ll_conversations_mark_and_extras_important = 0x7f0a040c;
        public static final int ll_conversations_mark_and_extras_trash = 0x7f0a040d;
        public static final int ll_conversations_user_wrapper = 0x7f0a040e;
        public static final int ll_courier_request_time_headers = 0x7f0a040f;
        public static final int ll_deactivate_premium = 0x7f0a0410;
        public static final int ll_default_report = 0x7f0a0411;
        public static final int ll_deliveries_bottom_menu_wrapper = 0x7f0a0412;
        public static final int ll_deliveries_content = 0x7f0a0413;
        public static final int ll_deliveries_parcel_core_data = 0x7f0a0414;
        public static final int ll_deliveries_parcel_deletion_timer = 0x7f0a0415;
        public static final int ll_deliveries_timer_stopper = 0x7f0a0416;
        public static final int ll_deliveries_top_menu_wrapper = 0x7f0a0417;
        public static final int ll_delivery_address = 0x7f0a0418;
        public static final int ll_delivery_address_error_box = 0x7f0a0419;
        public static final int ll_delivery_creation_step_five_error_box = 0x7f0a041a;
        public static final int ll_delivery_creation_step_one_error_box = 0x7f0a041b;
        public static final int ll_delivery_creation_step_two_and_three_error_box = 0x7f0a041c;
        public static final int ll_delivery_message_type_door_elements_wrapper = 0x7f0a041d;
        public static final int ll_delivery_message_type_office_elements_wrapper = 0x7f0a041e;
        public static final int ll_delivery_return_instructions = 0x7f0a041f;
        public static final int ll_delivery_return_instructions_return_instruction_plain_text = 0x7f0a0420;
        public static final int ll_delivery_return_instructions_return_instructions_telephone_or_email = 0x7f0a0421;
        public static final int ll_delivery_return_instructions_return_to_address = 0x7f0a0422;
        public static final int ll_delivery_return_instructions_return_to_office = 0x7f0a0423;
        public static final int ll_delivery_return_instructions_return_to_sender = 0x7f0a0424;
        public static final int ll_delivery_tracking_transparent = 0x7f0a0425;
        public static final int ll_delivery_upsert_step_two_and_three = 0x7f0a0426;
        public static final int ll_discount_percentage_wrapper = 0x7f0a0427;
        public static final int ll_do_not_promote = 0x7f0a0428;
        public static final int ll_econt_agreement_department_number_edge_case = 0x7f0a0429;
        public static final int ll_econt_agreements = 0x7f0a042a;
        public static final int ll_econt_login = 0x7f0a042b;
        public static final int ll_error_deactivated_profile_wrapper = 0x7f0a042c;
        public static final int ll_faq_premium_wrapper = 0x7f0a042d;
        public static final int ll_favourite_ad_location_and_date = 0x7f0a042e;
        public static final int ll_favourite_ad_price = 0x7f0a042f;
        public static final int ll_favourite_ad_price_and_delete = 0x7f0a0430;
        public static final int ll_favourite_ad_promoted = 0x7f0a0431;
        public static final int ll_favourite_ads = 0x7f0a0432;
        public static final int ll_favourite_search_ads_counter_with_new_ads = 0x7f0a0433;
        public static final int ll_favourite_search_ads_counter_without_new_ads = 0x7f0a0434;
        public static final int ll_favourite_search_floating_button = 0x7f0a0435;
        public static final int ll_favourite_search_is_subscribed = 0x7f0a0436;
        public static final int ll_favourite_search_parameters_and_delete = 0x7f0a0437;
        public static final int ll_favourite_searches = 0x7f0a0438;
        public static final int ll_favourite_user_ads_counter_with_new_ads = 0x7f0a0439;
        public static final int ll_favourite_user_ads_counter_without_new_ads = 0x7f0a043a;
        public static final int ll_favourite_user_text_content = 0x7f0a043b;
        public static final int ll_favourite_users = 0x7f0a043c;
        public static final int ll_filter_options_buttons_wrapper = 0x7f0a043d;
        public static final int ll_filter_options_transparent_background = 0x7f0a043e;
        public static final int ll_finalize_step_button_six = 0x7f0a043f;
        public static final int ll_first_page_ad_price = 0x7f0a0440;
        public static final int ll_forgotten_password = 0x7f0a0441;
        public static final int ll_forgotten_password_components_wrapper = 0x7f0a0442;
        public static final int ll_friday_bazaar_countdown_wrapper = 0x7f0a0443;
        public static final int ll_friday_bazaar_home_ad_groups = 0x7f0a0444;
        public static final int ll_friday_bazaar_search_result_item_is_promoted = 0x7f0a0445;
        public static final int ll_generic_information_wrapper = 0x7f0a0446;
        public static final int ll_gold = 0x7f0a0447;
        public static final int ll_gold_ad_price = 0x7f0a0448;
        public static final int ll_google_login_button = 0x7f0a0449;
        public static final int ll_google_register_button = 0x7f0a044a;
        public static final int ll_inner_ad_details_bottom_navigation_call = 0x7f0a044b;
        public static final int ll_inner_ad_details_bottom_navigation_message = 0x7f0a044c;
        public static final int ll_intellectual_property_rights_report = 0x7f0a044d;
        public static final int ll_invoices_history = 0x7f0a044e;
        public static final int ll_limit3Zone1 = 0x7f0a044f;
        public static final int ll_limit3Zone2 = 0x7f0a0450;
        public static final int ll_limit3Zone3 = 0x7f0a0451;
        public static final int ll_loading_preferred = 0x7f0a0452;
        public static final int ll_local_bottom_feedback = 0x7f0a0453;
        public static final int ll_location_abroad = 0x7f0a0454;
        public static final int ll_location_transparent_background = 0x7f0a0455;
        public static final int ll_login_link = 0x7f0a0456;
        public static final int ll_main_floating_buttons = 0x7f0a0457;
        public static final int ll_main_friday_bazaar_countdown_wrapper = 0x7f0a0458;
        public static final int ll_message_menu_open_file_attachments_fragment = 0x7f0a0459;
        public static final int ll_message_menu_send_content = 0x7f0a045a;
        public static final int ll_message_menu_wrapper = 0x7f0a045b;
        public static final int ll_message_wrapper = 0x7f0a045c;
        public static final int ll_more_from_the_user = 0x7f0a045d;
        public static final int ll_my_ad_options_activate_ad_wrapper = 0x7f0a045e;
        public static final int ll_my_ad_options_archive_ad_inner_wrapper = 0x7f0a045f;
        public static final int ll_my_ad_options_delete_ad_wrapper = 0x7f0a0460;
        public static final int ll_my_ad_options_edit_ad_wrapper = 0x7f0a0461;
        public static final int ll_my_ad_options_promote_ad_wrapper = 0x7f0a0462;
        public static final int ll_my_ad_options_renew_ad_wrapper = 0x7f0a0463;
        public static final int ll_my_ad_options_share_ad_wrapper = 0x7f0a0464;
        public static final int ll_my_ad_options_statistics_ad_wrapper = 0x7f0a0465;
        public static final int ll_my_ad_options_toggle_premium_wrapper = 0x7f0a0466;
        public static final int ll_my_ad_options_transparent_background = 0x7f0a0467;
        public static final int ll_my_ad_options_view_ad_wrapper = 0x7f0a0468;
        public static final int ll_my_ads_info_limit_reached = 0x7f0a0469;
        public static final int ll_new_avatar = 0x7f0a046a;
        public static final int ll_new_cover = 0x7f0a046b;
        public static final int ll_new_delivery_creation = 0x7f0a046c;
        public static final int ll_next_step_button_five = 0x7f0a046d;
        public static final int ll_next_step_button_four = 0x7f0a046e;
        public static final int ll_next_step_button_one = 0x7f0a046f;
        public static final int ll_next_step_button_two_and_three = 0x7f0a0470;
        public static final int ll_opened_menu = 0x7f0a0471;
        public static final int ll_order_created_message = 0x7f0a0472;
        public static final int ll_other_users_view_header = 0x7f0a0473;
        public static final int ll_package_options_wrapper = 0x7f0a0474;
        public static final int ll_payment_button = 0x7f0a0475;
        public static final int ll_platinum = 0x7f0a0476;
        public static final int ll_platinum_ad_price = 0x7f0a0477;
        public static final int ll_platinum_gold = 0x7f0a0478;
        public static final int ll_popular_users = 0x7f0a0479;
        public static final int ll_preferred = 0x7f0a047a;
        public static final int ll_preferred_ads_header = 0x7f0a047b;
        public static final int ll_premium_account_header = 0x7f0a047c;
        public static final int ll_promo_ad_price = 0x7f0a047d;
        public static final int ll_promo_packages = 0x7f0a047e;
        public static final int ll_recently_viewed = 0x7f0a047f;
        public static final int ll_refresh_tracking_information = 0x7f0a0480;
        public static final int ll_registration_link = 0x7f0a0481;
        public static final int ll_search_content = 0x7f0a0482;
        public static final int ll_search_content_no_results_wrapper = 0x7f0a0483;
        public static final int ll_search_content_wrapper = 0x7f0a0484;
        public static final int ll_search_filters = 0x7f0a0485;
        public static final int ll_search_filters_location_choice_wrapper = 0x7f0a0486;
        public static final int ll_search_filters_location_no_choice_wrapper = 0x7f0a0487;
        public static final int ll_search_filters_transparent_background = 0x7f0a0488;
        public static final int ll_search_floating_button_add_to_favourites = 0x7f0a0489;
        public static final int ll_search_floating_button_show_filters = 0x7f0a048a;
        public static final int ll_search_floating_buttons = 0x7f0a048b;
        public static final int ll_search_google_maps_active_marker_wrapper = 0x7f0a048c;
        public static final int ll_search_google_maps_inactive_marker_wrapper = 0x7f0a048d;
        public static final int ll_search_maps_ads_in_wrapper = 0x7f0a048e;
        public static final int ll_search_maps_on_map_wrapper = 0x7f0a048f;
        public static final int ll_search_promo_ads = 0x7f0a0490;
        public static final int ll_search_result_item_is_promoted = 0x7f0a0491;
        public static final int ll_search_top_bar = 0x7f0a0492;
        public static final int ll_searches_add_ads_button = 0x7f0a0493;
        public static final int ll_searches_empty_results_wrapper = 0x7f0a0494;
        public static final int ll_settings_email = 0x7f0a0495;
        public static final int ll_settings_email_change = 0x7f0a0496;
        public static final int ll_settings_email_change_in_progress = 0x7f0a0497;
        public static final int ll_settings_notifications = 0x7f0a0498;
        public static final int ll_settings_password = 0x7f0a0499;
        public static final int ll_settings_profile = 0x7f0a049a;
        public static final int ll_silver = 0x7f0a049b;
        public static final int ll_silver_ad_price = 0x7f0a049c;
        public static final int ll_silver_gold = 0x7f0a049d;
        public static final int ll_silver_gold_platinum = 0x7f0a049e;
        public static final int ll_silver_platinum = 0x7f0a049f;
        public static final int ll_sort_transparent_background = 0x7f0a04a0;
        public static final int ll_step_five_invoice_add_new_packing_elements = 0x7f0a04a1;
        public static final int ll_step_five_invoice_add_new_packing_list = 0x7f0a04a2;
        public static final int ll_steps_headers = 0x7f0a04a3;
        public static final int ll_steps_images = 0x7f0a04a4;
        public static final int ll_store_ads_button = 0x7f0a04a5;
        public static final int ll_stores_rating_wrapper = 0x7f0a04a6;
        public static final int ll_stores_wrapper = 0x7f0a04a7;
        public static final int ll_terms_and_conditions_wrapper = 0x7f0a04a8;
        public static final int ll_toggle_auto_renew = 0x7f0a04a9;
        public static final int ll_top_batch_actions_active_batch_actions = 0x7f0a04aa;
        public static final int ll_top_batch_actions_archived_batch_activate = 0x7f0a04ab;
        public static final int ll_top_batch_actions_archived_batch_delete = 0x7f0a04ac;
        public static final int ll_top_batch_actions_batch_archive = 0x7f0a04ad;
        public static final int ll_top_batch_actions_batch_renew = 0x7f0a04ae;
        public static final int ll_top_batch_actions_conversations = 0x7f0a04af;
        public static final int ll_top_batch_actions_conversations_batch_archive = 0x7f0a04b0;
        public static final int ll_top_batch_actions_conversations_batch_important = 0x7f0a04b1;
        public static final int ll_top_batch_archived_batch_actions = 0x7f0a04b2;
        public static final int ll_top_up_button = 0x7f0a04b3;
        public static final int ll_top_up_wallet = 0x7f0a04b4;
        public static final int ll_try_premium_for_free = 0x7f0a04b5;
        public static final int ll_type_door_elements_wrapper = 0x7f0a04b6;
        public static final int ll_type_door_sub_elements_headers_wrapper = 0x7f0a04b7;
        public static final int ll_type_office_elements_wrapper = 0x7f0a04b8;
        public static final int ll_up_ad_price = 0x7f0a04b9;
        public static final int ll_ups = 0x7f0a04ba;
        public static final int ll_urgent_ad_price = 0x7f0a04bb;
        public static final int ll_user_ad_add_to_black_friday = 0x7f0a04bc;
        public static final int ll_user_ad_archive_ad_outer_wrapper = 0x7f0a04bd;
        public static final int ll_user_ad_list_item_wrapper = 0x7f0a04be;
        public static final int ll_user_ad_open_ad = 0x7f0a04bf;
        public static final int ll_user_ad_phone_reveals_wrapper = 0x7f0a04c0;
        public static final int ll_user_ad_promote_outer_button = 0x7f0a04c1;
        public static final int ll_user_ad_renew_outer_button = 0x7f0a04c2;
        public static final int ll_user_ads_activate_outer_button = 0x7f0a04c3;
        public static final int ll_user_ads_activate_premium = 0x7f0a04c4;
        public static final int ll_user_ads_add_button = 0x7f0a04c5;
        public static final int ll_user_ads_archived_delete_ad_outer_wrapper = 0x7f0a04c6;
        public static final int ll_user_ads_categories_fragment = 0x7f0a04c7;
        public static final int ll_user_ads_deletion_timer = 0x7f0a04c8;
        public static final int ll_user_ads_discount_bottom_wrapper = 0x7f0a04c9;
        public static final int ll_user_ads_discount_top_wrapper = 0x7f0a04ca;
        public static final int ll_user_ads_edit_outer_button = 0x7f0a04cb;
        public static final int ll_user_ads_empty_results_wrapper = 0x7f0a04cc;
        public static final int ll_user_ads_filters = 0x7f0a04cd;
        public static final int ll_user_ads_filters_all_ads_categories = 0x7f0a04ce;
        public static final int ll_user_ads_filters_further = 0x7f0a04cf;
        public static final int ll_user_ads_filters_transparent_background = 0x7f0a04d0;
        public static final int ll_user_ads_floating_buttons = 0x7f0a04d1;
        public static final int ll_user_ads_friday_bazaar_upsert_step_one = 0x7f0a04d2;
        public static final int ll_user_ads_friday_bazaar_upsert_step_two = 0x7f0a04d3;
        public static final int ll_user_ads_friday_bazaar_upsert_transparent = 0x7f0a04d4;
        public static final int ll_user_ads_info_available_packages = 0x7f0a04d5;
        public static final int ll_user_ads_info_rating = 0x7f0a04d6;
        public static final int ll_user_ads_info_transparent = 0x7f0a04d7;
        public static final int ll_user_ads_info_wrapper = 0x7f0a04d8;
        public static final int ll_user_ads_limits_info = 0x7f0a04d9;
        public static final int ll_user_ads_limits_warning = 0x7f0a04da;
        public static final int ll_user_ads_not_premium_wrapper = 0x7f0a04db;
        public static final int ll_user_ads_refused_ad_delete_outer_wrapper = 0x7f0a04dc;
        public static final int ll_user_ads_tabs_active = 0x7f0a04dd;
        public static final int ll_user_ads_tabs_archived = 0x7f0a04de;
        public static final int ll_user_ads_tabs_expiring = 0x7f0a04df;
        public static final int ll_user_ads_tabs_refused = 0x7f0a04e0;
        public static final int ll_user_ads_tabs_waiting = 0x7f0a04e1;
        public static final int ll_user_ads_tabs_waiting_payment = 0x7f0a04e2;
        public static final int ll_user_ads_timer_stopper = 0x7f0a04e3;
        public static final int ll_user_conversation_action_toggle_important = 0x7f0a04e4;
        public static final int ll_user_conversation_actions_content = 0x7f0a04e5;
        public static final int ll_user_conversation_ad_wrapper = 0x7f0a04e6;
        public static final int ll_user_conversation_admin_question = 0x7f0a04e7;
        public static final int ll_user_conversation_admin_question_content = 0x7f0a04e8;
        public static final int ll_user_conversation_call = 0x7f0a04e9;
        public static final int ll_user_conversation_message_user = 0x7f0a04ea;
        public static final int ll_user_conversation_messages_wrapper = 0x7f0a04eb;
        public static final int ll_user_conversation_more_options_activate_conversation = 0x7f0a04ec;
        public static final int ll_user_conversation_more_options_archive_conversation = 0x7f0a04ed;
        public static final int ll_user_conversation_more_options_delete_conversation = 0x7f0a04ee;
        public static final int ll_user_conversation_more_options_is_making_deliveries = 0x7f0a04ef;
        public static final int ll_user_conversation_more_options_is_responding_fast = 0x7f0a04f0;
        public static final int ll_user_conversation_more_options_toggle_important = 0x7f0a04f1;
        public static final int ll_user_conversation_more_options_transparent = 0x7f0a04f2;
        public static final int ll_user_conversations_ad_title = 0x7f0a04f3;
        public static final int ll_user_conversations_all = 0x7f0a04f4;
        public static final int ll_user_conversations_buy = 0x7f0a04f5;
        public static final int ll_user_conversations_make_important = 0x7f0a04f6;
        public static final int ll_user_conversations_sell = 0x7f0a04f7;
        public static final int ll_user_conversations_transparent_background = 0x7f0a04f8;
        public static final int ll_user_favourite_ads_button = 0x7f0a04f9;
        public static final int ll_user_header_content = 0x7f0a04fa;
        public static final int ll_user_history_home = 0x7f0a04fb;
        public static final int ll_user_history_home_button = 0x7f0a04fc;
        public static final int ll_user_menu_contacts = 0x7f0a04fd;
        public static final int ll_user_menu_help = 0x7f0a04fe;
        public static final int ll_user_menu_logged_activate_premium_button = 0x7f0a04ff;
        public static final int ll_user_menu_logged_ads_wrapper = 0x7f0a0500;
        public static final int ll_user_menu_logged_balance_wrapper = 0x7f0a0501;
        public static final int ll_user_menu_logged_conversations_wrapper = 0x7f0a0502;
        public static final int ll_user_menu_logged_deliveries_wrapper = 0x7f0a0503;
        public static final int ll_user_menu_logged_favourites_wrapper = 0x7f0a0504;
        public static final int ll_user_menu_logged_greeting_user = 0x7f0a0505;
        public static final int ll_user_menu_logged_premium_account_wrapper = 0x7f0a0506;
        public static final int ll_user_menu_logged_premium_duration = 0x7f0a0507;
        public static final int ll_user_menu_logged_premium_title_1 = 0x7f0a0508;
        public static final int ll_user_menu_logged_premium_title_2 = 0x7f0a0509;
        public static final int ll_user_menu_logged_premium_title_3 = 0x7f0a050a;
        public static final int ll_user_menu_logged_profile_settings = 0x7f0a050b;
        public static final int ll_user_menu_logged_try_premium_for_free_button = 0x7f0a050c;
        public static final int ll_user_menu_logged_wallet = 0x7f0a050d;
        public static final int ll_user_menu_logged_wrapper = 0x7f0a050e;
        public static final int ll_user_menu_logout = 0x7f0a050f;
        public static final int ll_user_menu_non_logged_registration_header_wrapper = 0x7f0a0510;
        public static final int ll_user_menu_non_logged_wrapper = 0x7f0a0511;
        public static final int ll_user_menu_privacy_policy = 0x7f0a0512;
        public static final int ll_user_menu_terms_and_conditions = 0x7f0a0513;
        public static final int ll_user_profile_ad_is_promoted = 0x7f0a0514;
        public static final int ll_user_profile_ad_location_and_date = 0x7f0a0515;
        public static final int ll_user_profile_ad_prices = 0x7f0a0516;
        public static final int ll_user_profile_ad_prices_wrapper = 0x7f0a0517;
        public static final int ll_user_profile_add_to_favourites = 0x7f0a0518;
        public static final int ll_user_profile_favourites_update = 0x7f0a0519;
        public static final int ll_user_profile_text_content = 0x7f0a051a;
        public static final int ll_user_profile_top_header_right_wrapper = 0x7f0a051b;
        public static final int ll_user_profile_top_navigation_back_button = 0x7f0a051c;
        public static final int ll_user_profile_transparent = 0x7f0a051d;
        public static final int ll_user_profile_user_is_making_deliveries = 0x7f0a051e;
        public static final int ll_user_profile_user_is_responding_fast = 0x7f0a051f;
        public static final int ll_user_profile_user_more = 0x7f0a0520;
        public static final int ll_user_profile_user_rating = 0x7f0a0521;
        public static final int ll_user_refused_ad_edit_outer_button = 0x7f0a0522;
        public static final int ll_user_refused_ad_reason_outer_wrapper = 0x7f0a0523;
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

    public static final class string {
        public static final int profile_settings_email_text_view = 0x7f1203f6;
        public static final int profile_settings_image_text_view = 0x7f1203f7;
        public static final int profile_settings_is_online_status_public_checkbox_text = 0x7f1203f8;
        public static final int profile_settings_is_rating_public_description = 0x7f1203f9;
        public static final int profile_settings_location_choose_text_view = 0x7f1203fa;
        public static final int profile_settings_my_profile_text_view = 0x7f1203fb;
        public static final int profile_settings_name_hint = 0x7f1203fc;
        public static final int profile_settings_name_text_view = 0x7f1203fd;
        public static final int profile_settings_options_text_view = 0x7f1203fe;
        public static final int profile_settings_phone_numbers_text_view = 0x7f1203ff;
        public static final int profile_settings_popup_deactivate_account_approval = 0x7f120400;
        public static final int profile_settings_popup_deactivate_account_description = 0x7f120401;
        public static final int profile_settings_popup_deactivate_account_header = 0x7f120402;
        public static final int profile_settings_popup_delete_account_description_part_1 = 0x7f120403;
        public static final int profile_settings_popup_delete_account_description_part_2 = 0x7f120404;
        public static final int profile_settings_popup_delete_account_header = 0x7f120405;
        public static final int profile_settings_premium_account_description = 0x7f120406;
        public static final int profile_settings_premium_account_header_text_view = 0x7f120407;
        public static final int profile_settings_slogan_text_view = 0x7f120408;
        public static final int profile_settings_type_switch_text = 0x7f120409;
        public static final int profile_settings_user_cover_success_text = 0x7f12040a;
        public static final int profile_settings_user_photo_success_text = 0x7f12040b;
        public static final int profile_settings_user_settings_saved_text = 0x7f12040c;
        public static final int profile_settings_website_hint = 0x7f12040d;
        public static final int profile_settings_website_text_view = 0x7f12040e;
        public static final int project_id = 0x7f12040f;
        public static final int promote_text = 0x7f120410;
        public static final int promoted_text = 0x7f120411;
        public static final int promotion_error_text = 0x7f120412;
        public static final int promotion_error_text_only_renew_allowed = 0x7f120413;
        public static final int rating_text = 0x7f120414;
        public static final int reactivate_profile_error = 0x7f120415;
        public static final int reactivate_profile_success = 0x7f120416;
        public static final int reconfirm_email_change_email = 0x7f120417;
        public static final int reconfirm_email_confirm_old_email = 0x7f120418;
        public static final int reconfirm_email_confirmation_error = 0x7f120419;
        public static final int reconfirm_email_confirmation_success = 0x7f12041a;
        public static final int reconfirm_email_confirmation_technical_error = 0x7f12041b;
        public static final int reconfirm_email_date_line = 0x7f12041c;
        public static final int reconfirm_email_inform_me_later = 0x7f12041d;
        public static final int reconfirm_email_text_line_1 = 0x7f12041e;
        public static final int reconfirm_email_text_line_2 = 0x7f12041f;
        public static final int registration_accept_terms = 0x7f120420;
        public static final int registration_accept_terms_text = 0x7f120421;
        public static final int registration_already_registered_text = 0x7f120422;
        public static final int registration_header = 0x7f120423;
        public static final int registration_info_text_prefix = 0x7f120424;
        public static final int registration_info_text_suffix = 0x7f120425;
        public static final int registration_success_prefix = 0x7f120426;
        public static final int registration_success_suffix = 0x7f120427;
        public static final int registration_text = 0x7f120428;
        public static final int responses_fast_text = 0x7f120429;
        public static final int right_parenthesis = 0x7f12042a;
        public static final int sales_feedback_header = 0x7f120432;
        public static final int sales_feedback_text = 0x7f120433;
        public static final int sales_header = 0x7f120434;
        public static final int sales_title = 0x7f120435;
        public static final int save = 0x7f120436;
        public static final int search_bar_favourites_text = 0x7f120437;
        public static final int search_bar_hint = 0x7f120438;
        public static final int search_bar_recent_text = 0x7f120439;
        public static final int search_bar_search_in_current_category_option = 0x7f12043a;
        public static final int search_bar_search_in_header = 0x7f12043b;
        public static final int search_bar_search_in_the_whole_website_option = 0x7f12043c;
        public static final int search_counter_part_1 = 0x7f12043d;
        public static final int search_counter_part_2 = 0x7f12043e;
        public static final int search_filters = 0x7f12043f;
        public static final int search_filters_ad_type = 0x7f120440;
        public static final int search_filters_all = 0x7f120441;
        public static final int search_filters_chosen_location_suffix = 0x7f120442;
        public static final int search_filters_clear = 0x7f120443;
        public static final int search_filters_from = 0x7f120444;
        public static final int search_filters_from_label_value = 0x7f120445;
        public static final int search_filters_specifications = 0x7f120446;
        public static final int search_filters_to = 0x7f120447;
        public static final int search_filters_visualization = 0x7f120448;
        public static final int search_map_ads_in = 0x7f120449;
        public static final int search_map_from_them = 0x7f12044a;
        public static final int search_map_list_text = 0x7f12044b;
        public static final int search_map_no_ads_on_map = 0x7f12044c;
        public static final int search_map_on_map = 0x7f12044d;
        public static final int search_map_text = 0x7f12044e;
        public static final int search_no_results = 0x7f120450;
        public static final int search_premium_account_error_paragraph_1 = 0x7f120451;
        public static final int search_premium_account_error_paragraph_2 = 0x7f120452;
        public static final int search_save = 0x7f120453;
        public static final int search_saved = 0x7f120454;
        public static final int search_show_all_ads = 0x7f120455;
        public static final int search_text = 0x7f120456;
        public static final int seconds_text = 0x7f12045a;
        public static final int send_text = 0x7f12045b;
        public static final int settings_header = 0x7f12045c;
        public static final int settings_menu_email_text = 0x7f12045d;
        public static final int settings_menu_header_email = 0x7f12045e;
        public static final int settings_menu_header_notifications = 0x7f12045f;
        public static final int settings_menu_header_password = 0x7f120460;
        public static final int settings_menu_notifications_text = 0x7f120461;
        public static final int settings_menu_password_text = 0x7f120462;
        public static final int settings_menu_profile_text = 0x7f120463;
        public static final int sort_by = 0x7f120466;
        public static final int sort_by_cheapest = 0x7f120467;
        public static final int sort_by_date = 0x7f120468;
        public static final int sort_by_default = 0x7f120469;
        public static final int sort_by_most_expensive = 0x7f12046a;
        public static final int space = 0x7f12046b;
        public static final int statistics_chart_header = 0x7f12046c;
        public static final int statistics_chart_info_text = 0x7f12046d;
        public static final int statistics_chart_next_text = 0x7f12046e;
        public static final int statistics_chart_normal_text = 0x7f12046f;
        public static final int statistics_chart_phone_header = 0x7f120470;
        public static final int statistics_chart_phone_text = 0x7f120471;
        public static final int statistics_chart_previous_text = 0x7f120472;
        public static final int statistics_chart_promo_text = 0x7f120473;
        public static final int statistics_chart_unsupported_device = 0x7f120474;
        public static final int statistics_chart_ups_plural = 0x7f120475;
        public static final int statistics_chart_ups_singular = 0x7f120476;
        public static final int statistics_chart_ups_text = 0x7f120477;
        public static final int statistics_chart_values_text = 0x7f120478;
        public static final int statistics_chart_views_header = 0x7f120479;
        public static final int statistics_chart_views_text = 0x7f12047a;
        public static final int statistics_chart_watched_text = 0x7f12047b;
        public static final int store_ads_text = 0x7f12047d;
        public static final int store_created_at = 0x7f12047e;
        public static final int store_rating_text = 0x7f12047f;
        public static final int stores_all_ads = 0x7f120480;
        public static final int stores_description_part_1 = 0x7f120481;
        public static final int stores_description_part_2 = 0x7f120482;
        public static final int stores_description_part_3 = 0x7f120483;
        public static final int stores_search_by_category = 0x7f120484;
        public static final int stores_search_stores = 0x7f120485;
        public static final int stores_started_following = 0x7f120486;
        public static final int stores_stopped_following = 0x7f120487;
        public static final int stub_loader_error = 0x7f120488;
        public static final int theme_app = 0x7f120489;
        public static final int theme_app_started = 0x7f12048a;
        public static final int theme_app_starting = 0x7f12048b;
        public static final int timer_decline_text = 0x7f12048c;
        public static final int top_batch_actions_activate = 0x7f12048d;
        public static final int top_batch_actions_archive = 0x7f12048e;
        public static final int top_batch_actions_renew = 0x7f12048f;
        public static final int top_navigation_friday_bazaar_header_back_to_defaults = 0x7f120490;
        public static final int top_navigation_user_conversation_last_oline_text = 0x7f120491;
        public static final int transfer_via_atm_header = 0x7f120492;
        public static final int transfer_via_atm_information_prefix = 0x7f120493;
        public static final int transfer_via_atm_information_suffix = 0x7f120494;
        public static final int transfer_via_atm_step_one_deadline = 0x7f120495;
        public static final int transfer_via_atm_step_one_description = 0x7f120496;
        public static final int transfer_via_atm_step_one_header = 0x7f120497;
        public static final int transfer_via_atm_step_three_description = 0x7f120498;
        public static final int transfer_via_atm_step_three_external_manual = 0x7f120499;
        public static final int transfer_via_atm_step_three_header = 0x7f12049a;
        public static final int transfer_via_atm_step_three_merchant_code_header = 0x7f12049b;
        public static final int transfer_via_atm_step_three_payment_code_header = 0x7f12049c;
        public static final int transfer_via_atm_step_three_small_description = 0x7f12049d;
        public static final int transfer_via_atm_step_two_description_line_1 = 0x7f12049e;
        public static final int transfer_via_atm_step_two_description_line_2 = 0x7f12049f;
        public static final int transfer_via_atm_step_two_header = 0x7f1204a0;
        public static final int transfer_via_bank_header = 0x7f1204a1;
        public static final int transfer_via_bank_step_one_bank_bic_header = 0x7f1204a2;
        public static final int transfer_via_bank_step_one_bank_deadline_header = 0x7f1204a3;
        public static final int transfer_via_bank_step_one_bank_holder_header = 0x7f1204a4;
        public static final int transfer_via_bank_step_one_bank_iban_header = 0x7f1204a5;
        public static final int transfer_via_bank_step_one_bank_name_header = 0x7f1204a6;
        public static final int transfer_via_bank_step_one_bank_reason_for_payment_header = 0x7f1204a7;
        public static final int transfer_via_bank_step_one_header = 0x7f1204a8;
        public static final int transfer_via_bank_step_one_important_description = 0x7f1204a9;
        public static final int transfer_via_bank_step_one_important_header = 0x7f1204aa;
        public static final int transfer_via_easy_pay_header = 0x7f1204ab;
        public static final int transfer_via_easy_pay_step_one_deadline = 0x7f1204ac;
        public static final int transfer_via_easy_pay_step_one_description = 0x7f1204ad;
        public static final int transfer_via_easy_pay_step_one_header = 0x7f1204ae;
        public static final int transfer_via_easy_pay_step_three_description_line_1 = 0x7f1204af;
        public static final int transfer_via_easy_pay_step_three_description_line_2 = 0x7f1204b0;
        public static final int transfer_via_easy_pay_step_three_description_line_3 = 0x7f1204b1;
        public static final int transfer_via_easy_pay_step_three_header = 0x7f1204b2;
        public static final int transfer_via_easy_pay_step_two_description = 0x7f1204b3;
        public static final int transfer_via_easy_pay_step_two_external_source = 0x7f1204b4;
        public static final int transfer_via_easy_pay_step_two_header = 0x7f1204b5;
        public static final int transfer_via_easy_pay_step_two_important_description = 0x7f1204b6;
        public static final int transfer_via_easy_pay_step_two_important_header = 0x7f1204b7;
        public static final int transfer_via_easy_pay_telephone_prefix = 0x7f1204b8;
        public static final int try_premium_for_free_text = 0x7f1204b9;
        public static final int twelve_categories_text = 0x7f1204ba;
        public static final int urgent_text = 0x7f1204bb;
        public static final int user_ads_limits_limit_reached = 0x7f1204bc;
        public static final int user_ads_limits_use_single_from_packages = 0x7f1204bd;
        public static final int user_ads_limits_warning = 0x7f1204be;
        public static final int user_menu_logged_active_premium_account_text = 0x7f1204bf;
        public static final int user_menu_logged_active_until = 0x7f1204c0;
        public static final int user_menu_logged_add_ad_text = 0x7f1204c1;
        public static final int user_menu_logged_balance_text = 0x7f1204c2;
        public static final int user_menu_logged_contacts_text = 0x7f1204c3;
        public static final int user_menu_logged_deliveries_header_text = 0x7f1204c4;
        public static final int user_menu_logged_favourites_header_text = 0x7f1204c5;
        public static final int user_menu_logged_hello = 0x7f1204c6;
        public static final int user_menu_logged_hello_user = 0x7f1204c7;
        public static final int user_menu_logged_help_text = 0x7f1204c8;
        public static final int user_menu_logged_logout_text = 0x7f1204c9;
        public static final int user_menu_logged_messages_header_text = 0x7f1204ca;
        public static final int user_menu_logged_my_ads_header_text = 0x7f1204cb;
        public static final int user_menu_logged_my_profile_header_text = 0x7f1204cc;
        public static final int user_menu_logged_others_header_text = 0x7f1204cd;
        public static final int user_menu_logged_premium_account_text = 0x7f1204ce;
        public static final int user_menu_logged_premium_account_text_1 = 0x7f1204cf;
        public static final int user_menu_logged_premium_account_text_2 = 0x7f1204d0;
        public static final int user_menu_logged_premium_account_text_3 = 0x7f1204d1;
        public static final int user_menu_logged_privacy_policy_text = 0x7f1204d2;
        public static final int user_menu_logged_settings_header_text = 0x7f1204d3;
        public static final int user_menu_logged_terms_and_conditions_text = 0x7f1204d4;
        public static final int user_menu_logged_wallet_header_text = 0x7f1204d5;
        public static final int user_menu_logged_year = 0x7f1204d6;
        public static final int user_menu_non_logged_hello_text = 0x7f1204d7;
        public static final int user_menu_non_logged_login_instructions_text = 0x7f1204d8;
        public static final int user_menu_non_logged_new_registration = 0x7f1204d9;
        public static final int user_menu_non_logged_question = 0x7f1204da;
        public static final int user_menu_non_logged_registration_instructions_text = 0x7f1204db;
        public static final int user_menu_non_logged_registration_text = 0x7f1204dc;
        public static final int user_profile_ad_added_to_favourites = 0x7f1204dd;
        public static final int user_profile_ad_removed_from_favourites = 0x7f1204de;
        public static final int user_profile_ads_count_prefix = 0x7f1204df;
        public static final int user_profile_ads_count_suffix = 0x7f1204e0;
        public static final int user_profile_all_categories_button = 0x7f1204e1;
        public static final int user_profile_created_at = 0x7f1204e2;
        public static final int user_profile_last_active = 0x7f1204e3;
        public static final int user_profile_more = 0x7f1204e4;
        public static final int user_profile_more_information_about_me = 0x7f1204e5;
        public static final int user_profile_more_information_follow = 0x7f1204e6;
        public static final int user_profile_more_information_following = 0x7f1204e7;
        public static final int user_profile_no_ads = 0x7f1204e8;
        public static final int user_profile_phones = 0x7f1204e9;
        public static final int user_profile_premium_text = 0x7f1204ea;
        public static final int user_profile_responses_fast_text = 0x7f1204eb;
        public static final int user_profile_share = 0x7f1204ec;
        public static final int user_profile_share_prefix = 0x7f1204ed;
        public static final int user_profile_user = 0x7f1204ee;
        public static final int user_profile_user_added_to_favourites = 0x7f1204ef;
        public static final int user_profile_user_removed_from_favourites = 0x7f1204f0;
        public static final int vertical_bar = 0x7f1204f1;
        public static final int view_all_text = 0x7f1204f2;
        public static final int wallet_buy_packages_countdown = 0x7f1204f3;
        public static final int wallet_buy_packages_discount = 0x7f1204f4;
        public static final int wallet_buy_packages_gold_header = 0x7f1204f5;
        public static final int wallet_buy_packages_platinum_header = 0x7f1204f6;
        public static final int wallet_buy_packages_promo_options_gold_10 = 0x7f1204f7;
        public static final int wallet_buy_packages_promo_options_gold_100 = 0x7f1204f8;
        public static final int wallet_buy_packages_promo_options_gold_20 = 0x7f1204f9;
        public static final int wallet_buy_packages_promo_options_gold_50 = 0x7f1204fa;
        public static final int wallet_buy_packages_promo_options_paragraph_1_prefix = 0x7f1204fb;
        public static final int wallet_buy_packages_promo_options_paragraph_1_suffix = 0x7f1204fc;
        public static final int wallet_buy_packages_promo_options_platinum_10 = 0x7f1204fd;
        public static final int wallet_buy_packages_promo_options_platinum_100 = 0x7f1204fe;
        public static final int wallet_buy_packages_promo_options_platinum_20 = 0x7f1204ff;
        public static final int wallet_buy_packages_promo_options_platinum_50 = 0x7f120500;
        public static final int wallet_buy_packages_promo_options_silver_10 = 0x7f120501;
        public static final int wallet_buy_packages_promo_options_silver_100 = 0x7f120502;
        public static final int wallet_buy_packages_promo_options_silver_20 = 0x7f120503;
        public static final int wallet_buy_packages_promo_options_silver_50 = 0x7f120504;
        public static final int wallet_buy_packages_promo_options_up_10 = 0x7f120505;
        public static final int wallet_buy_packages_promo_options_up_100 = 0x7f120506;
        public static final int wallet_buy_packages_promo_options_up_20 = 0x7f120507;
        public static final int wallet_buy_packages_promo_options_up_50 = 0x7f120508;
        public static final int wallet_buy_packages_silver_header = 0x7f120509;
        public static final int wallet_buy_packages_up_header = 0x7f12050a;
        public static final int wallet_expired_services = 0x7f12050b;
        public static final int wallet_header = 0x7f12050c;
        public static final int wallet_invoice_history_data_label_gift = 0x7f12050d;
        public static final int wallet_invoice_history_data_label_prefix_topped_up = 0x7f12050e;
        public static final int wallet_invoice_history_data_label_unsuccessful = 0x7f12050f;
        public static final int wallet_invoice_history_payments = 0x7f120510;
        public static final int wallet_invoice_history_see_more = 0x7f120511;
        public static final int wallet_invoice_history_text = 0x7f120512;
        public static final int wallet_invoice_history_waiting_label_prefix = 0x7f120513;
        public static final int wallet_invoice_history_waiting_payments = 0x7f120514;
        public static final int wallet_invoice_history_waiting_question_text = 0x7f120515;
        public static final int wallet_limits_buy_limits_packages_header = 0x7f120516;
        public static final int wallet_limits_buy_packages_real_estate_zone_1_header = 0x7f120517;
        public static final int wallet_limits_buy_packages_real_estate_zone_2_header = 0x7f120518;
        public static final int wallet_limits_buy_packages_real_estate_zone_3_header = 0x7f120519;
        public static final int wallet_limits_buy_packages_real_estate_zone_4_header = 0x7f12051a;
        public static final int wallet_limits_buy_packages_zone_1_10 = 0x7f12051b;
        public static final int wallet_limits_buy_packages_zone_1_100 = 0x7f12051c;
        public static final int wallet_limits_buy_packages_zone_1_30 = 0x7f12051d;
        public static final int wallet_limits_buy_packages_zone_1_50 = 0x7f12051e;
        public static final int wallet_limits_buy_packages_zone_1_title = 0x7f12051f;
        public static final int wallet_limits_buy_packages_zone_2_10 = 0x7f120520;
        public static final int wallet_limits_buy_packages_zone_2_100 = 0x7f120521;
        public static final int wallet_limits_buy_packages_zone_2_30 = 0x7f120522;
        public static final int wallet_limits_buy_packages_zone_2_50 = 0x7f120523;
        public static final int wallet_limits_buy_packages_zone_2_title = 0x7f120524;
        public static final int wallet_limits_buy_packages_zone_3_10 = 0x7f120525;
        public static final int wallet_limits_buy_packages_zone_3_100 = 0x7f120526;
        public static final int wallet_limits_buy_packages_zone_3_30 = 0x7f120527;
        public static final int wallet_limits_buy_packages_zone_3_50 = 0x7f120528;
        public static final int wallet_limits_buy_packages_zone_3_title = 0x7f120529;
        public static final int wallet_limits_buy_packages_zone_4_title = 0x7f12052a;
        public static final int wallet_menu_active_packages = 0x7f12052b;
        public static final int wallet_menu_buy_packages = 0x7f12052c;
        public static final int wallet_menu_invoice_history = 0x7f12052d;
        public static final int wallet_menu_payments_and_invoices = 0x7f12052e;
        public static final int wallet_menu_promo_packages = 0x7f12052f;
        public static final int wallet_menu_top_up = 0x7f120530;
        public static final int wallet_packages_active = 0x7f120531;
        public static final int wallet_packages_archive_expired = 0x7f120532;
        public static final int wallet_packages_created_at = 0x7f120533;
        public static final int wallet_packages_expires_at = 0x7f120534;
        public static final int wallet_packages_first_page_text = 0x7f120535;
        public static final int wallet_packages_up_text = 0x7f120536;
        public static final int wallet_packages_view_active_services = 0x7f120537;
        public static final int wallet_packages_view_expired_services = 0x7f120538;
        public static final int wallet_popup_window_buy_via_wallet_confirmation_checkup_header = 0x7f120539;
        public static final int wallet_requested_services = 0x7f12053a;
        public static final int wallet_top_up_amount_hint = 0x7f12053b;
        public static final int wallet_top_up_amount_label = 0x7f12053c;
        public static final int wallet_top_up_error_error = 0x7f12053d;
        public static final int wallet_top_up_header = 0x7f12053e;
        public static final int wallet_top_up_pay_text = 0x7f12053f;
        public static final int wallet_top_up_quick_choice = 0x7f120540;
        public static final int wallet_transfer_via_any_payment_information_error = 0x7f120541;
        public static final int wallet_transfer_via_any_price_prefix = 0x7f120542;
        public static final int yes = 0x7f120544;

        private string() {
        }
    }

    public static final class style {
        public static final int FixedTextSize13DP = 0x7f130129;
        public static final int FixedTextSize14DP = 0x7f13012a;
        public static final int FixedTextSize15DP = 0x7f13012b;
        public static final int FixedTextSize16DP = 0x7f13012c;
        public static final int FixedTextSize18DP = 0x7f13012d;
        public static final int FixedTextSize20DP = 0x7f13012e;
        public static final int FixedTextSize22DP = 0x7f13012f;
        public static final int ImageView_Corner = 0x7f130130;
        public static final int ImageView_Corner_Circle = 0x7f130131;
        public static final int ImageView_Corner_Half_Rounded = 0x7f130132;
        public static final int Theme_App = 0x7f130221;
        public static final int Theme_App_Started = 0x7f130222;
        public static final int Theme_App_Starting = 0x7f130223;

        private style() {
        }
    }

    public static final class styleable {
        public static final int BazaarBlurredTextView_android_textSize = 0x00000000;
        public static final int BazaarCheckboxView_disallowListener = 0x00000000;
        public static final int BazaarCheckboxView_initialStatus = 0x00000001;
        public static final int BazaarCheckboxView_titleText = 0x00000002;
        public static final int BazaarFavouriteButtonView_initialLikeStatus = 0x00000000;
        public static final int BazaarSwitchCompatCheckboxView_switchCompatInitialStatus = 0x00000000;
        public static final int BazaarSwitchCompatCheckboxView_switchCompatTitleText = 0x00000001;
        public static final int[] BazaarBlurredTextView = {android.R.attr.textSize};
        public static final int[] BazaarCheckboxView = {0x7f04018b, 0x7f040256, 0x7f0404c6};
        public static final int[] BazaarFavouriteButtonView = {0x7f040255};
        public static final int[] BazaarSwitchCompatCheckboxView = {0x7f040438, 0x7f040439};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int file_provider_paths = 0x7f150000;

        private xml() {
        }
    }
}
