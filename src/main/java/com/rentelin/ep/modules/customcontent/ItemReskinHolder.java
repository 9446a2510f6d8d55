package com.rentelin.ep.modules.customcontent;

/**
 * Przechowuje klucz definicji itemu powiązany z obiektem.
 */
public interface ItemReskinHolder {

    /** Klucz definicji do wyrenderowania, lub null. */
    String customcontent$itemId();

    /**
     * Sets the definition key; null clears it.
     */
    void customcontent$itemId(String id);
}
