package com.norrato.smartappcity.general.listener;

/**
 * Delivers the shortened URL together with the file it was requested for.
 */
public interface OnURLShortenedListener {
    public void onURLShortenedListener(String file, String shortUrl);
}
