package dk.velberel.commonmodules.logincomponent.utils;

import android.os.Build;

/**
 * Device facts sent to the server.
 */
public class DeviceUtils {
  /**
   * Manufacturer and model, e.g. "Google Pixel 4"; the model alone when it already names the maker.
   */
  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) return model;
    return manufacturer + " " + model;
  }
}
