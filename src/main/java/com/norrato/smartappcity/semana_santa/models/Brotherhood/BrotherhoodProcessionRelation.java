/*
 * Pairs a brotherhood id with a procession id, forming one link between the two.
 */
package com.norrato.smartappcity.semana_santa.models.Brotherhood;

public class BrotherhoodProcessionRelation {

    public String idBrotherhood;
    public String idProcession;

    public BrotherhoodProcessionRelation(String idBrotherhood, String idProcession) {
        this.idBrotherhood = idBrotherhood;
        this.idProcession = idProcession;
    }

}
