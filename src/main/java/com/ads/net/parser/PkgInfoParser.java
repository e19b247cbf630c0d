/*
 * Reads the "pkginfo" object into one reused PkgAdList. The header strings come first, then one
 * Section for each "section" element, and each Section holds an AdGroupList built from its own
 * "ad" array. Target and filter lists arrive as single strings and are split into arrays with the
 * group's separator, and and_yn becomes a boolean. The raw response text is kept in packageInfo
 * whether or not pkginfo is found. A new SectionList replaces listSection at the end, so a missing
 * "section" array leaves an empty list.
 */
package com.ads.net.parser;

import com.ads.net.model.AdGroupData;
import com.ads.net.model.AdGroupList;
import com.ads.net.model.PkgAdList;
import com.ads.net.model.Section;
import com.ads.net.model.SectionList;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Parses the package info reponse data.
 * Supports the JSON structure of the following format.
 *  "pkginfo": {
 *  "version": "",
 *  "error_code": "",
 *  "section_count": "",
 *  "section": [
 *  {
 *   publisher_no, media_no, section_no, ad_count
 *   "ad": [
 *    { ad_group_no, pkg_target, pkg_target_list,
 *      pkg_filter, pkg_filter_list, and_yn
 *    },
 *  },
 * ]
 *  }
 */
public final class PkgInfoParser extends AdResponseParser {
    private PkgAdList result;


    /*
     * Overridden functions
     */

    @Override public Object getResult() {
        return result;
    }

    @Override public boolean parse(final InputStream is) throws JSONException {
        if (result == null) {
            result = new PkgAdList();
        } else {
            result.version = "";
            result.errorCode = "";
            result.packageInfo = "";
            result.sectionCount = "";
            // The old list's items are emptied and dropped in place, so a SectionList a caller
            // kept from the previous parse is emptied too.
            final SectionList oldSections = result.listSection;
            if (oldSections.items != null) {
                oldSections.items.clear();
                oldSections.items = null;
            }
        }

        // Root JSON object contains package information
        final String jsonString = readStream(is);
        // Root object: pkginfo
        final JSONObject root = getJsonObject(new JSONObject(jsonString), "pkginfo");
        if (root==null || "".equals(root)) {
            // On this failure path the raw body is still stored, while version, errorCode and
            // sectionCount stay "".
            result.packageInfo = jsonString;
            result.toString();
            return false;
        }
        result.packageInfo = jsonString;

        result.version = getString(root, "version");
        result.errorCode = getString(root, "error_code");
        // section_count and each ad_count are copied as text and not checked against the array
        // lengths, which alone drive the loops.
        result.sectionCount = getString(root, "section_count");

        // Section
        JSONArray sections = getJsonArray(root, "section");
        final SectionList sectionList = new SectionList();
        if (sections != null) {
            int length = sections.length();
            if (length > 0) {
                // Each section.
                for (int sec = 0; sec < length; sec++) {
                    final Section section = new Section();

                    // A single section.
                    final JSONObject item = getJsonObjectAt(sections, sec);
                    section.publisherNo = getString(item, "publisher_no");
                    section.mediaNo = getString(item, "media_no");
                    section.sectionNo = getString(item, "section_no");
                    section.adCount = getString(item, "ad_count");

                    // Ad group
                    final JSONArray groups = getJsonArray(item, "ad");
                    final AdGroupList groupList = new AdGroupList();
                    if (groups != null) {
                        final int groupLength = groups.length();
                        if (groupLength > 0) {
                            // Each ad group.
                            for (int group = 0; group < groupLength; group++) {
                                // A single ad group.
                                final JSONObject adGroup = getJsonObjectAt(groups, group);
                                // A group element that is not an object makes getJsonObjectAt
                                // throw JSONException, which ends the parse before this section is
                                // added.
                                if (adGroup != null) {
                                    final AdGroupData adGroupData = new AdGroupData();
                                    adGroupData.adGroupNo = getString(adGroup, "ad_group_no");
                                    adGroupData.pkgTarget = getString(adGroup, "pkg_target");
                                    adGroupData.pkgTargetList = getString(adGroup, "pkg_target_list");
                                    if (adGroupData.pkgTargetList != null && !"".equals(adGroupData.pkgTargetList)) {
                                        // String.split treats the separator as a regular
                                        // expression. With a separator of ",", the list "a,b"
                                        // gives {"a", "b"}. An empty list leaves pkgTargetArray as
                                        // AdGroupData set it.
                                        adGroupData.pkgTargetArray = adGroupData.pkgTargetList.split(adGroupData.separator);
                                    }
                                    adGroupData.pkgFilter = getString(adGroup, "pkg_filter");
                                    adGroupData.pkgFilterList = getString(adGroup, "pkg_filter_list");
                                    if (adGroupData.pkgFilterList != null && !"".equals(adGroupData.pkgFilterList)) {
                                        // Split the same way as the target list. An empty
                                        // pkg_filter_list leaves pkgFilterArray untouched by this
                                        // code.
                                        adGroupData.pkgFilterArray = adGroupData.pkgFilterList.split(adGroupData.separator);
                                    }
                                    // A missing or null 'and_yn' counts as -1.
                                    // Only -1 and 1 give true.
                                    int andYn = -1;
                                    if (containsKey(adGroup, "and_yn") && isNotNull(adGroup, "and_yn")) {
                                        // getInt throws JSONException when the value cannot be
                                        // read as a number, which ends the whole parse.
                                        andYn = adGroup.getInt("and_yn");
                                    }
                                    // For example, and_yn 0 or 2 gives false, while 1 or a missing
                                    // key gives true.
                                    adGroupData.andYn = (andYn == -1 || andYn == 1);

                                    groupList.items.add(adGroupData);
                                    groupList.items.size();
                                }
                            }
                        }
                    }
                    section.adList = groupList;

                    sectionList.items.add(section);
                    sectionList.items.size();
                }
            }
        }
        result.listSection = sectionList;

        result.toString();

        return true;
    }

}
