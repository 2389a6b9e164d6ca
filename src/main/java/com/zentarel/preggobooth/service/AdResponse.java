package com.zentarel.preggobooth.service;

import java.io.Serializable;

/**
 * The ad fetched by AdService: the page AdActivity shows and the addresses of its two images.
 */
public class AdResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String pageUrl;
	private final String buttonUrl;
	private final String animUrl;

	public AdResponse(String pageUrl, String buttonUrl, String animUrl) {
		this.pageUrl = pageUrl;
		this.buttonUrl = buttonUrl;
		this.animUrl = animUrl;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public String getButtonUrl() {
		return buttonUrl;
	}

	public String getAnimUrl() {
		return animUrl;
	}
}
