package com.rentelin.ep.modules.customcontent;

import java.util.UUID;

/** Dodatkowe pole stanu renderu gracza: UUID rysowanego gracza. */
public interface CustomContentRenderState {
    /**
     * Getter and setter share one name and are told apart only by the parameter.
     */
    UUID customcontent$uuid();

    void customcontent$uuid(UUID id);
}
