package com.tordetia.plugins.customwebview;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int left_in=2130771997;
        public static int left_out=2130771998;
        public static int right_in=2130772014;
        public static int right_out=2130772015;
    }

    public static final class color {
        private color() {}

        public static int accent=2131034137;
        public static int colorAccent=2131034164;
        public static int colorLightGray=2131034165;
        public static int colorPrimary=2131034166;
        public static int colorPrimaryDark=2131034167;
        public static int colorWhite=2131034168;
        public static int menu_text_selector=2131034818;
        public static int textColor=2131034897;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin=2131099729;
        public static int activity_vertical_margin=2131099730;
        public static int design_navigation_icon_padding=2131099786;
        public static int design_navigation_icon_size=2131099787;
        public static int design_navigation_padding_bottom=2131099792;
        public static int design_navigation_padding_top_default=2131099793;
        public static int design_navigation_separator_vertical_padding=2131099794;
        public static int fab_margin=2131099813;
        public static int nav_header_height=2131100442;
        public static int nav_header_vertical_spacing=2131100443;
    }

    public static final class drawable {
        private drawable() {}

        public static int arrow_selector=2131165304;
        public static int back_new=2131165307;
        public static int black_bubble_speech=2131165309;
        public static int down_arrow_menu_red=2131165367;
        public static int ic_action_next_item=2131165371;
        public static int ic_action_previous_item=2131165372;
        public static int ic_action_remove=2131165373;
        public static int ic_award=2131165375;
        public static int ic_back_arrow=2131165376;
        public static int ic_change_password=2131165383;
        public static int ic_tordetia_line_white=2131165386;
        public static int ic_close=2131165389;
        public static int ic_contact=2131165390;
        public static int ic_faq=2131165391;
        public static int ic_header_logo=2131165392;
        public static int ic_history=2131165393;
        public static int ic_icon_ionic_md_help_circle=2131165394;
        public static int ic_icon_ionic_md_home=2131165395;
        public static int ic_icon_material_shopping_cart=2131165396;
        public static int ic_login=2131165399;
        public static int ic_logout=2131165400;
        public static int ic_manage_address=2131165404;
        public static int ic_manage_order=2131165405;
        public static int ic_menu=2131165406;
        public static int ic_menu_camera=2131165407;
        public static int ic_menu_gallery=2131165408;
        public static int ic_menu_manage=2131165409;
        public static int ic_menu_send=2131165410;
        public static int ic_menu_share=2131165411;
        public static int ic_menu_slideshow=2131165412;
        public static int ic_phone=2131165417;
        public static int ic_privacy=2131165418;
        public static int ic_settings=2131165420;
        public static int ic_store=2131165421;
        public static int ic_stores_listing=2131165422;
        public static int ic_terms=2131165423;
        public static int ic_transparent=2131165424;
        public static int ic_user=2131165425;
        public static int ic_wallet=2131165426;
        public static int ic_web=2131165427;
        public static int img_bottom_logo=2131165429;
        public static int left_arrow=2131165431;
        public static int left_arrow_red=2131165432;
        public static int right_arrow=2131165514;
        public static int right_arrow_grey=2131165515;
        public static int round=2131165516;
        public static int side_nav_bar=2131165517;
        public static int sidebar_top_logo=2131165518;
    }

    public static final class font {
        private font() {}

        public static int hind=2131230720;
        public static int hind_regular=2131230721;
        public static int montserrat_light=2131230722;
    }

    public static final class id {
        private id() {}

        public static int account_balance=2131296304;
        public static int action_settings=2131296322;
        public static int awards=2131296343;
        public static int change_language=2131296370;
        public static int change_password=2131296371;
        public static int change_phone_number=2131296372;
        public static int contact_us=2131296397;
        public static int drawer_layout=2131296437;
        public static int expandableListView=2131296453;
        public static int extra=2131296455;
        public static int faq=2131296457;
        public static int how_work=2131296486;
        public static int imageView=2131296494;
        public static int imgBack=2131296495;
        public static int imgBottom=2131296496;
        public static int imgHelp=2131296497;
        public static int imgHome=2131296498;
        public static int imgMenu=2131296499;
        public static int imgNavToBack=2131296500;
        public static int imgNavToForward=2131296501;
        public static int img_nav_back=2131296502;
        public static int ivArrow=2131296510;
        public static int llBottom=2131296526;
        public static int loading_layout=2131296527;
        public static int login=2131296528;
        public static int logout=2131296529;
        public static int manage_address=2131296531;
        public static int manage_invite=2131296532;
        public static int manage_order=2131296533;
        public static int my_profile=2131296594;
        public static int navHeaderLayout=2131296595;
        public static int nav_view=2131296596;
        public static int notification_list=2131296610;
        public static int privacy=2131296648;
        public static int progressBar=2131296649;
        public static int rlDown=2131296662;
        public static int stores=2131296721;
        public static int stores_listing=2131296722;
        public static int terms=2131296740;
        public static int toolbar=2131296763;
        public static int transaction_history=2131296767;
        public static int tvCheckoutLeft=2131296776;
        public static int tvCheckoutRight=2131296777;
        public static int tvListHeader=2131296778;
        public static int tvListItem=2131296779;
        public static int tvLogout=2131296780;
        public static int txtStoreName=2131296781;
        public static int txtUserName=2131296782;
        public static int view=2131296789;
        public static int webView=2131296797;
        public static int webViewASIN=2131296798;
    }

    public static final class layout {
        private layout() {}

        public static int activity_home=2131492892;
        public static int activity_main=2131492893;
        public static int app_bar_home=2131492895;
        public static int content_home=2131492904;
        public static int layout_dialog=2131492923;
        public static int list_group_child=2131492924;
        public static int list_group_header=2131492925;
        public static int nav_header_home=2131492983;
    }

    public static final class menu {
        private menu() {}

        public static int activity_home_drawer=2131623936;
        public static int home=2131623937;
    }

    public static final class string {
        private string() {}

        public static int account_balance=2131886107;
        public static int action_settings=2131886108;
        public static int activity_name=2131886109;
        public static int alert_msg=2131886110;
        public static int app_name=2131886121;
        public static int cancel=2131886136;
        public static int change_language=2131886137;
        public static int change_number=2131886138;
        public static int change_password=2131886139;
        public static int change_phone_number=2131886140;
        public static int check=2131886144;
        public static int contact_us=2131886187;
        public static int delivery_address=2131886190;
        public static int exit=2131886193;
        public static int faq=2131886199;
        public static int help_center=2131886208;
        public static int how_it_works=2131886210;
        public static int launcher_name=2131886213;
        public static int login=2131886214;
        public static int login_register=2131886215;
        public static int logout=2131886216;
        public static int manage_account=2131886233;
        public static int manage_address=2131886234;
        public static int manage_invite=2131886235;
        public static int manage_order=2131886236;
        public static int my_account=2131886322;
        public static int my_details=2131886323;
        public static int my_profile=2131886324;
        public static int my_rewards=2131886325;
        public static int nav_header_desc=2131886327;
        public static int nav_header_subtitle=2131886328;
        public static int nav_header_title=2131886329;
        public static int navigation_drawer_close=2131886330;
        public static int navigation_drawer_open=2131886331;
        public static int no=2131886332;
        public static int notification_list=2131886334;
        public static int out=2131886335;
        public static int please_wait=2131886342;
        public static int privacy_policy=2131886343;
        public static int register=2131886345;
        public static int retry=2131886346;
        public static int retry_msg=2131886347;
        public static int stores=2131886355;
        public static int stores_listing=2131886356;
        public static int terms_and_conditions=2131886357;
        public static int title_activity_home=2131886358;
        public static int transaction_history=2131886360;
        public static int yes=2131886361;
    }

    public static final class style {
        private style() {}

        public static int AppTheme=2131951630;
        public static int AppTheme_AppBarOverlay=2131951631;
        public static int AppTheme_NoActionBar=2131951632;
        public static int AppTheme_PopupOverlay=2131951634;
        public static int AppTheme_WhiteAccent=2131951635;
        public static int NavigationTheme=2131951956;
        public static int ToolbarStyle=2131952396;
    }
}
