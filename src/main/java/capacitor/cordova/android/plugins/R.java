package capacitor.cordova.android.plugins;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_action_next_item = 0x7f0700bb;

    public static int ic_action_previous_item = 0x7f0700bc;

    public static int ic_action_remove = 0x7f0700bd;

    private drawable() {}
  }

  public static final class xml {
    public static int opener_paths = 0x7f150002;

    private xml() {}
  }
}
