/*
 * Builds the signed reward-completion URL. setKeys must be called first, or the concatenation and
 * format below insert the text null for each key.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;

import com.igaworks.util.IgawBase64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class RewardUrlBuilder
{
  private String version = SdkInfo.VERSION;
  private String rewardUrl = null;
  private String mediaKey = null;
  private String secretKey = null;

  public String buildRewardUrl(String usn, String rewardCount, String cv,  String rkey, String googleAdId) throws NoSuchAlgorithmException, InvalidKeyException
  {
    // The signature covers mediaKey, usn, cv and rkey joined in that order and keyed with
    // secretKey; for example, keys K, usn U, cv 1 and rkey R sign KU1R.
    String signData = this.mediaKey + usn + cv + rkey;
    String sign = NetworkUtils.hmacMd5(this.secretKey, signData);

    // The whole parameter string, sign included, is Base64-encoded by IgawBase64 and sent as the
    // single q value; the result is also kept in rewardUrl.
    this.rewardUrl = ("https://api.reward-service.example/ap/v3/sdk/media/mediaservice.svc/CompletePendingClientReward?q=" + IgawBase64.encodeString(String.format("media_key=%s&usn=%s&cv=%s&sign=%s&rkey=%s&version=%s&google_ad_id=%s", new Object[] { this.mediaKey, usn, cv, sign,  rkey, this.version, googleAdId })));
    return this.rewardUrl;
  }

  public void setKeys(String mediaKey, String secretKey, Context context)
  {
    this.mediaKey = mediaKey;
    this.secretKey = secretKey;
  }
}
