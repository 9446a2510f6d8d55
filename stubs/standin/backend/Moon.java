// Stand-in backend's moon event: moon.php keeps the event an admin sends, the "moon" poll section returns it to all.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.Backend;
import standin.Backend.Reply;
import standin.Backend.Req;

public final class Moon {
    /** The event: effect nick "" = everyone; phaseSince = when the phase last changed. */
    private record Event(boolean face, int phase, boolean effect, String nick, long phaseSince) {}

    private Moon() {}

    /** moon.php?uuid=&amp;nick=&amp;sig= with some of {face, phase, effect, nick}, the others kept: only an admin of the players file sets the event. */
    public static synchronized Reply set(Backend b, Req req) {
        if (!Players.flag(b.players.find(req.q("nick"), req.q("uuid")), "admin")) {
            return Reply.json(403, Backend.error("admin only"));
        }
        JsonObject in = JsonParser.parseString(req.body()).getAsJsonObject();
        Event old = (Event) b.state.getOrDefault("moon", new Event(false, 0, false, "", System.currentTimeMillis()));
        int phase = in.has("phase") ? in.get("phase").getAsInt() : old.phase();
        long since = old.phase() == phase ? old.phaseSince() : System.currentTimeMillis();
        b.state.put("moon", new Event(in.has("face") ? in.get("face").getAsBoolean() : old.face(), phase,
                in.has("effect") ? in.get("effect").getAsBoolean() : old.effect(),
                in.has("nick") ? in.get("nick").getAsString() : old.nick(), since));
        b.log("[backend] moon <- " + req.q("nick") + ": " + in);
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        return Reply.ok(ok);
    }

    /** {face, phase, effect, nick, warpElapsedMs}: the event as it stands now, off until an admin sets it. */
    public static JsonElement section(Backend b, Req req) {
        Event e = (Event) b.state.getOrDefault("moon", new Event(false, 0, false, "", System.currentTimeMillis()));
        JsonObject out = new JsonObject();
        out.addProperty("face", e.face());
        out.addProperty("phase", e.phase());
        out.addProperty("effect", e.effect());
        out.addProperty("nick", e.nick());
        out.addProperty("warpElapsedMs", System.currentTimeMillis() - e.phaseSince());
        return out;
    }
}
