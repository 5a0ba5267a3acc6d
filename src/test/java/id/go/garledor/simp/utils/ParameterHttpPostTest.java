/*
 * Checks ParameterHttpPost's three output forms: the URL-encoded body, the conversion to and from
 * ContentJson, and the multipart part text.
 */
package id.go.garledor.simp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** J17: the request body built by ParameterHttpPost. */
@RunWith(RobolectricTestRunner.class)
public class ParameterHttpPostTest {

    @Test
    public void buildEncodesEachValueOnceAndSkipsNull() {
        String body = new ParameterHttpPost()
                .val("search", "a&b c=d")
                .val("length", 15)
                .val("length", 20)
                .val("filter", (String) null)
                .build();
        // Pair order is not fixed, so pairs are compared as a set. The later value for a repeated
        // key replaces the earlier one, a null value is left out, and values are form-encoded: &
        // becomes %26, = becomes %3D and a space becomes +.
        assertEquals(new HashSet<>(Arrays.asList("search=a%26b+c%3Dd", "length=20")),
                new HashSet<>(Arrays.asList(body.split("&"))));
        assertEquals("", new ParameterHttpPost().build());
    }

    @Test
    public void jsonInAndOut() {
        ContentJson in = new ContentJson("{\"tahun\":\"2024\",\"n\":3,\"o\":{\"k\":1}}");
        ParameterHttpPost post = new ParameterHttpPost().json(in);
        // data holds every value as a string: the number 3 becomes "3" and the nested object
        // becomes its JSON text.
        assertEquals("2024", post.data.get("tahun"));
        assertEquals("3", post.data.get("n"));
        assertEquals("{\"k\":1}", post.data.get("o"));

        ContentJson out = post.toJson();
        assertEquals("2024", out.getString("tahun"));
        // toJson returns a number that getInt reads back as 3.
        assertEquals(3, out.getInt("n"));
    }

    @Test
    public void metaPartHasOnePartPerValue() {
        String meta = new ParameterHttpPost().val("id", "7 8").toMetaPart();
        // The value is form-encoded here too, so "7 8" becomes "7+8", and each part ends with
        // CRLF.
        assertEquals("-----------------------------boundary\r\n"
                + "Content-Disposition: form-data; name=\"id\"\r\n\r\n7+8\r\n", meta);
        // Two values give two boundary lines, so splitting on "boundary" yields three pieces.
        assertTrue(new ParameterHttpPost().val("a", 1).val("b", 2).toMetaPart().split("boundary").length == 3);
    }
}
