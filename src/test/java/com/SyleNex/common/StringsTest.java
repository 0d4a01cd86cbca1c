/*
 * Collects every string and string-array resource from the values folders, joins all main Java
 * sources, and gathers the manifest plus each layout or menu file whose name the code references.
 * It then runs several checks over these texts and adds a readable line for each problem to one
 * sorted set. The assertion compares that set, joined by newlines, with the empty string, so a
 * failure prints every problem at once. readsAsName, words and normal decide when a text is only
 * its name; arguments splits a call's arguments; find, files and read do the scanning and file
 * reading.
 */
package com.SyleNex.common;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The texts the code reads (R.string / R.array in the code, @string / @array in the layouts and menus it
 * inflates, the manifest) do not read as their own names made into words, and each text the code fills
 * (String.format, getString(id, args), .replace("[x]", ...)) holds the values it is given; none is shown unfilled.
 */
public class StringsTest {

    /** Names that are plain English as they stand, and the two ad ids only GoogleNativeAd.loadNativeAds reads (nothing calls it). */
    static final Set<String> PLAIN = new HashSet<>(Arrays.asList("demo_class_booked", "get_unlimited_keys", "get_your_city_rank",
            "go_back_to_homework", "my_rank_among_friends", "play_smart_revision", "please_select_a_course", "upgrade_to_pro",
            "chat_with_us", "sound_and_notification_settings", "native_ad_unit_id", "native_template_id"));
    /** Shown once the quiz's time is up: the time it is given is then below zero. */
    static final Set<String> DROPS_ON_PURPOSE = new HashSet<>(Arrays.asList("chat_choose_4_coin_message_end"));
    /**
     * A name holding any of these words, and whose text equals its own words, is flagged as
     * read-as-name.
     */
    static final Set<String> ROLE_WORDS = new HashSet<>(Arrays.asList(("text button btn title heading subheading header prefix suffix "
            + "message msg label tv txt layout popup desc description hint subtitle hw string str toast dialog banner icon img image view").split(" ")));
    /**
     * Matches format specifiers such as %s, %1$d, %.2f or %,d; group 1 holds the explicit position
     * when one is given, so "%2$s" yields "2".
     */
    static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?[-#+ 0,(]*\\d*(?:\\.\\d+)?[sdfxXc]");
    /**
     * Matches getString(R.string.x) or getText(R.string.x), optionally after a dotted receiver or
     * getResources(); group 1 is the resource name.
     */
    static final String GET = "(?:\\w+\\.)*(?:getResources\\(\\)\\.)?get(?:String|Text)\\(\\s*R\\.string\\.(\\w+)\\s*\\)";

    /**
     * Every check adds to one problems set, and a single assertion reports them all together.
     */
    @Test
    public void readTextsAreWordsAndFilledTextsShowTheirValues() throws IOException {
        // Keyed by name, so a name defined in several values folders keeps whichever folder's text
        // is read last.
        Map<String, String> strings = new HashMap<>();
        Map<String, List<String>> arrays = new HashMap<>();
        for (Path values : files("src/main/res", ".xml")) {
            // Only folders whose names start with "values" hold string definitions, for example
            // values and values-hi.
            if (!values.getParent().getFileName().toString().startsWith("values")) continue;
            String xml = read(values);
            // Non-greedy and DOTALL, so multi-line texts are captured whole; the text stays raw
            // XML, escapes included.
            for (Matcher m = Pattern.compile("<string name=\"(\\w+)\"[^>]*>(.*?)</string>", Pattern.DOTALL).matcher(xml); m.find(); ) strings.put(m.group(1), m.group(2));
            for (Matcher m = Pattern.compile("<string-array name=\"(\\w+)\"[^>]*>(.*?)</string-array>", Pattern.DOTALL).matcher(xml); m.find(); ) {
                List<String> items = new ArrayList<>();
                // Each item's raw text, in file order.
                for (Matcher i = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL).matcher(m.group(2)); i.find(); ) items.add(i.group(1));
                arrays.put(m.group(1), items);
            }
        }
        // code is all sources joined, for name lookups; java keeps each file's text on its own,
        // for per-file checks and messages.
        StringBuilder code = new StringBuilder();
        Map<Path, String> java = new HashMap<>();
        for (Path p : files("src/main/java", ".java")) { java.put(p, read(p)); code.append(java.get(p)); }
        // Layouts and menus the code names; resource files that are never referenced are left out
        // of the checks.
        Set<String> shown = new HashSet<>(find("(?:R\\.(?:layout|menu)\\.)(\\w+)", code));
        // The manifest is always included, since its @string references are read with no code
        // naming it.
        StringBuilder resources = new StringBuilder(read(Paths.get("src/main/AndroidManifest.xml")));
        for (Path p : files("src/main/res", ".xml")) {
            String dir = p.getParent().getFileName().toString(), name = p.getFileName().toString().replace(".xml", "");
            // Only layout* and menu* files whose base name appears among the names the code
            // references.
            if ((dir.startsWith("layout") || dir.startsWith("menu")) && shown.contains(name)) resources.append(read(p));
        }
        // A TreeSet sorts the messages and drops duplicates, so the failure text is stable between
        // runs.
        Set<String> problems = new TreeSet<>();
        for (String name : find("@string/(\\w+)", resources)) {
            // A layout or manifest cannot fill a placeholder, so a referenced text holding one
            // would be shown as the raw specifier.
            if (strings.containsKey(name) && PLACEHOLDER.matcher(strings.get(name)).find()) problems.add(name + ": a layout shows it unfilled");
        }
        // A name counts as read if the code uses R.string.x or a shown resource uses @string/x.
        Set<String> readStrings = new HashSet<>(find("R\\.string\\.(\\w+)", code));
        readStrings.addAll(find("@string/(\\w+)", resources));
        for (String name : readStrings) {
            if (strings.containsKey(name) && readsAsName(name, strings.get(name))) problems.add(name + ": reads as its name");
        }
        // Appending resources to code here is code's last use, so both Java and XML array
        // references are searched at once.
        for (String name : find("(?:R\\.array\\.|@array/)(\\w+)", code.append(resources))) {
            // An array name with no definition yields no items and no problem.
            for (String item : arrays.getOrDefault(name, new ArrayList<>())) {
                // For example, array level_names with the item "Level names 1" normalizes to
                // "level names 1", which starts with "level names".
                if (normal(item).startsWith(words(name))) problems.add(name + ": item '" + item + "' reads as its name");
            }
        }
        for (Map.Entry<Path, String> file : java.entrySet()) {
            String s = file.getValue();
            // Finds every format( call and every getString(R.string.x, ...) that passes values.
            for (Matcher m = Pattern.compile("\\bformat\\(|getString\\(\\s*R\\.string\\.\\w+\\s*,").matcher(s); m.find(); ) {
                // Opens at the first '(' after the match, which is the call's own parenthesis.
                List<String> args = arguments(s, s.indexOf('(', m.start()));
                // A leading Locale argument, as in String.format(Locale.US, ...), is not the
                // format text, so it is removed.
                if (!args.isEmpty() && args.get(0).startsWith("Locale")) args.remove(0);
                if (args.isEmpty()) continue;
                String name = null;
                // For format the first argument must itself be a getString or getText call; for
                // getString it must be R.string.x.
                Matcher direct = Pattern.compile(m.group().startsWith("format") ? GET : "R\\.string\\.(\\w+)").matcher(args.get(0));
                if (direct.matches()) name = direct.group(1);
                else if (args.get(0).matches("\\w+")) {
                    // For a bare variable, looks back up to 600 characters for an assignment from
                    // getString, allowing a (String) cast; the loop keeps the last match, which is
                    // the one nearest the call.
                    Matcher set = Pattern.compile("\\b" + args.get(0) + "\\s*=\\s*(?:\\(String\\)\\s*)?" + GET).matcher(s.substring(Math.max(0, m.start() - 600), m.start()));
                    while (set.find()) name = set.group(1);
                }
                // Names that cannot be resolved, are undefined, or appear in DROPS_ON_PURPOSE are
                // skipped.
                if (name == null || !strings.containsKey(name) || DROPS_ON_PURPOSE.contains(name)) continue;
                int needed = 0, auto = 0, given = args.size() - 1;
                // needed is the highest position used: "%1$s of %2$d" gives 2, and "%s and %s"
                // gives 2 through auto; explicit positions do not advance auto.
                for (Matcher p = PLACEHOLDER.matcher(strings.get(name)); p.find(); ) needed = Math.max(needed, p.group(1) != null ? Integer.parseInt(p.group(1)) : ++auto);
                // Values are passed to a text that has no specifier to show them.
                if (needed == 0 && given > 0) problems.add(name + ": drops the values " + file.getKey().getFileName() + " gives it");
                if (needed > given) problems.add(name + ": wants " + needed + " values, " + file.getKey().getFileName() + " gives " + given);
            }
            // A text that is set directly from getString, with no values, still shows any
            // placeholder it holds.
            for (Matcher m = Pattern.compile("(?:setText|setTitle|setMessage)\\(\\s*" + GET + "\\s*\\)").matcher(s); m.find(); ) {
                if (strings.containsKey(m.group(1)) && PLACEHOLDER.matcher(strings.get(m.group(1))).find()) problems.add(m.group(1) + ": " + file.getKey().getFileName() + " shows it unfilled");
            }
            for (Matcher m = Pattern.compile(GET + "\\s*\\.replace\\(\\s*\"([^\"]+)\"").matcher(s); m.find(); ) {
                // If the text lacks the target of replace, the replace changes nothing; group 2 is
                // that literal target.
                if (strings.containsKey(m.group(1)) && !strings.get(m.group(1)).contains(m.group(2))) problems.add(m.group(1) + ": holds no " + m.group(2));
            }
        }
        assertEquals("", String.join("\n", problems));
    }

    /** The text is the name made into words, and the name is no plain phrase: it holds a role word (button, title...), a digit, three or more words, or one long run-together word. */
    static boolean readsAsName(String name, String text) {
        String words = words(name);
        // Placeholders are stripped before comparing, so name submit_button with the text "Submit
        // button" matches "submit button".
        if (PLAIN.contains(name) || !normal(PLACEHOLDER.matcher(text).replaceAll("")).equals(words)) return false;
        List<String> w = Arrays.asList(words.split(" "));
        // Continuing the example, "button" is a role word, so the result is true; a one-word name
        // needs at least 10 characters.
        return w.stream().anyMatch(ROLE_WORDS::contains) || name.matches(".*\\d.*") || w.size() >= 3 || (w.size() == 1 && name.length() >= 10);
    }

    /**
     * Splits camelCase and underscores: "quizTitle_2" becomes "quiz Title 2", then normalizes to
     * "quiz title 2".
     */
    static String words(String name) {
        return normal(name.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ").replace('_', ' '));
    }

    static String normal(String text) {
        // Lowercases, unescapes \', turns each run of characters other than a–z and 0–9 into one
        // space, then trims: "Don\'t go!" becomes "don t go". Letters of other scripts also become
        // spaces.
        return text.toLowerCase().replaceAll("\\\\'", "'").replaceAll("[^a-z0-9]+", " ").trim();
    }

    /** The comma-separated arguments of the call whose '(' is at open. */
    static List<String> arguments(String s, int open) {
        List<String> args = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Bracket depth; 1 means inside the call's own parentheses.
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            // A quoted literal is copied whole, stepping over escaped characters, so commas and
            // brackets inside it never split an argument.
            if (c == '"' || c == '\'') {
                int end = i + 1;
                while (end < s.length() && s.charAt(end) != c) end += s.charAt(end) == '\\' ? 2 : 1;
                // Math.min keeps an unterminated literal at the end of the text from reading past
                // its length.
                cur.append(s, i, Math.min(end + 1, s.length()));
                i = end;
                continue;
            }
            // The call's own opening bracket is not kept; nested openers raise depth and are
            // appended below.
            if ("([{".indexOf(c) >= 0 && depth++ == 0) continue;
            // The bracket that brings depth back to 0 closes the call and ends the scan; nested
            // closers are appended.
            if (")]}".indexOf(c) >= 0 && --depth == 0) break;
            // Only top-level commas split, so format(Locale.US, "%d of %d", a, f(b, c)) yields
            // four arguments, the last being "f(b, c)".
            if (c == ',' && depth == 1) { args.add(cur.toString().trim()); cur.setLength(0); } else cur.append(c);
        }
        // An empty call such as f() gives an empty list.
        if (cur.toString().trim().length() > 0) args.add(cur.toString().trim());
        return args;
    }

    static List<String> find(String regex, CharSequence text) {
        List<String> found = new ArrayList<>();
        // Group 1 of each match, in order, with duplicates kept.
        for (Matcher m = Pattern.compile(regex).matcher(text); m.find(); ) found.add(m.group(1));
        return found;
    }

    static List<Path> files(String root, String ending) throws IOException {
        // Recursive walk filtered by suffix; try-with-resources closes the directory stream.
        try (Stream<Path> s = Files.walk(Paths.get(root))) {
            return s.filter(p -> p.toString().endsWith(ending)).collect(Collectors.toList());
        }
    }

    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), "UTF-8");
    }
}
