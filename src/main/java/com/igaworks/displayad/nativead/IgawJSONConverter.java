/*
 * Parses a native-ad JSON string into an IgawNativeAdModel. Each known key is copied only when
 * present, so absent keys leave the model's defaults. Null input, or any parse or type error,
 * returns null; errors are printed as a stack trace instead of being thrown.
 */
package com.igaworks.displayad.nativead;

import org.json.JSONObject;

public class IgawJSONConverter {
    public static IgawNativeAdModel getNativeAdModel(String jsonString) {
        if(jsonString == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            IgawNativeAdModel model = new IgawNativeAdModel();
            if(jsonObject.has("title"))
                model.setTitle(jsonObject.getString("title"));

            if(jsonObject.has("icon")) {
                // getString yields a nested object's JSON text, which is parsed again. An icon
                // value that is not JSON text throws, and the whole result becomes null.
                JSONObject iconObj = new JSONObject(jsonObject.getString("icon"));
                if(iconObj.has("url"))
                    model.setIconImgURL(iconObj.getString("url"));

                if(iconObj.has("height"))
                    model.setIconHeight(iconObj.getInt("height"));

                if(iconObj.has("width"))
                    model.setIconWidth(iconObj.getInt("width"));
            }

            if(jsonObject.has("summary_description"))
                model.setSummaryDescription(jsonObject.getString("summary_description"));

            if(jsonObject.has("detail_description"))
                model.setDetailDescription(jsonObject.getString("detail_description"));

            if(jsonObject.has("screenshot")) {
                // Handled the same way as icon: a non-object screenshot value makes the whole
                // parse fail.
                JSONObject screenshotObj = new JSONObject(jsonObject.getString("screenshot"));
                if(screenshotObj.has("url"))
                    model.setScreenshotsImgURL(screenshotObj.getString("url"));

                if(screenshotObj.has("height"))
                    model.setScreenShotsHeight(screenshotObj.getInt("height"));

                if(screenshotObj.has("width"))
                    model.setScreenShotsWidth(screenshotObj.getInt("width"));
            }

            if(jsonObject.has("rating"))
                model.setRating(jsonObject.getString("rating"));

            if(jsonObject.has("action"))
                model.setAction(jsonObject.getString("action"));

            // Reached only if every present key was read without error.
            return model;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
