/*
 * Checks the resource bundles and icons against the sources that use them. Regular expressions
 * scan every .java file under src/main/java for getString and getIcon calls with literal keys, and
 * each key is resolved through the ResourceLoader singleton. Other tests format selected texts
 * with sample arguments to prove their placeholders survive, switch the default locale to see
 * German and English texts, and compare each translation's key set with its base bundle.
 */
package com.evverel.detection.loopmaster.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * Every text and icon key that the sources ask the ResourceLoader for is in the bundles, and the
 * texts used with String.format keep the placeholders their callers fill.
 */
public class ResourceLoaderTest {

    /** getString("Bundle", "Key") with a literal key, comments and line breaks allowed between. */
    private static final Pattern TEXT = Pattern.compile(
            "getString\\(\\s*\"(\\w+)\"\\s*,\\s*(?://[^\\n]*\\n\\s*)*\"([^\"]+)\"\\s*\\)");

    /** getIcon("Key") with a literal key. */
    private static final Pattern ICON = Pattern.compile(
            "getIcon\\(\\s*(?://[^\\n]*\\n\\s*)*\"([^\"]+)\"\\s*\\)");

    /**
     * One loader for all tests; the locale test shows it resolves texts by the current default
     * locale on each call.
     */
    private final ResourceLoader loader = ResourceLoader.getInstance();

    @Test
    public void everyKeyTheCodeAsksForIsPresent() throws IOException {
        List<String> missing = new ArrayList<String>();
        int texts = 0;
        int icons = 0;
        for (String source : sources()) {
            Matcher m = TEXT.matcher(source);
            while (m.find()) {
                // Counts every match so the scan itself can be checked below.
                texts++;
                // A missing text comes back as ##key##. That is the test for absence, and the miss
                // is recorded as "Bundle: key".
                if (loader.getString(m.group(1), m.group(2)).equals("##" + m.group(2) + "##")) {
                    missing.add(m.group(1) + ": " + m.group(2));
                }
            }
            m = ICON.matcher(source);
            while (m.find()) {
                icons++;
                Icon icon = loader.getIcon(m.group(1));
                // An icon counts as present only as an ImageIcon with a positive width; an image
                // that failed to load reports a width of -1.
                if (!(icon instanceof ImageIcon) || icon.getIconWidth() <= 0) {
                    missing.add("icon: " + m.group(1));
                }
            }
        }
        // Lower bounds guard against a pattern that stopped matching, which would leave missing
        // empty and pass the next check for nothing.
        assertTrue("the scan found the calls", texts > 200 && icons > 30);
        // Comparing with an empty list puts every missing key into the failure message at once.
        assertEquals(new ArrayList<String>(), missing);
    }

    @Test
    public void formattedTextsKeepTheirPlaceholders() {
        assertFormat("Dialogs", "About.Title", "LoopMaster");
        assertFormat("Menu", "Help.About", "LoopMaster");
        assertFormat("Notifications", "DetectorModel.UnsupportedDetectorType", "LD999");
        assertFormat("Notifications", "DetectorModel.TransmissionFailed", "Channel1: Sensitivity<br>");
        assertFormat("Notifications", "CheckForUpdateAction.UpdateAvailable", "9.9.9", "http://localhost/");
        assertFormat("Dialogs", "MacroLoader.RestartMacro.Content", "test.mac");
        assertFormat("Macros", "MacroLoader.StartMacroDialog.Body", "test.mac");
        // Numbers are checked through toString, so "17" and "4711" must appear in the formatted
        // text.
        assertFormat("Notifications", "DecimalInputDialog.ValueOutOfRange", 17, 4711);
        assertFormat("Support", "SupportMail.UnableToOpenEmailClient", "support@localhost");
    }

    @Test
    public void germanDefaultLocaleReadsGermanTexts() {
        Locale before = Locale.getDefault();
        // The previous default is restored in finally so a failure does not leave German for later
        // tests.
        Locale.setDefault(Locale.GERMAN);
        try {
            assertEquals("Abbrechen", loader.getString("Components", "Button.Cancel"));
            Locale.setDefault(Locale.ENGLISH);
            assertEquals("Cancel", loader.getString("Components", "Button.Cancel"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A key missing from a translation would show as ##key## in that language. */
    @Test
    public void everyTranslationHoldsTheKeysOfItsBaseBundle() throws IOException {
        // Relative to the module root, which must be the working directory.
        Path dir = Paths.get("src/main/resources/com/evverel/detection/loopmaster/resources/properties");
        for (String bundle : new String[] {"Components", "Config", "Dialogs", "General", "Macros", "Menu",
                "Notifications", "Presets", "Support"}) {
            // TreeSets make order irrelevant and show sorted keys on failure. Equality also fails
            // a translation with extra keys; values are not compared.
            TreeSet<Object> keys = new TreeSet<Object>(load(dir.resolve(bundle + ".properties")).keySet());
            for (String language : new String[] {"de", "fr", "it"}) {
                Path translation = dir.resolve(bundle + "_" + language + ".properties");
                assertEquals(translation.toString(), keys, new TreeSet<Object>(load(translation).keySet()));
            }
        }
    }

    private static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        // The file is read as UTF-8 through a Reader; Properties.load with an InputStream would
        // decode ISO-8859-1 instead.
        try (java.io.Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private void assertFormat(String bundle, String key, Object... args) {
        // String.format ignores surplus arguments. So if a translation dropped its %s, the
        // argument would vanish from the text and the loop below would catch it. For example,
        // About.Title must still show "LoopMaster".
        String text = String.format(loader.getString(bundle, key), args);
        for (Object arg : args) {
            assertTrue(key + " shows " + arg, text.contains(arg.toString()));
        }
    }

    private static List<String> sources() throws IOException {
        List<String> sources = new ArrayList<String>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // Walks all subdirectories and keeps only .java files; toArray gives Object[], hence
            // the cast.
            for (Object file : files.filter(p -> p.toString().endsWith(".java")).toArray()) {
                sources.add(new String(Files.readAllBytes((Path) file), StandardCharsets.UTF_8));
            }
        }
        return sources;
    }
}
