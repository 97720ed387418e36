// Stand-in for ShareSDK (not served by the registry): the Line platform.
package cn.sharesdk.line;

import cn.sharesdk.framework.Platform;

public class Line extends Platform {

    public static final String NAME = "Line";

    @Override
    public String getName() { return NAME; }
}
