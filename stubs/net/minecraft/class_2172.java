// Stand-in for Minecraft's class_2172: only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface class_2172 {
    /**
     * Candidates are ignored, so no suggestions are ever offered.
     */
    static CompletableFuture<Suggestions> method_9264(Stream<String> candidates, SuggestionsBuilder builder) {
        return builder.buildFuture();
    }
}
