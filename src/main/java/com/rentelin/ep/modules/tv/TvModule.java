package com.rentelin.ep.modules.tv;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

/** Telewizory: ekrany wideo w swiecie (lokalne i zdalne), audio i edytor ustawiania. */
public final class TvModule extends com.rentelin.nametagmod.modules.Module {

    public static final TvModule INSTANCE = new TvModule();

    private TvModule() {}

    @Override public String id()              { return "tv"; }
    @Override public String displayName()     { return "TV"; }
    @Override public String description() {
        return "Ekrany TV w świecie: wideo z URL, dźwięk zależny od odległości i lokalna głośność każdego TV.";
    }
    @Override public String conflictingModId() { return null; }
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank()      { return Rank.ANY; }

    @Override
    public void onClientInit() {
        TvWorldRenderer.register();
    }
}
