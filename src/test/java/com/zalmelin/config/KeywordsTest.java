/*
 * Checks the English keyword table against the sources and the configuration files. The first test
 * scans every .java file under src/main/java with three regular expressions for literal keyword
 * lookups, adding the tip and colour prefixes. It requires each key found to be in the table, with
 * every colour value decodable by Color.decode. The second test parses each XML file in
 * src/main/resources/conf and requires a table entry for every "$key" literal in its text. Both
 * paths are resolved against the working directory.
 */
package com.zalmelin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The keyword table the client reads (as Context does) holds every key the sources ask for with a literal:
 * <code>get("key")</code>, <code>setTip(button, "key")</code> ("tip." + key), <code>getColor("key")</code>
 * ("color." + key, a colour Context can decode).
 */
public class KeywordsTest {

    /**
     * Matches get("key") either as a bare call, not preceded by a word character or a dot, or when
     * called on getContext(), context, ctx, PanelAde or PanelEt. Group 1 is the key. For example,
     * ctx.get("MsgOk") yields MsgOk, while map.get("x") is not matched.
     */
    private static final Pattern GET = Pattern.compile(
        "(?:(?<![\\w.])|(?:getContext\\(\\s*\\)|\\bcontext|\\bctx|\\bPanelAde|\\bPanelEt)\\s*\\.\\s*)get\\(\\s*\"([^\"]+)\"\\s*\\)");
    /**
     * Matches a bare setTip call whose first argument contains no comma or semicolon and whose
     * second argument is a string literal.
     */
    private static final Pattern TIP = Pattern.compile("(?<![\\w.])setTip\\([^,;]+,\\s*\"([^\"]+)\"\\s*\\)");
    /**
     * Matches getColor("key") only when called on getContext() or context.
     */
    private static final Pattern COLOR = Pattern.compile(
        "(?:getContext\\(\\s*\\)|\\bcontext)\\s*\\.\\s*getColor\\(\\s*\"([^\"]+)\"\\s*\\)");

    /**
     * Matches any quoted literal that starts with "$", capturing the text after the dollar sign.
     */
    private static final Pattern LABEL = Pattern.compile("\"\\$([^\"]+)\"");

    @Test
    public void everyLiteralKeyHasAText() throws IOException {
        final Map keywords = ConfigManager.getInstance().readKeywords("Keywords", Locale.ENGLISH);
        final TreeSet asked = new TreeSet();
        final TreeSet colors = new TreeSet();
        scan(new File("src/main/java"), asked, colors);
        // Requiring more than 500 keys keeps the test from passing when the scan finds nothing,
        // such as from another working directory or with a broken pattern.
        assertTrue("no keyword lookup found in the sources", asked.size() > 500);

        final TreeSet missing = new TreeSet(asked);
        missing.addAll(colors);
        // What is asked for, plus the colours, minus the table's keys must be empty. Comparing the
        // set's toString with "[]" prints the missing keys in the failure message.
        missing.removeAll(keywords.keySet());
        assertEquals("keys without a text", "[]", missing.toString());

        for (Object key : colors) {
            final String value = (String) keywords.get(key);
            // A colour value must start with "#", and Color.decode throws NumberFormatException if
            // the rest is not a number.
            assertTrue(key + " is not a colour: " + value, value.startsWith("#"));
            Color.decode(value);
        }
    }

    /** Each configuration file reads as XML, and each "$key" label in it has a text. */
    @Test
    public void everyConfigurationFileReadsWithItsLabels() {
        final Map keywords = ConfigManager.getInstance().readKeywords("Keywords", Locale.ENGLISH);
        final TreeSet missing = new TreeSet();
        for (File file : new File("src/main/resources/conf").listFiles()) {
            final String name = file.getName();
            if (name.endsWith(".xml")) {
                // readXmlFile takes the name without its four-character ".xml" suffix, while
                // readTextFile below takes the full file name.
                assertTrue(name, ConfigManager.getInstance().readXmlFile(name.substring(0, name.length() - 4))
                        .hasChildren());
                for (Matcher m = LABEL.matcher(ConfigManager.getInstance().readTextFile(name)); m.find();) {
                    if (!keywords.containsKey(m.group(1))) {
                        missing.add(name + ": " + m.group(1));
                    }
                }
            }
        }
        assertEquals("labels without a text", "[]", missing.toString());
    }

    /**
     * Recurses through directories and reads only .java files, decoding them as UTF-8 before all
     * three patterns are applied.
     */
    private static void scan(final File file, final TreeSet keys, final TreeSet colors) throws IOException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                scan(child, keys, colors);
            }
        } else if (file.getName().endsWith(".java")) {
            final String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (Matcher m = GET.matcher(source); m.find();) {
                keys.add(m.group(1));
            }
            for (Matcher m = TIP.matcher(source); m.find();) {
                keys.add("tip." + m.group(1));
            }
            for (Matcher m = COLOR.matcher(source); m.find();) {
                colors.add("color." + m.group(1));
            }
        }
    }
}
