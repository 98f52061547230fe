/*
 * Json, which reads every answer of the backend: nested values, escapes, number types and errors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonTest {
    @Test public void nestedObjectsAndArrays() {
        // Whitespace around the root is skipped.
        Map<String, Object> root = Json.asObject(Json.parse(
                " {\"ok\":true,\"user\":{\"username\":\"abc\"},\"list\":[1,[false,null],{}],\"none\":null} "));
        assertEquals(Boolean.TRUE, root.get("ok"));
        assertEquals("abc", Json.asString(Json.asObject(root.get("user")).get("username")));
        List<Object> list = Json.asArray(root.get("list"));
        // Integers come back as Long, and nested arrays as lists that can hold null.
        assertEquals(Long.valueOf(1), list.get(0));
        assertEquals(Arrays.asList(Boolean.FALSE, null), list.get(1));
        assertTrue(Json.asObject(list.get(2)).isEmpty());
        assertNull(root.get("none"));
        // asString of a missing key gives "", and asArray of a non-array gives an empty list
        // rather than failing.
        assertEquals("", Json.asString(root.get("missing")));
        assertTrue(Json.asArray(root.get("ok")).isEmpty());
    }

    @Test public void escapes() {
        assertEquals("a\"b\\c/d\n\t中", Json.parse("\"a\\\"b\\\\c\\/d\\n\\t\\u4e2d\""));
    }

    @Test public void longAgainstDouble() {
        // A number without fraction or exponent is a Long; a decimal point or an exponent makes it
        // a Double, even when the value is whole.
        assertEquals(Long.valueOf(-42), Json.parse("-42"));
        assertEquals(Double.valueOf(2.0), Json.parse("2.0"));
        assertEquals(Double.valueOf(1500), Json.parse("1.5e3"));
    }

    @Test public void errorsNameTheirPosition() {
        // Positions count characters from 0: in {"a" 1} the 1 sits at index 5, and an unterminated
        // string reports its length, 4.
        for (String[] c : new String[][]{
                {"{\"a\" 1}", "缺少冒号（位置 5）"},
                {"[1 2]", "数组缺少逗号或右方括号（位置 3）"},
                {"1 2", "JSON 末尾存在多余内容（位置 2）"},
                {"\"abc", "字符串没有结束（位置 4）"},
                {"\"\\u12zz\"", "Unicode 转义不合法（位置 7）"},
                {"", "JSON 内容为空（位置 0）"}}) {
            try {
                Json.parse(c[0]);
                fail(c[0]);
            } catch (IllegalArgumentException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }
}
