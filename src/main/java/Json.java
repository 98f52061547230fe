/*
 * Parses JSON text into plain Java values. Objects become insertion-ordered LinkedHashMaps, arrays
 * become ArrayLists, strings become String, true/false become Boolean, null stays null, and
 * numbers become Long or Double. parse drives one Parser that walks the text with a single cursor
 * pos; each read method starts on its opening character and leaves pos just past what it consumed.
 * Errors are IllegalArgumentException with the cursor position appended, and the as* helpers
 * coerce parsed values with empty fallbacks.
 */
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 精简 JSON 解析器。 */
final class Json {
    private Json() {
    }

    static Object parse(String text) {
        Parser p = new Parser(text);
        Object v = p.readValue();
        p.skipWhitespace();
        // Only whitespace may follow the value; "1 2" fails here with position 2.
        if (p.pos < p.text.length()) {
            throw p.error("JSON 末尾存在多余内容");
        }
        return v;
    }

    static Map<String, Object> asObject(Object v) {
        // Any non-map value, including null, yields a new empty map, so callers can chain lookups
        // without null checks.
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
    }

    static List<Object> asArray(Object v) {
        return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
    }

    static String asString(Object v) {
        // null becomes an empty string, and other values use their String.valueOf form, so Long 5
        // gives "5" and Boolean true gives "true".
        return v == null ? "" : String.valueOf(v);
    }

    private static final class Parser {
        final String text;
        int pos;

        Parser(String text) {
            // Null input is treated as empty text, so parse(null) fails with the empty-content
            // error.
            this.text = text == null ? "" : text;
        }

        Object readValue() {
            skipWhitespace();
            if (pos >= text.length()) {
                throw error("JSON 内容为空");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                return readObject();
            }
            if (c == '[') {
                return readArray();
            }
            if (c == '"') {
                return readString();
            }
            if (c == 't') {
                expect("true");
                return Boolean.TRUE;
            }
            if (c == 'f') {
                expect("false");
                return Boolean.FALSE;
            }
            if (c == 'n') {
                expect("null");
                return null;
            }
            // Any other leading character is passed to readNumber, which raises the
            // unrecognised-value error when no number character is found there.
            return readNumber();
        }

        private Map<String, Object> readObject() {
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            // Skips the opening brace; readValue calls this only when pos is on '{'.
            pos++;
            skipWhitespace();
            if (peek() == '}') {
                pos++;
                return result;
            }
            while (true) {
                skipWhitespace();
                if (peek() != '"') {
                    throw error("对象键必须是字符串");
                }
                String key = readString();
                skipWhitespace();
                if (peek() != ':') {
                    throw error("缺少冒号");
                }
                pos++;
                Object value = readValue();
                // A repeated key overwrites the earlier value but keeps the key's original
                // position in the map.
                result.put(key, value);
                skipWhitespace();
                char next = peek();
                if (next == ',') {
                    pos++;
                    continue;
                }
                if (next == '}') {
                    pos++;
                    return result;
                }
                throw error("对象缺少逗号或右花括号");
            }
        }

        private List<Object> readArray() {
            List<Object> result = new ArrayList<Object>();
            pos++;
            skipWhitespace();
            if (peek() == ']') {
                pos++;
                return result;
            }
            while (true) {
                result.add(readValue());
                skipWhitespace();
                char next = peek();
                if (next == ',') {
                    pos++;
                    continue;
                }
                if (next == ']') {
                    pos++;
                    return result;
                }
                throw error("数组缺少逗号或右方括号");
            }
        }

        private String readString() {
            StringBuilder sb = new StringBuilder();
            // Skips the opening quote, and escapes are decoded as they are read.
            pos++;
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    if (pos >= text.length()) {
                        throw error("字符串转义不完整");
                    }
                    char e = text.charAt(pos++);
                    switch (e) {
                        case '"':
                            sb.append('"');
                            break;
                        case '\\':
                            sb.append('\\');
                            break;
                        case '/':
                            sb.append('/');
                            break;
                        case 'b':
                            sb.append('\b');
                            break;
                        case 'f':
                            sb.append('\f');
                            break;
                        case 'n':
                            sb.append('\n');
                            break;
                        case 'r':
                            sb.append('\r');
                            break;
                        case 't':
                            sb.append('\t');
                            break;
                        case 'u':
                            if (pos + 4 > text.length()) {
                                throw error("Unicode 转义不完整");
                            }
                            String hex = text.substring(pos, pos + 4);
                            pos += 4;
                            try {
                                sb.append((char) Integer.parseInt(hex, 16));
                            } catch (NumberFormatException ex) {
                                throw error("Unicode 转义不合法");
                            }
                            break;
                        default:
                            throw error("不支持的转义字符");
                    }
                    continue;
                }
                // Raw characters below 0x20, such as a literal newline, are rejected; they are
                // only accepted in escaped form.
                if (c < 0x20) {
                    throw error("字符串中包含控制字符");
                }
                sb.append(c);
            }
            throw error("字符串没有结束");
        }

        private Object readNumber() {
            int start = pos;
            while (pos < text.length()) {
                char c = text.charAt(pos);
                // Collects the longest run of number-like characters, then leaves validation to
                // Long.valueOf or Double.valueOf.
                if ((c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E') {
                    pos++;
                } else {
                    break;
                }
            }
            String s = text.substring(start, pos);
            if (s.isEmpty()) {
                throw error("无法识别的值");
            }
            try {
                // A dot or exponent selects Double, so "2.0" gives Double 2.0 and "2" gives Long
                // 2; an integer outside the long range fails with the number-format error.
                if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
                    return Double.valueOf(s);
                }
                return Long.valueOf(s);
            } catch (NumberFormatException ex) {
                throw error("数字格式不正确");
            }
        }

        private void expect(String word) {
            if (!text.startsWith(word, pos)) {
                throw error("期望 " + word);
            }
            pos += word.length();
        }

        private char peek() {
            // Returns '\0' at end of input, which matches no expected token, so truncated text
            // reaches each caller's own error.
            return pos < text.length() ? text.charAt(pos) : '\0';
        }

        void skipWhitespace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        RuntimeException error(String message) {
            // The reported position is the zero-based character index of the cursor at the time of
            // failure.
            return new IllegalArgumentException(message + "（位置 " + pos + "）");
        }
    }
}
