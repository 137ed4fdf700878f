package com.norrato.smartappcity.emojis.listener;

/**
 *         Listener de los emojis
 *
 */
public interface EmojisClickListener {
    /**
     * Onshareemoji.
     *
     * @param id  the id
     * @param url the url
     */
    void onShareEmoji(String id, String url);
}
