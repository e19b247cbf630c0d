package com.igaworks.displayad.part.onespot.video.reward;

/**
 * One video campaign, from the reward video list or a one-spot video item: what the video dialog
 * and activity show, and the keys that sign its reward. The response's campaign key is kept apart
 * from the signing key; nothing sets the landing URL.
 */
public class VideoCampaign {

	private int adType;
	private String responseCampaignKey;
	private String campaignKey;
	private String placementId;
	private String campaignName;
	private String campaignDescription;
	private String videoUrl;
	private double averageRating;
	private String redirectUrl;
	private String impressionUrl;
	private String numberOfDownloads;
	private String landscapeImageUrl;
	private String iconImageUrl;
	private String clickAction;
	private boolean autoRedirect;
	private String rewardName;
	private String landingUrl;

	/** 1 shows the download button, 2 the link ("more") button. */
	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setResponseCampaignKey(String responseCampaignKey) {
		this.responseCampaignKey = responseCampaignKey;
	}

	/** The key the reward's sign is made with. */
	public String getCampaignKey() {
		return campaignKey;
	}

	public void setCampaignKey(String campaignKey) {
		this.campaignKey = campaignKey;
	}

	/** The reward's auth key; empty for a video that gives no reward. */
	public String getPlacementId() {
		return placementId;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public String getCampaignDescription() {
		return campaignDescription;
	}

	public void setCampaignDescription(String campaignDescription) {
		this.campaignDescription = campaignDescription;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public double getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(double averageRating) {
		this.averageRating = averageRating;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getNumberOfDownloads() {
		return numberOfDownloads;
	}

	public void setNumberOfDownloads(String numberOfDownloads) {
		this.numberOfDownloads = numberOfDownloads;
	}

	/** The picture shown behind the end card. */
	public String getLandscapeImageUrl() {
		return landscapeImageUrl;
	}

	public void setLandscapeImageUrl(String landscapeImageUrl) {
		this.landscapeImageUrl = landscapeImageUrl;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public String getClickAction() {
		return clickAction;
	}

	public void setClickAction(String clickAction) {
		this.clickAction = clickAction;
	}

	/** Whether the redirect URL opens by itself once the reward is given. */
	public boolean isAutoRedirect() {
		return autoRedirect;
	}

	public void setAutoRedirect(boolean autoRedirect) {
		this.autoRedirect = autoRedirect;
	}

	/** The name of the reward item, shown in the reward message. */
	public String getRewardName() {
		return rewardName;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}

	public String getLandingUrl() {
		return landingUrl;
	}
}
