package com.igaworks.displayad.common.request;

import com.igaworks.displayad.common.model.AdItem;
import com.igaworks.displayad.common.model.DirectAdItem;
import com.igaworks.displayad.common.model.AdResponse;
import com.igaworks.displayad.common.model.MediationInfo;
import com.igaworks.displayad.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answers of the display-ad endpoints (banner, interstitial, popup, one-spot, ending),
 * in the key style of the native-ad answer:
 *
 * <pre>
 * {"Result": true, "ResultCode": 1, "ResultMsg": "Success", "IsTest": false,
 *  "CampaignList": [{"IsWeb": false, "Images": [{"ImageURL": "https://...", "Width": 450, "Height": 600}], "HtmlContents": "",
 *                    "IconURL": "", "Title": "", "RedirectURL": "https://...", "ImpressionURL": "https://...",
 *                    "FormatCode": 1, "VideoURL": "", "AverageRating": "4.5", "NumberOfDownloads": "",
 *                    "LandscapeImageURL": "", "Desc": "", "IconImageURL": "", "ClickAction": ""}],
 *  "CampaignKey": "",
 *  "Mediation": {"RetryEnabled": false, "RetryDelaySeconds": 0,
 *                "Items": [{"NetworkName": "ADMOB", "AdUnitId": "..."}]}}
 * </pre>
 */
public class AdResponseParser {

	/** Null when the body is not such an answer. */
	public static AdResponse parse(String body) {
		try {
			JSONObject obj = new JSONObject(body);
			AdResponse response = new AdResponse();
			response.setResultCode(obj.getInt("ResultCode"));
			response.setCampaignKey(obj.optString("CampaignKey"));
			JSONArray campaigns = obj.optJSONArray("CampaignList");
			for (int i = 0; campaigns != null && i < campaigns.length(); i++) {
				response.getDirectItems().add(parseItem(campaigns.getJSONObject(i)));
			}
			if (obj.has("Mediation")) {
				response.setMediationInfo(parseMediation(obj.getString("Mediation")));
			}
			return response;
		} catch (JSONException e) {
			Logger.logException(Thread.currentThread(), e);
			return null;
		}
	}

	/** Reads a "Mediation" object, given as its JSON text. */
	public static MediationInfo parseMediation(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		MediationInfo info = new MediationInfo();
		info.setRetryEnabled(obj.optBoolean("RetryEnabled"));
		info.setRetryDelaySeconds(obj.optInt("RetryDelaySeconds"));
		JSONArray items = obj.optJSONArray("Items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject entry = items.getJSONObject(i);
			AdItem item = new AdItem();
			item.setNetworkName(entry.getString("NetworkName"));
			item.setAdUnitId(entry.optString("AdUnitId"));
			info.getMediationItems().add(item);
		}
		return info;
	}

	private static DirectAdItem parseItem(JSONObject obj) throws JSONException {
		DirectAdItem item = new DirectAdItem();
		item.setWebType(obj.optBoolean("IsWeb"));
		JSONArray images = obj.optJSONArray("Images");
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject image = images.getJSONObject(i);
			item.getImages().add(new DirectAdItem.Image(image.getString("ImageURL"), image.optInt("Width"), image.optInt("Height")));
		}
		item.setHtmlContents(obj.optString("HtmlContents"));
		item.setIconUrl(obj.optString("IconURL"));
		item.setTitle(obj.optString("Title"));
		item.setRedirectUrl(obj.optString("RedirectURL"));
		item.setImpressionUrl(obj.optString("ImpressionURL"));
		item.setFormatCode(obj.optInt("FormatCode"));
		item.setVideoUrl(obj.optString("VideoURL"));
		item.setRating(obj.optString("AverageRating"));
		item.setNumberOfDownloads(obj.optString("NumberOfDownloads"));
		item.setLandscapeImageUrl(obj.optString("LandscapeImageURL"));
		item.setCampaignDescription(obj.optString("Desc"));
		item.setIconImageUrl(obj.optString("IconImageURL"));
		item.setClickAction(obj.optString("ClickAction"));
		return item;
	}
}
