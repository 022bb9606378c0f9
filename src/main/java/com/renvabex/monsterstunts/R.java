package com.renvabex.monsterstunts;

public final class R {
  private R() {}

  public static final class layout {
    private layout() {}

    public static int banner_view = 2131361796;
    public static int banner_view_gdt = 2131361797;
    public static int banner_view_mi = 2131361798;
    public static int banner_view_oppo = 2131361799;
    public static int banner_view_tt = 2131361800;
    public static int banner_view_vivo = 2131361801;
  }
  public static final class id {
    private id() {}

    public static int bannerContainer = 2131230765;
    public static int bannerContainerGdt = 2131230766;
    public static int bannerContainerMI = 2131230767;
    public static int bannerContainerOppo = 2131230768;
    public static int bannerContainerTt = 2131230769;
    public static int bannerContainerVivo = 2131230770;
  }
  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131427328;
  }
  public static final class string {
    private string() {}

    public static int app_name = 2131492865;
    public static int share_content = 2131492925;
  }
  public static final class xml {
    private xml() {}

    public static int down_file_path = 2131689472;
    public static int mimo_file_paths = 2131689475;
    public static int tt_file_paths = 2131689477;
  }
  public static final class style {
    private style() {}

    public static int AppTheme = 2131558400;
  }
}
