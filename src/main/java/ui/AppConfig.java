/*
 * Holds build settings as static final fields: debug, test and analytics switches, package name,
 * build type, channel, version code and name, and several identifier strings. Each is a constant
 * expression, so classes that read one take in its value when they are built, and changing it
 * means rebuilding those classes.
 */
package ui;

public final class AppConfig {

  
  public static final boolean debugMode = false;

  public static final String packageName = "net.syrivik.mima96";

  public static final String buildType = "release";

  public static final String channel = "yingyongbao";

  public static final int versionCode = 309;

  public static final String versionName = "11.1.1";

  public static final String partnerId = "YOUR_PARTNER_ID";

 
  public static final String secretKey = "YOUR_SECRET_KEY";

 
  public static final String payload = "u3Y2wcH2N/9dgJFrqT2RXUiKNE41f53EyzCJLSFo1mOxk78Mr3ZZl7iyeOaZUGEKtqad/Vf7T9agf1e54URwKJUo8hZusb/QvVYHtmMVrhqdYDJevdsbpeCCHrNmVBjkqd+oGB27jN5XbZo4K4VqYVcp1/a062ID2osHW1fY3K8mXq0hVDjCTLNXOMw/OpItedHFSX/mxGcd+aYOuuUlFvhOaREHdKMnNQCteHT5DbdlzfIu+gg3K0sUiRs6rOa24yADB3nya9Cxq7ONqSTWbUX6QH7zov8EuSDdioXkyV2h0URS14okhQ==";

  public static final String checksum = "33e4ac8c85c1e235083820399a4a8680dfc15e01";

  public static final boolean testMode = false;

  public static final boolean analyticsEnabled = true;

}
