/*
 * Reads the "adsinfo" object of a JSON response into one reused NtBannerData. The header,
 * rotation, SSP and product fields come first, then one BannerAdData for each element of the "ad"
 * array. The entries are collected into a fresh BannerAdList, which replaces result.bannerList
 * only after the loop. Every field goes through getString, so missing or null keys give empty
 * strings. A body without an "adsinfo" object returns false and leaves result cleared.
 */
package com.ads.net.parser;

import com.ads.net.model.BannerAdData;
import com.ads.net.model.BannerAdList;
import com.ads.net.model.NtBannerData;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Parses the "adsinfo" ad info response. Supports the following structure.
 *  "version" / "error_code" / "rotatetime" / "request_id" / "ad_type"
 *  "use_ssp" / "product_type" / "product_attr" / "product" / "ad_count"
 *  "ad": [
 *   cmp_no, ad_group_no, ad_no
 *   img_path, img_name, click_option
 *   click_action_type, landing_url, bg_color
 *   width, height, end_datetime, impression_api,
 *   click_api, click_tracking_api, html
 *  ]
 */
public final class AdInfoParser extends AdResponseParser {
    private NtBannerData result;


  /*
   * Overridden functions
   */

    @Override public Object getResult() {
        return result;
    }

    @Override public boolean parse(final InputStream is) throws JSONException {
        if (result == null) {
            result=new NtBannerData();
        } else {
            result.clear();
        }

        final String jsonString = readStream(is);

        // Root object: adsinfo
        JSONObject root = getJsonObject(new JSONObject(jsonString), "adsinfo");
        // root is null when adsinfo is missing or holds JSON null. A body that is not JSON at all
        // has already thrown JSONException in the constructor above.
        if (root == null || "".equals(root)) {
            result.toString();
            return false;
        }
        // Base: version, error_code
        parseHeader(root, result);

        result.rotateTime=getString(root, "rotatetime");
        result.requestId=getString(root, "request_id");
        result.adType=getString(root, "ad_type");
        result.useSsp=getString(root, "use_ssp");
        result.productType=getString(root, "product_type");
        result.productAttr=getString(root, "product_attr");
        result.product=getString(root, "product");
        // ad_count is stored as sent and is not compared with the length of the "ad" array, which
        // alone decides how many banners are built.
        result.adCount=getString(root, "ad_count");

        // Ad Info List
        final JSONArray list = getJsonArray(root, "ad");
        // Built even when "ad" is missing, so after a successful parse bannerList is an empty list
        // rather than null.
        final BannerAdList banList = new BannerAdList();
        if (list!=null) {
            final int length = list.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    // i stays below length, so item is not null. An element that is not an object
                    // makes getJSONObject throw JSONException, which leaves result partly filled.
                    final JSONObject item = getJsonObjectAt(list, i);
                    final BannerAdData ban = new BannerAdData();
                    ban.cmpNo = getString(item, "cmp_no");
                    ban.adGroupNo = getString(item, "ad_group_no");
                    ban.adNo = getString(item, "ad_no");
                    ban.imgPath = getString(item, "img_path");
                    ban.imgName = getString(item, "img_name");
                    ban.clickOption = getString(item, "click_option");
                    ban.clickActionType = getString(item, "click_action_type");
                    ban.landingUrl = getString(item, "landing_url");
                    ban.bgColor = getString(item, "bg_color");
                    ban.width = getString(item, "width");
                    ban.height = getString(item, "height");
                    ban.endDatetime = getString(item, "end_datetime");
                    ban.impressionApi = getString(item, "impression_api");
                    ban.clickApi = getString(item, "click_api");
                    ban.clickTrackingApi = getString(item, "click_tracking_api");
                    ban.html = getString(item, "html");

                    banList.items.add(ban);
                    banList.items.size();
                }
            }
        }
        result.bannerList = banList;

        result.toString();

        return true;
    }

}
