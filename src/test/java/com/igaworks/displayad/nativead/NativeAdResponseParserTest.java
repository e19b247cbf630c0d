/*
 * Feeds raw answer strings to NativeAdResponseParser's static methods and checks what each field
 * becomes. parseResponse builds a NativeAdResponse with its campaign list and optional mediation
 * items. isResultSuccess and parseResultCode read only the result flag and the code, and they fall
 * back to failure and 200 when these are missing or the text is not JSON.
 */
package com.igaworks.displayad.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the native answer's fields are read, and what an answer without them gives. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdResponseParserTest {

	@Test
	public void readsCampaignsGivenAsArrayOrStringAndDataAsObjectOrText() throws Exception {
		// Here CampaignList is a JSON string that holds an array, and Data is plain text; both are
		// read as if they had been given directly.
		NativeAdResponse response = NativeAdResponseParser.parseResponse("{\"Result\":true,\"ResultCode\":1,"
				+ "\"CampaignList\":\"[{\\\"RedirectURL\\\":\\\"http://c\\\",\\\"ImpressionURL\\\":\\\"http://i\\\",\\\"Data\\\":\\\"text\\\"}]\","
				+ "\"Mediation\":{\"Items\":[{\"NetworkName\":\"FAN_NATIVE\",\"AdUnitId\":\"p\"}]}}");
		assertEquals("text", response.getNativeAds().get(0).getData());
		assertEquals("http://c", response.getNativeAds().get(0).getRedirectUrl());
		assertEquals("http://i", response.getNativeAds().get(0).getImpressionUrl());
		assertEquals("p", response.getMediation().getMediationItems().get(0).getAdUnitId());

		// With Data as an object, getData returns its JSON text, and an answer without Mediation
		// gives a null mediation.
		response = NativeAdResponseParser.parseResponse("{\"Result\":true,\"CampaignList\":[{\"Data\":{\"title\":\"t\"}}]}");
		assertEquals("t", new org.json.JSONObject(response.getNativeAds().get(0).getData()).getString("title"));
		assertNull(response.getMediation());
	}

	@Test
	public void dropsTheCampaignsOfAFailedAnswerOrOneWithANonObjectEntry() {
		// A false Result, or a list with any entry that is not an object (here the number 3),
		// gives a null list rather than a partial one.
		assertNull(NativeAdResponseParser.parseResponse("{\"Result\":false,\"CampaignList\":[{\"Data\":\"x\"}]}").getNativeAds());
		assertNull(NativeAdResponseParser.parseResponse("{\"Result\":true,\"CampaignList\":[{\"Data\":\"x\"},3]}").getNativeAds());
	}

	@Test
	public void resultAndCodeDefaultToFailureAnd200() {
		// The string "true" counts as success; a missing Result or a non-JSON body counts as
		// failure.
		assertTrue(NativeAdResponseParser.isResultSuccess("{\"Result\":\"true\"}"));
		assertFalse(NativeAdResponseParser.isResultSuccess("{\"ResultCode\":1}"));
		assertFalse(NativeAdResponseParser.isResultSuccess("<html>"));
		// A present ResultCode is returned as is, and a missing one or a non-JSON body gives 200.
		assertEquals(2000, NativeAdResponseParser.parseResultCode("{\"Result\":false,\"ResultCode\":2000}"));
		assertEquals(200, NativeAdResponseParser.parseResultCode("{\"Result\":false}"));
		assertEquals(200, NativeAdResponseParser.parseResultCode("<html>"));
	}
}
