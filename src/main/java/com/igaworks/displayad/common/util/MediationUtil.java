/*
 * Inspects ad responses for direct and mediation items and prunes mediation items whose network
 * adapter cannot be loaded. The has methods are null-tolerant predicates that treat a null
 * response, a null list or an empty list as no ads. removeUnavailableAdapters edits the response's
 * mediation list in place. It maps each item's network name to a NetworkType, then to an adapter
 * class name and an AdapterFactory instance, and keeps the item only if loading, casting and
 * checkValidMediation all succeed.
 */
package com.igaworks.displayad.common.util;

import com.igaworks.displayad.common.AdCommon;
import com.igaworks.displayad.common.AdCommon.NetworkType;
import com.igaworks.displayad.common.model.AdResponse;
import com.igaworks.displayad.common.model.AdItem;
import com.igaworks.displayad.common.adapter.AdapterFactory;
import com.igaworks.displayad.common.adapter.MediationAdapter;
import com.igaworks.displayad.nativead.NativeAdResponse;

import java.util.ArrayList;

public class MediationUtil {
    /**
     * The three Facebook types share one adapter; any other type gives "", which Class.forName
     * rejects, so such items are removed.
     */
    private static String adapterClassName(AdCommon.NetworkType networkType) {
        if (networkType == AdCommon.NetworkType.IGAW) {
            return "com.igaworks.displayad.common.adapter.IgaworksAdapter";
        }
        if (networkType == AdCommon.NetworkType.ADMOB) {
            return "com.igaworks.displayad.common.adapter.AdmobAdapter";
        }
        if (networkType == AdCommon.NetworkType.FACEBOOK_AD || networkType == NetworkType.FAN || networkType == NetworkType.FAN_NATIVE) {
            return "com.igaworks.displayad.common.adapter.FacebookAudienceNetworkAdapter";
        }
        if (networkType == AdCommon.NetworkType.MOPUB) {
            return "com.igaworks.ssp.common.adapter.MoPubAdapter";
        }
        return "";
    }
    
    public static boolean hasAds(final AdResponse adResponse) {
        if (adResponse == null) {
            return false;
        }
        // False only when both the direct list and the mediation list are null or empty; either
        // one being non-empty is enough.
        if ((adResponse.getDirectItems() == null || adResponse.getDirectItems().size() <= 0) && (adResponse.getMediationInfo() == null || adResponse.getMediationInfo().getMediationItems() == null || adResponse.getMediationInfo().getMediationItems().size() <= 0)) {
            return false;
        }
        return true;
    }
    
    public static boolean hasNativeAds(NativeAdResponse response) {
    	if (response == null) {
            return false;
        }
    	if(response.getNativeAds() == null){
    		return false;
    	}
    	return response.getNativeAds().size() > 0;	
    }
    
    public static boolean hasNoAds(final AdResponse adResponse) {
        return !hasAds(adResponse);
    }

    public static boolean hasNativeItems(final NativeAdResponse response) {
        if (response == null) {
            return false;
        }
        // Any exception from the getters is logged and counted as no items.
        try {
            if (response.getMediation() == null) {
                return false;
            }
            final ArrayList<AdItem> adItems = response.getMediation().getMediationItems();
            if (adItems != null) {
                return adItems.size() > 0;
            }
            return false;
        }
        catch (Exception e) {
            Logger.logException(Thread.currentThread(),e);;
            return false;
        }
    }
    
    public static boolean hasDirectItems(final AdResponse adResponse) {
        if (adResponse == null) {
            return false;
        }
        if (adResponse.getDirectItems() == null) {
            return false;
        }
        return adResponse.getDirectItems().size() > 0;
    }
    
    public static boolean hasMediationItems(final AdResponse adResponse) {
        if (adResponse == null) {
            return false;
        }
        try {
            if (adResponse.getMediationInfo() == null) {
                return false;
            }
            final ArrayList<AdItem> mediaItems = adResponse.getMediationInfo().getMediationItems();
            if (mediaItems != null) {
                return mediaItems.size() > 0;
            }
            return false;
        }
        catch (Exception e) {
            Logger.logException(Thread.currentThread(),e);;
            return false;
        }
    }
    
    public static void removeUnavailableAdapters(final AdResponse adResponse) {
        if (adResponse == null) {
            return;
        }
        if (adResponse.getMediationInfo() == null) {
            return;
        }
        // isEmpty covers both a null and an empty list.
        if (ListUtils.isEmpty(adResponse.getMediationInfo().getMediationItems())) {
            return;
        }
        final ArrayList<AdItem> mediationItems = adResponse.getMediationInfo().getMediationItems();
        // Walking backwards keeps remove(i) from shifting items not yet visited: with three items,
        // removing index 2 leaves indices 0 and 1 in place.
        for (int i = mediationItems.size() - 1; i >= 0; --i) {
            final AdItem adItem = mediationItems.get(i);
            final NetworkType networkType = NetworkType.fromString(adItem.getNetworkName());
            // Class loading, the cast and the validity check can each fail; any failure removes
            // the item.
            try {
                ((MediationAdapter)Class.forName(adapterClassName(networkType)).cast(AdapterFactory.create(networkType))).checkValidMediation();
                Logger.logTrace(Thread.currentThread(), String.format("Import SDK : %s , - %s", networkType.getValue(), adapterClassName(networkType)));
            }
            catch (NoClassDefFoundError e) {
                // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch;
                // other Errors still propagate.
                mediationItems.remove(i);
                Logger.logTrace(Thread.currentThread(), String.format("Not Import SDK : %s - %s ", networkType.getValue(), adItem.getNetworkName()));
            }
            catch (Exception ex) {
                mediationItems.remove(i);
                Logger.logTrace(Thread.currentThread(), String.format("Not Import SDK : %s - %s", networkType.getValue(), adItem.getNetworkName()));
            }
        }
    }
}
