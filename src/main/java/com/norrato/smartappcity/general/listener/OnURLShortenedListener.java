package com.norrato.smartappcity.general.listener;

/**
 * Delivers a shortened URL together with the title it belongs to.
 */
public interface OnURLShortenedListener {
    public void onURLShortenedListener(String shortenedOURL, String title);
}
