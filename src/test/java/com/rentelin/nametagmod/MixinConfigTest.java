/*
 * Cross-checks fabric.mod.json, its mixin configs and the compiled classes. json reads a classpath
 * resource, isMixin reads a class file's annotations with ASM without loading the class, and
 * mixinsIn lists the top-level @Mixin classes in one package directory. The test requires that no
 * two configs share a package, that each listed name is a @Mixin, that each package's mixins match
 * its config's client list exactly, and that every @Mixin under the class output root sits in a
 * package some config names.
 */
package com.rentelin.nametagmod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** A mixin that no config lists is never applied: every mixin is listed, every listed class is a mixin. */
class MixinConfigTest {

    /**
     * Fails through assertNotNull with the resource name instead of a NullPointerException when
     * the resource is absent. Closing the reader also closes the stream.
     */
    private static JsonObject json(String resource) throws IOException {
        InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(resource);
        assertNotNull(in, "missing resource " + resource);
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /**
     * A missing class file gives false, so a name listed in a config that has no class fails the
     * assertion that uses this.
     */
    private static boolean isMixin(String className) throws IOException {
        try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) return false;
            ClassNode node = new ClassNode();
            // SKIP_CODE is enough because only class-level annotations are read.
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            List<AnnotationNode> all = new ArrayList<>();
            // Both lists are checked because the @Mixin descriptor may appear in either one,
            // depending on the annotation's retention.
            if (node.invisibleAnnotations != null) all.addAll(node.invisibleAnnotations);
            if (node.visibleAnnotations != null) all.addAll(node.visibleAnnotations);
            return all.stream().anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;"));
        }
    }

    private static Set<String> mixinsIn(String pkg) throws IOException, URISyntaxException {
        // The package is resolved under the directory NametagModClient was loaded from, so
        // Files.list works only when the classes sit in a directory.
        Path dir = Path.of(NametagModClient.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve(pkg.replace('.', '/'));
        Set<String> found = new TreeSet<>();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String f = p.getFileName().toString();
                // Nested and anonymous classes carry "$" and are skipped. Stripping 6 characters
                // removes ".class".
                if (!f.endsWith(".class") || f.contains("$")) continue;
                String name = pkg + "." + f.substring(0, f.length() - 6);
                if (isMixin(name)) found.add(name);
            }
        }
        return found;
    }

    @Test
    void everyMixinIsListedAndEveryConfigIsNamed() throws Exception {
        JsonObject mod = json("fabric.mod.json");
        assertEquals("nametagmod", mod.get("id").getAsString());
        Set<String> packages = new TreeSet<>();
        for (var cfgName : mod.getAsJsonArray("mixins")) {
            JsonObject cfg = json(cfgName.getAsString());
            String pkg = cfg.get("package").getAsString();
            // Set.add returning false means a second config names the same package.
            assertTrue(packages.add(pkg), "two configs for " + pkg);
            Set<String> listed = new TreeSet<>();
            for (var c : cfg.getAsJsonArray("client")) {
                String name = pkg + "." + c.getAsString();
                assertTrue(isMixin(name), name + " is listed in " + cfgName + " but is not a @Mixin class");
                listed.add(name);
            }
            // Comparing the two sets catches both faults: a mixin in the package that the config
            // leaves out, and a listed name that is not found there.
            assertEquals(mixinsIn(pkg), listed, "mixins of " + pkg + " vs " + cfgName);
        }
        // every package that holds a mixin has a config
        Path root = Path.of(NametagModClient.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> all = Files.walk(root)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                // Backslashes are turned into slashes so the relative path becomes a dotted class
                // name on any file system.
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (!rel.endsWith(".class") || rel.contains("$")) continue;
                String name = rel.substring(0, rel.length() - 6).replace('/', '.');
                if (isMixin(name)) {
                    // The package is everything before the last dot of the class name.
                    String pkg = name.substring(0, name.lastIndexOf('.'));
                    assertTrue(packages.contains(pkg), name + " is in a package that no config in fabric.mod.json names");
                }
            }
        }
    }
}
