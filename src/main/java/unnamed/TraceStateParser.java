/*
 * Parses a comma-separated list of key=value members into a TraceState, checks each member against
 * key and value rules, and rebuilds the pairs in their input order. All work happens in the single
 * static parse method, which collects pairs in a TraceStateBuilder before building the result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Contains utility methods for reading W3C {@code TraceState} fields.
 */
public abstract class TraceStateParser {
    /**
     * Splits on commas with any spaces or tabs around them; Pattern.split drops trailing empty
     * pieces.
     */
    public static final Pattern LIST_MEMBER_SPLIT = Pattern.compile("[ \t]*,[ \t]*");

    /**
     * Parses a {@code TraceState} from a {@code String}.
     * Invalid entries are discarded.
     *
     * @param traceStateString the {@code String} to parse.
     * @return the parsed {@code TraceState}, or {@code null} if the list is malformed.
     */
    public static TraceState parse(String traceStateString) {
        TraceStateBuilder traceStateBuilder = new TraceStateBuilder();
        String[] listMembers = LIST_MEMBER_SPLIT.split(traceStateString);
        if (listMembers.length > 32) {
            InternalLogger.warn("TraceState has too many elements.");
            return null; // just return invalid
        }
        // Walks members from last to first; the final loop walks the pairs backwards again,
        // restoring input order.
        for (int i = listMembers.length - 1; i >= 0; i--) {
            String listMember = listMembers[i];
            int firstEqualChar = listMember.indexOf('=');
            // An empty input string arrives here as one empty member and returns null.
            if (firstEqualChar == -1) {
                InternalLogger.warn("Invalid TraceState list-member format.");
                return null;
            }
            String key = listMember.substring(0, firstEqualChar);
            String value = listMember.substring(firstEqualChar + 1);
            // Keys must be 1 to 256 chars, start with a-z or a digit, and continue with a-z,
            // digits, _ - * / and at most one @.
            if (key.length() > 256 || key.length() < 1) {
                continue;
            }
            // validate key
            char firsChar = key.charAt(0);
            if ((firsChar < 'a' || firsChar > 'z') && (firsChar < '0' || firsChar > '9')) {
                continue; // invalid first char for key
            }
            boolean multiTenanted = false;
            boolean validKey = true;
            for (int j = 1; j < key.length(); j++) {
                firsChar = key.charAt(j);
                if ((firsChar < 'a' || firsChar > 'z') && (firsChar < '0' || firsChar > '9')
                        && firsChar != '_' && firsChar != '-' && firsChar != '@' && firsChar != '*'
                        && firsChar != '/') {
                    validKey = false;
                    break; // invalid char for key
                } else {
                    if (firsChar == '@') {
                        // An @ is allowed once, at index 240 or less, with 1 to 13 chars after it:
                        // vendor@sys passes, but vendor@ and a@b@c fail.
                        if (multiTenanted || j > 240) {
                            validKey = false;
                            break;
                        }
                        // check second part of multi tenant key length
                        int remaining = key.length() - j - 1;
                        if (remaining > 13 || remaining == 0) {
                            validKey = false;
                            break;
                        }
                        multiTenanted = true;
                    }
                }
            }
            // numbers only allowed for multitenanted
            if (!multiTenanted && (firsChar = key.charAt(0)) >= '0' && firsChar <= '9') {
                continue;
            }
            // Values must be 1 to 256 chars with no trailing space and only printable ASCII 0x20
            // to 0x7e other than comma and equals.
            if (value.isEmpty() || value.length() > 256) {
                continue;
            }
            // value ending with space not allowed
            if (value.charAt(value.length() - 1) == ' ') {
                continue;
            }
            // validate value
            for (int j = 0; j < value.length(); j++) {
                char c = value.charAt(j);
                if (c == ',' || c == '=' || c < 0x20 || c > 0x7e) {
                    // Reuses validKey, so a bad value and a bad key are both dropped by the check
                    // below.
                    validKey = false;
                    break; // invalid char for value
                }
            }
            if (!validKey) {
                continue;
            }
            if (traceStateBuilder.count < 32) {
                boolean found = false;
                List<String> entries = traceStateBuilder.entries;
                // entries is a flat key, value, key, value list; a repeated key overwrites the
                // stored value, so the first occurrence in the input wins.
                for (int j = 0; j < entries.size(); j += 2) {
                    if (entries.get(j).equals(key)) {
                        found = true;
                        String previousValue = entries.get(j + 1);
                        entries.set(j + 1, value);
                        if (previousValue == null) {
                            traceStateBuilder.count++;
                        }
                        break;
                    }
                }
                if (!found) {
                    entries.add(key);
                    entries.add(value);
                    traceStateBuilder.count++;
                }
            }
        }
        TraceState result;
        if (traceStateBuilder.count == 0) {
            result = TraceStateBuilder.EMPTY;
        } else {
            List<String> entries = traceStateBuilder.entries;
            // A single pair is copied as it is, since reversing one pair changes nothing.
            if (entries.size() == 2) {
                result = new TraceState(new ArrayList<String>(entries));
            } else {
                String[] key = new String[traceStateBuilder.count * 2];
                int dstPos = 0;
                for (int i = entries.size() - 2; i >= 0; i -= 2) {
                    String keyStr = entries.get(i);
                    String valueStr = entries.get(i + 1);
                    if (valueStr != null) {
                        key[dstPos++] = keyStr;
                        key[dstPos++] = valueStr;
                    }
                }
                result = new TraceState(Arrays.asList(key));
            }
        }
        // Any dropped or duplicate member leaves fewer pairs than members, and the result is then
        // EMPTY: a=1,b=2 keeps both pairs, while a=1,a=2 or a=1,B=2 gives EMPTY.
        return (result.entries.size() / 2 == listMembers.length) ? result : TraceStateBuilder.EMPTY;
    }
}
