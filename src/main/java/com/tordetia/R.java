package com.tordetia;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f050085;

    public static int ic_launcher_round_background = 0x7f050086;

    private color() {}
  }

  public static final class drawable {
    public static int bg_gradient = 0x7f07007c;

    public static int gredient_background = 0x7f0700ba;

    public static int ic_tordetia = 0x7f0700c9;

    public static int ic_tordetia_line_white = 0x7f0700ca;

    public static int ic_tordetia_logo_lt = 0x7f0700cb;

    public static int ic_launcher_foreground = 0x7f0700d6;

    public static int splash = 0x7f07014f;

    public static int splash_background = 0x7f070150;

    private drawable() {}
  }

  public static final class id {
    public static int splashScreenImg = 0x7f0901be;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0c001d;

    public static int activity_splash_screen = 0x7f0c001e;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_round = 0x7f0f0001;

    public static int ic_launcher_round_foreground = 0x7f0f0002;

    public static int ic_launcher_round_round = 0x7f0f0003;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f120029;

    public static int custom_url_scheme = 0x7f12006c;

    public static int default_web_client_id = 0x7f12006d;

    public static int facebook_app_id = 0x7f120075;

    public static int facebook_client_token = 0x7f120076;

    public static int fb_login_protocol_scheme = 0x7f120078;

    public static int firebase_database_url = 0x7f12007a;

    public static int gcm_defaultSenderId = 0x7f12007b;

    public static int google_api_key = 0x7f12007c;

    public static int google_app_id = 0x7f12007d;

    public static int google_crash_reporting_api_key = 0x7f12007e;

    public static int google_storage_bucket = 0x7f12007f;

    public static int package_name = 0x7f120100;

    public static int project_id = 0x7f120108;

    public static int title_activity_main = 0x7f120117;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f13000e;

    public static int AppTheme_NoActionBar = 0x7f130010;

    public static int AppTheme_NoActionBarLaunch = 0x7f130011;

    public static int SplashTheme = 0x7f1301b2;

    public static int Theme_App_Starting = 0x7f130230;

    private style() {}
  }

  public static final class xml {
    public static int config = 0x7f150000;

    public static int file_paths = 0x7f150001;

    private xml() {}
  }
}
