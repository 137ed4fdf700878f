package com.norrato.smartappcity.emojis.listener;

/**
 *         Listener de los emojis
 *
 */
public interface EmojisClickListener {
    /**
     * Onshareemoji.
     *
     * @param image_emoji the emoji's image
     * @param idEmoji     the emoji's id
     */
    void onShareEmoji(String image_emoji, String idEmoji);
}
