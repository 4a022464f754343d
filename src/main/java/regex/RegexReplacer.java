package regex;

import java.util.regex.Pattern;

/**
 * Replaces every match of a regular expression in a text. Groups are referenced as $1.
 */
public class RegexReplacer {

    Pattern pattern;

    /**
     * Throws PatternSyntaxException, whose message tells the reason, when the pattern is not valid.
     */
    public RegexReplacer(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    public Replacer replacer(String replacement) {
        return new Replacer(replacement);
    }

    public class Replacer {

        String replacement;

        Replacer(String replacement) {
            this.replacement = replacement;
        }

        public String replace(String text) {
            // Each call makes a new Matcher, so one Replacer can be reused. In replaceAll, $n
            // inserts group n and a backslash escapes the next character.
            return pattern.matcher(text).replaceAll(replacement);
        }
    }
}
