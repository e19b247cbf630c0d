package com.torbebex.ad;

import java.util.ArrayList;
import java.util.List;

/** The touch icon's categories and rotation, shared by every TorbebexTouchIconAdView. */
public class TorbebexTouchIconHelper {
    public static boolean isFirst = true;
    public static List<TorbebexTouchIconAdInfo> torbebexTouchIconAdInfoList = new ArrayList<TorbebexTouchIconAdInfo>();
    public static int adsCnt = 0;
    public static int adsRolling = 0;
    public static int randomIcon = 0;
}
