package com.rentelin.ep.modules.customcontent;

/** Jedno przebranie: skora (SKIN), model GEO z tekstura (GEO) albo mob (ENTITY). */
public final class ContentState {
    public String kind = "";
    public String textureId = "";
    public String geoId = "";
    public String entityTypeId = "";
    public boolean slim;
    public float scale = 1.0f;
    public float yOff;

    /**
     * GEO needs both a model id and a texture id. If either is empty, the disguise is not treated
     * as GEO.
     */
    public boolean isGeo() {
        return "GEO".equals(kind) && geoId != null && !geoId.isEmpty()
                && textureId != null && !textureId.isEmpty();
    }
}
