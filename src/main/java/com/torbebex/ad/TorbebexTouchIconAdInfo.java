/*
 * A mutable record of one touch-icon category: a string code, a name and a list of icon image
 * strings, set and read through plain accessors.
 */
package com.torbebex.ad;

import java.util.List;

/** One touch-icon category: its code, name and icon images. */
public class TorbebexTouchIconAdInfo {
    private String code;
    private String name;
    private List<String> icon_imgs;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list reference itself, or null if it was never set.
     */
    public List<String> getIcon_imgs() {
        return icon_imgs;
    }

    public void setIcon_imgs(List<String> icon_imgs) {
        this.icon_imgs = icon_imgs;
    }
}
