/*
 * Pairs a getter and setter for a held item's string id.
 */
package com.rentelin.ep.modules.customcontent;

public interface HeldItemReskinHolder {
    String customcontent$heldId();
    void customcontent$heldId(String id);
}
