package com.bratanex.mobileapp;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background=0x7f050083;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background=0x7f0700c0;

    public static int ic_launcher_foreground=0x7f0700c1;

    private drawable() {}
  }

  public static final class layout {
    public static int activity_main=0x7f0b001d;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0e0000;

    public static int ic_launcher_background=0x7f0e0001;

    public static int ic_launcher_foreground=0x7f0e0002;

    public static int ic_launcher_round=0x7f0e0003;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name=0x7f11001e;

    public static int custom_url_scheme=0x7f110051;

    public static int default_web_client_id=0x7f110053;

    public static int gcm_defaultSenderId=0x7f110061;

    public static int google_api_key=0x7f110062;

    public static int google_app_id=0x7f110063;

    public static int google_crash_reporting_api_key=0x7f110064;

    public static int google_storage_bucket=0x7f110065;

    public static int package_name=0x7f1100eb;

    public static int project_id=0x7f1100f2;

    public static int title_activity_main=0x7f110103;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f12000b;

    public static int AppTheme_NoActionBar=0x7f12000c;

    public static int AppTheme_NoActionBarLaunch=0x7f12000d;

    private style() {}
  }

  public static final class xml {
    public static int config=0x7f140001;

    public static int file_paths=0x7f140002;

    private xml() {}
  }
}
