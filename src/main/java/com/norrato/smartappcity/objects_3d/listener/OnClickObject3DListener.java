/*
 * Callback that receives the id string of a clicked 3D object.
 */
package com.norrato.smartappcity.objects_3d.listener;

public interface OnClickObject3DListener {

    void onClickObject3D(String object_3d_id);
}
