/*
 * Callback interface for reacting to a click on an external link item.
 */
package com.norrato.smartappcity.external_links.listener;

import com.norrato.smartappcity.external_links.models.ExternalLink;

public interface ClickExternalLink {

    void onClickExternalLink(ExternalLink item);

}
