/*
 * Scans every .java file under src/main/java with regexes to collect the names of ClientProperty
 * and ServerProperty constants that are read as ints or booleans. It then fetches each constant by
 * reflection and checks that its default value parses the same way. Client properties also have
 * their editor type checked, and the choices of an int client property must each parse as an int.
 * The size checks make the test fail if the patterns match nothing.
 */
package com.zalmelin.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The defaults hold what the callers read: a property read as an int has a numeric default (and the properties
 * editor edits it as an Integer), one read as a boolean has "true" or "false" (edited as a Boolean).
 */
public class PropertyDefaultsTest {

    /**
     * Matches either a getInt( call or Integer.parseInt around
     * ClientProperties.getInstance().get(, followed by the constant, with group 1 holding the
     * constant name; for example "getInt( ClientProperty.FOO" yields FOO.
     */
    private static final Pattern CLIENT_INT = Pattern.compile(
        "(?:getInt\\(|Integer\\.parseInt\\(\\s*ClientProperties\\.getInstance\\(\\)\\.get\\()\\s*ClientProperty\\.(\\w+)");
    private static final Pattern CLIENT_BOOLEAN = Pattern.compile("getBoolean\\(\\s*ClientProperty\\.(\\w+)");
    /**
     * Both getIntProperty( and getInt( count as server int reads; the ServerProperty. prefix keeps
     * these matches apart from the client ones.
     */
    private static final Pattern SERVER_INT = Pattern.compile("(?:getIntProperty|getInt)\\(\\s*ServerProperty\\.(\\w+)");
    private static final Pattern SERVER_BOOLEAN = Pattern.compile("getBooleanProperty\\(\\s*ServerProperty\\.(\\w+)");

    @Test
    public void defaultsFitHowTheyAreRead() throws Exception {
        // TreeSets keep the names sorted and collapse a constant read at many call sites into one
        // entry.
        final TreeSet clientInts = new TreeSet();
        final TreeSet clientBooleans = new TreeSet();
        final TreeSet serverInts = new TreeSet();
        final TreeSet serverBooleans = new TreeSet();
        // The two arrays are parallel: pattern i fills set i, so their orders must match.
        scan(new File("src/main/java"), new Pattern[] { CLIENT_INT, CLIENT_BOOLEAN, SERVER_INT, SERVER_BOOLEAN },
            new TreeSet[] { clientInts, clientBooleans, serverInts, serverBooleans });
        // If the test runs from a directory without src/main/java, scan finds no files and this
        // lower bound fails instead of the test passing on nothing.
        assertTrue(clientInts.size() > 10 && clientBooleans.size() > 10 && !serverInts.isEmpty());

        for (Object name : clientInts) {
            // getField looks the constant up by name and get(null) reads it because it is static;
            // a matched name that is no public field fails the test with NoSuchFieldException.
            final ClientProperty property = (ClientProperty) ClientProperty.class.getField((String) name).get(null);
            // A non-numeric default throws NumberFormatException, which fails the test without an
            // assertion.
            Integer.parseInt(property.getDefaultValue());
            assertEquals(name.toString(), Integer.class, property.getType());
            if (property.isChoice()) {
                for (String choice : property.getChoices()) {
                    Integer.parseInt(choice);
                }
            }
        }
        for (Object name : clientBooleans) {
            final ClientProperty property = (ClientProperty) ClientProperty.class.getField((String) name).get(null);
            // Only the exact lowercase "true" or "false" passes; "TRUE" or "yes" fail.
            assertTrue(name.toString(), "true".equals(property.getDefaultValue()) || "false".equals(property.getDefaultValue()));
            assertEquals(name.toString(), Boolean.class, property.getType());
        }
        // Server int properties have only their default checked; there is no type check on this
        // side.
        for (Object name : serverInts) {
            Integer.parseInt(((ServerProperty) ServerProperty.class.getField((String) name).get(null)).getDefaultValue());
        }
        for (Object name : serverBooleans) {
            final String value = ((ServerProperty) ServerProperty.class.getField((String) name).get(null)).getDefaultValue();
            assertTrue(name.toString(), "true".equals(value) || "false".equals(value));
        }
    }

    private static void scan(final File file, final Pattern[] patterns, final TreeSet[] found) throws IOException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                scan(child, patterns, found);
            }
        } else if (file.getName().endsWith(".java")) {
            // The whole file is read as one UTF-8 string, so the \s* in the patterns can match
            // across line breaks.
            final String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (int i = 0; i < patterns.length; i++) {
                // Each match adds its group 1 name to the set at the same index as its pattern.
                for (Matcher m = patterns[i].matcher(source); m.find();) {
                    found[i].add(m.group(1));
                }
            }
        }
    }
}
