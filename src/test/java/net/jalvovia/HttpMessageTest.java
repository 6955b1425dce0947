/*
 * Unit tests of HttpMessage, a parser and writer for one HTTP request or response read from an
 * InputStream. Each test feeds UTF-8 text through parse and checks the HttpParseResult it returns.
 * It then reads the parsed fields, the body's bytes or the text that toString writes back. One
 * test parses two messages in turn from a single open stream, so parsing must stop at the end of
 * the first message and leave the stream open.
 */
package net.jalvovia;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.jalvovia.result.HttpParseResult;

import org.junit.Test;

public class HttpMessageTest {
    private static HttpParseResult parse(HttpMessage message, String text) {
        return message.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parsesARequestWithAContentLengthBodyAndWritesItBack() {
        HttpMessage request = new HttpMessage();
        assertEquals(HttpParseResult.HTTP_FRAME_OK,
                parse(request, "POST /api/server/list HTTP/1.1\r\nHost: mirror1.example\r\nContent-Length: 5\r\n\r\nhello"));
        assertEquals("POST", request.method);
        assertEquals("/api/server/list", request.path);
        // Header names are read back in lower case: "Host" is found under "host".
        assertEquals("mirror1.example", request.headers.get("host"));
        assertEquals("hello", new String(request.body.toByteArray(), StandardCharsets.UTF_8));
        String written = request.toString();
        assertEquals(true, written.startsWith("POST /api/server/list HTTP/1.1\r\n"));
        assertEquals(true, written.endsWith("\r\n\r\nhello\r\n"));
        // Splitting on a case-insensitive "content-length" gives one piece more than the number of
        // times it occurs, so minus one is the count: the header is written once, not duplicated.
        assertEquals(1, written.split("(?i)content-length").length - 1);

        HttpMessage built = new HttpMessage();
        built.body.chunks.add("naïve".getBytes(StandardCharsets.UTF_8));
        // A body set without parsing still gets a length in bytes: "naïve" is 6 UTF-8 bytes
        // because "ï" takes two.
        assertEquals(true, built.toString().contains("Content-Length:  6\r\n"));
    }

    @Test
    public void parsesAResponseWithAChunkedBody() {
        HttpMessage response = new HttpMessage();
        assertEquals(HttpParseResult.HTTP_FRAME_OK, parse(response,
                "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n6\r\n world\r\n0\r\n\r\n"));
        assertEquals(200, response.statusCode);
        assertEquals("OK", response.statusMessage);
        assertEquals(1, response.httpVersion.minor);
        assertEquals("hello world", new String(response.body.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void chunkedDataKeepsItsBytesAndLeavesTheNextMessageOnTheOpenStream() {
        // Chunk size 8 covers "naïve" (6 bytes) plus the CRLF after it, so that CRLF stays in the
        // body before the chunk's own terminator.
        byte[] bytes = ("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n8\r\nnaïve\r\n\r\n0\r\n\r\n"
                + "HTTP/1.1 204 Empty\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes) {
            @Override
            public void close() {
                // Fails the test if parse closes the stream, which must stay open for the second
                // message.
                throw new AssertionError("the caller's stream was closed");
            }
        };
        HttpMessage response = new HttpMessage();
        assertEquals(HttpParseResult.HTTP_FRAME_OK, response.parse(stream));
        assertEquals("naïve\r\n", new String(response.body.toByteArray(), StandardCharsets.UTF_8));
        // The same object parses the next message from where the first one ended.
        assertEquals(HttpParseResult.HTTP_FRAME_OK, response.parse(stream));
        assertEquals(204, response.statusCode);
    }

    @Test
    public void startLineErrors() {
        // Empty input cannot be read; two-word start lines and a non-numeric status code are
        // malformed; "XHTTP/1.1" and "HTTP/0.9" give a wrong version, while a status of -1 parses.
        assertEquals(HttpParseResult.HTTP_READING_ERROR, parse(new HttpMessage(), ""));
        assertEquals(HttpParseResult.MALFORMED_HTTP_FRAME, parse(new HttpMessage(), "hello there\r\n\r\n"));
        assertEquals(HttpParseResult.MALFORMED_HTTP_FRAME, parse(new HttpMessage(), "GET HTTP\r\n\r\n"));
        assertEquals(HttpParseResult.HTTP_WRONG_VERSION, parse(new HttpMessage(), "GET / XHTTP/1.1\r\n\r\n"));
        assertEquals(HttpParseResult.HTTP_WRONG_VERSION, parse(new HttpMessage(), "HTTP/0.9 200 OK\r\n\r\n"));
        assertEquals(HttpParseResult.MALFORMED_HTTP_FRAME, parse(new HttpMessage(), "HTTP/1.1 2x0 OK\r\n\r\n"));
        assertEquals(HttpParseResult.MALFORMED_HTTP_FRAME, parse(new HttpMessage(), "HTTP/1.1 200\r\n\r\n"));
        HttpMessage negative = new HttpMessage();
        assertEquals(HttpParseResult.HTTP_FRAME_OK, parse(negative, "HTTP/1.1 -1 Odd\r\n\r\n"));
        assertEquals(-1, negative.statusCode);
    }

    @Test
    public void bodyShorterThanItsLengthOrFollowedByOtherBytes() {
        HttpMessage shortBody = new HttpMessage();
        // A body shorter than its Content-Length is kept as read (3 of 10 bytes), but bytes after
        // a full body fail unless they are just a CRLF.
        assertEquals(HttpParseResult.HTTP_FRAME_OK, parse(shortBody, "HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc"));
        assertEquals("abc", new String(shortBody.body.toByteArray(), StandardCharsets.UTF_8));
        assertEquals(HttpParseResult.HTTP_BODY_PARSE_ERROR,
                parse(new HttpMessage(), "HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nabcXY"));
        assertEquals(HttpParseResult.HTTP_FRAME_OK,
                parse(new HttpMessage(), "HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nabc\r\n"));
        HttpMessage badLength = new HttpMessage();
        assertEquals(HttpParseResult.HTTP_FRAME_OK, parse(badLength, "HTTP/1.1 200 OK\r\nContent-Length: many\r\n\r\n"));
        // An unparsable Content-Length is not an error; getContentLength then gives 0.
        assertEquals(0, badLength.getContentLength());
    }
}
