/*
 * Single callback that receives a Procession after it has been updated.
 */
package com.norrato.smartappcity.semana_santa.listener;

import com.norrato.smartappcity.semana_santa.models.Procession.Procession;

public interface OnProcessionUpdate {

    void onProcessionUpdate(Procession procession);
}
