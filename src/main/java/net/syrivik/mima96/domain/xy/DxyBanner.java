package net.syrivik.mima96.domain.xy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.syrivik.mima96.domain.home.BannerTag;

/** A banner of the xy detail page: the shape of the home page's tag banners (img, label, name). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DxyBanner extends BannerTag {

    private static final long serialVersionUID = 1L;

}
