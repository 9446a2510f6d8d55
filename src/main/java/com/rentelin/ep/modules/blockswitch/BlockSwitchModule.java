/*
 * Singleton module "blockswitch". On client init it registers the /blockswitch client command and
 * subscribes BlockSwitchSync.applyFromPoll to the shared poll under key "blockswitch". Both
 * command replies and polled sections therefore end up in BlockSwitchState.
 */
package com.rentelin.ep.modules.blockswitch;

import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

/** BlockSwitch: bloki i przedmioty wygladaja jak ich zamienniki (model, czastki, nazwa); zamiany ustawia ADMIN. */
public final class BlockSwitchModule extends com.rentelin.nametagmod.modules.Module {

    public static final BlockSwitchModule INSTANCE = new BlockSwitchModule();

    private BlockSwitchModule() {}

    @Override public String id()              { return "blockswitch"; }
    @Override public String displayName()     { return "BlockSwitch"; }
    @Override public String description() {
        return "Podmiana wyglądu bloków i przedmiotów na zamienniki (model, cząsteczki i nazwa przedmiotu); ADMIN ustawia je komendą /blockswitch.";
    }
    @Override public String conflictingModId() { return null; }
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank()      { return Rank.ANY; }

    @Override
    public void onClientInit() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> BlockSwitchCommands.register(dispatcher));
        // The poll handler stays registered while the module is disabled; applyFromPoll then
        // passes an empty map, which clears every replacement.
        EpPoll.register(BlockSwitchSync.KEY, BlockSwitchSync::applyFromPoll);
    }
}
