/*
 * Downloads the player script once per version and pulls out the signature function's steps with
 * regular expressions. It keeps those steps in a static map and replays them on a StringBuilder.
 */
package downloaders.idmaro.com.videodownloder.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a scrambled signature ("s") into the real one with the steps the player script of a version
 * applies before it sets "signature": reverse, splice(0,b) (drop the first b characters) and swap
 * (a[0] with a[b % length]). The steps of each version are read once and kept.
 */
public class dischiper {
    /**
     * Read and written only inside the synchronized GetSteps. Only complete parses are stored, so
     * a version that failed is fetched again on its next call.
     */
    private static final Map<String, List<String[]>> STEPS = new HashMap<String, List<String[]>>();

    /**
     * Returns the signature unchanged when the script of that version cannot be loaded or read.
     */
    public static String DecipherWithVersion(String signature, String version) {
        List<String[]> steps = GetSteps(version);
        StringBuilder a = new StringBuilder(signature);
        for (String[] step : steps) {
            // The number always comes from the \d+ group, so parsing cannot fail; reverse ignores
            // it.
            int b = Integer.parseInt(step[1]);
            if (step[0].equals("reverse")) {
                a.reverse();
            } else if (step[0].equals("splice")) {
                // Capped at the length, so a count longer than the text empties it instead of
                // throwing.
                a.delete(0, Math.min(b, a.length()));
            } else if (a.length() > 0) {
                // Example: for "abcde" and b = 7, i = 7 % 5 = 2, so a and c change places and the
                // result is "cbade". The length check above avoids a modulo by zero on empty text.
                int i = b % a.length();
                char c = a.charAt(0);
                a.setCharAt(0, a.charAt(i));
                a.setCharAt(i, c);
            }
        }
        return a.toString();
    }

    private static synchronized List<String[]> GetSteps(String version) {
        List<String[]> steps = STEPS.get(version);
        if (steps != null)
            return steps;
        steps = new ArrayList<String[]>();
        String js = resolver.DownloadPage("http://www.youtube.com/yts/jsbin/player-" + version + "/base.js");
        // The function whose result is set as "signature": NAME=function(a){a=a.split("");...;return a.join("")}
        Matcher name = Pattern.compile("\"signature\",\\s*([\\w$]+)\\(").matcher(js);
        if (!name.find())
            return steps;
        Matcher body = Pattern.compile(Pattern.quote(name.group(1))
                + "=function\\(a\\)\\{a=a\\.split\\(\"\"\\);(.*?)return a\\.join\\(\"\"\\)").matcher(js);
        if (!body.find())
            return steps;
        // Each step calls a member of a helper object: OBJ.MEMBER(a,NUMBER)
        Matcher call = Pattern.compile("([\\w$]+)\\.([\\w$]+)\\(a,(\\d+)\\)").matcher(body.group(1));
        while (call.find()) {
            Matcher def = Pattern.compile("var " + Pattern.quote(call.group(1)) + "=\\{(.*?)\\}\\};").matcher(js);
            // A missing helper object or member throws away every step read so far and returns an
            // empty list that is not stored, so the signature comes back unchanged.
            if (!def.find())
                return new ArrayList<String[]>();
            // [^}]* stops at the first closing brace, so only the member's opening block is
            // examined.
            Matcher member = Pattern.compile("(?:^|,)\\s*" + Pattern.quote(call.group(2))
                    + ":function\\(a(?:,b)?\\)\\{([^}]*)").matcher(def.group(1));
            if (!member.find())
                return new ArrayList<String[]>();
            String code = member.group(1);
            // Chosen by substring: a member whose code mentions neither reverse nor splice is
            // taken to be a swap.
            String kind = code.contains("reverse") ? "reverse" : code.contains("splice") ? "splice" : "swap";
            steps.add(new String[]{kind, call.group(3)});
        }
        STEPS.put(version, steps);
        return steps;
    }
}
