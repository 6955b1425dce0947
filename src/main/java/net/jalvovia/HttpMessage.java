/*
 * Parses one HTTP request or response from an InputStream into public fields and can write it back
 * out as text. parse resets every field, then, under a lock on the stream, reads the start line,
 * the headers and the body. It decodes the body as chunks when Transfer-Encoding is chunked and
 * uses Content-Length otherwise. Lines come from a LineReader that reads one byte at a time, and
 * body bytes come from readChunk, so neither reads past what it needs. toString rebuilds a
 * request-style start line, the headers and the body.
 */
package net.jalvovia;

import net.jalvovia.body.BodyBuffer;
import net.jalvovia.result.HttpParseResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 提供将原始数据封装成HTTP格式
 */
public class HttpMessage {


    /**
     * Shared by every parsing step. It holds no state between calls, so line reads and raw byte
     * reads can interleave on the same stream.
     */
    public LineReader lineReader;
    //Http协议版本
    public HttpVersion httpVersion = new HttpVersion(1, 1);

    /**
     * readHeaders stores keys lower-cased; toString may add a mixed-case Content-Length key.
     */
    public HashMap<String, String> headers = new HashMap<String, String>();
    //请求报文的请求方式如：(POST GET等)
    public String method = "";
    //请求报文的请求路径
    public String path = "";

    public BodyBuffer body = new BodyBuffer();
    //返回状态码
    public int statusCode = -1;
    //返回状态信息
    public String statusMessage = "";

    /**
     * 初始化行阅读器等数据。
     */
    public HttpMessage() {
        lineReader = new LineReader();
    }

    /**
     * 解析来自流数据的协议头。
     *
     * @参数消息输入流流对象
     * @返回一个解析结果
     */


    public HttpParseResult parseStartLine(InputStream message) {
        HttpParseResult result = HttpParseResult.HTTP_FRAME_OK;

        //固定五种情况 POST OPTIONS GET DELETE PUT 与 HTTP
        String startLine = lineReader.readLine(message);

        // Null means the stream ended before any byte was read or a SocketException occurred.
        if (startLine == null) {
            return HttpParseResult.HTTP_READING_ERROR;
        }

        // Rejecting lines without HTTP also guarantees at least one non-space token, so nextToken
        // below cannot run out.
        if (!startLine.contains("HTTP")) {
            return HttpParseResult.MALFORMED_HTTP_FRAME;
        }
        //空格分隔符
        StringTokenizer startLineTokens = new StringTokenizer(startLine, " ");

        String firstToken = startLineTokens.nextToken();
        // A request line such as GET /index.html HTTP/1.1 sets method GET, path /index.html and
        // version 1.1; any other first token falls to the checks below.
        if (firstToken.equals("POST") || firstToken.equals("GET") || firstToken.equals("OPTIONS") ||
                firstToken.equals("DELETE") || firstToken.equals("PUT")) {
            method = firstToken;
            if (startLineTokens.hasMoreTokens()) {
                path = startLineTokens.nextToken();
            } else {
                return HttpParseResult.MALFORMED_HTTP_FRAME;
            }

            if (startLineTokens.hasMoreTokens()) {
                firstToken = startLineTokens.nextToken();
            } else {
                return HttpParseResult.MALFORMED_HTTP_FRAME;
            }

            // Tokens after the version are ignored.
            if (firstToken.startsWith("HTTP/")) {
                httpVersion = new HttpVersion(firstToken);
            } else {
                return HttpParseResult.HTTP_WRONG_VERSION;
            }

        } else if (firstToken.startsWith("HTTP/")) {
            httpVersion = new HttpVersion(firstToken);

            // HttpVersion(String) leaves major at 0 when the token is too short, as in HTTP/1, and
            // HTTP/0.9 also gives 0, so both are rejected here.
            if (httpVersion.major == 0) {
                return HttpParseResult.HTTP_WRONG_VERSION;
            }

            if (startLineTokens.hasMoreTokens()) {
                firstToken = startLineTokens.nextToken();
            } else {
                return HttpParseResult.MALFORMED_HTTP_FRAME;
            }

            //状态码必须是整数（可以带负号）
            boolean toatusCodeIsDigit = false;
            // Accepts an optional leading minus followed by one or more characters between '/' and
            // ':', which are '0' to '9': 404 and -1 pass, while - and 4a4 fail.
            if (firstToken != null) {
                final int len = firstToken.length();
                if (len != 0) {
                    int i = 0;
                    boolean valid = true;
                    if (firstToken.charAt(0) == '-') {
                        if (len != 1) {
                            i = 1;
                        } else {
                            valid = false;
                        }
                    }
                    for (; valid && i < len; i++) {
                        char c = firstToken.charAt(i);
                        if (c <= '/' || c >= ':') {
                            valid = false;
                        }
                    }
                    toatusCodeIsDigit = valid;
                }
            }


            if (!toatusCodeIsDigit) {
                return HttpParseResult.MALFORMED_HTTP_FRAME;
            }
            // A digit string outside int range, such as 99999999999, passes the check but makes
            // parseInt throw NumberFormatException.
            statusCode = Integer.parseInt(firstToken);

            if (startLineTokens.hasMoreTokens()) {
                // nextToken with an empty delimiter set returns the rest of the line with its
                // spaces, so HTTP/1.1 404 Not Found gives statusMessage Not Found after trim.
                statusMessage = startLineTokens.nextToken("").trim();
            } else {
                return HttpParseResult.MALFORMED_HTTP_FRAME;
            }
        } else {

            return HttpParseResult.MALFORMED_HTTP_FRAME;
        }

        return result;
    }

    /**
     * 从流中读取标头并存储
     *
     * @参数消息
     * 输入流
     * @return一个解析结果
     */
    public HttpParseResult readHeaders(InputStream message) {
        //现在解析标头
        String headerLine;
        // Reads until an empty line or the end of the stream. A header line holding only \r\n
        // comes back empty because LineReader drops \r.
        for (; ; ) {
            //读一行认为是一个标头的数据
            headerLine = lineReader.readLine(message);

            if ((headerLine == null) || (headerLine.length() == 0)) {
                //发现空行分隔标头和正文
                break;
            }
            //我们在标题数据中拿到 : 我们保存到hashMap
            int colonPos = headerLine.indexOf(":");

            // Lines without a colon, or starting with one, are skipped. The split is at the first
            // colon, so Host: example:80 stores host as example:80, and a repeated name keeps only
            // its last value.
            if (colonPos > 0) {
                //获取 : 前面的字符串 作为键值
                String header = headerLine.substring(0, colonPos).trim();
                //获取: 后面的字符串 作为值
                String value = headerLine.substring(colonPos + 1).trim();
                //转换为小写添加到map中
                headers.put(header.toLowerCase(), value);
            }

        }

        if (headers.containsKey("Host".toLowerCase())) {
            String host = headers.get("Host".toLowerCase()).toString();
        }

        // The result does not depend on what was read.
        return HttpParseResult.HTTP_FRAME_OK;
    }

    /**
     * 获取内容长度
     *
     * @返回内容长度的大小,
     * 否则返回0。
     */
    public int getContentLength() {
        // Returns 0 when the header is absent or not a valid int. A negative value is returned as
        // is, and readBody treats it like 0.
        int ret = 0;

        if (headers.containsKey("Content-Length".toLowerCase())) {
            try {
                ret = Integer.parseInt(headers.get("Content-Length".toLowerCase()));
            } catch (NumberFormatException e) {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * 从流中读取正文
     * 正文应严格按照Content-Length
     *
     * @参数消息输入流输入流
     * @return一个解析结果
     */
    public HttpParseResult readBody(InputStream message) throws IOException {
        HttpParseResult result = HttpParseResult.HTTP_FRAME_OK;

        //按4089字节分块读取正文
        int contentLength = getContentLength();
        if (contentLength > 0) {
            int bufferLength = 4089;
            // For example, Content-Length 10000 gives 10000 % 4089 = 1822 and 2 + 1 = 3 reads of
            // 4089, 4089 and 1822 bytes; 8178 gives 0 and exactly 2 full reads.
            int lastBufferLength = contentLength % bufferLength;
            int bufferCount = contentLength / bufferLength + (lastBufferLength == 0 ? 0 : 1);

            BodyBuffer bodyBuffer = new BodyBuffer();

            //循环拼接buffer
            for (int i = 0; i < bufferCount; i++) {
                //最后一个不满的块
                if ((lastBufferLength != 0) && (i == (bufferCount - 1))) {
                    int expected = contentLength - (i * bufferLength);
                    byte[] buffer = readChunk(message, expected);
                    if (buffer.length > 0) {
                        bodyBuffer.chunks.add(buffer);
                    }
                    // A short read means the stream ended: the loop stops and the body keeps only
                    // the bytes received.
                    if (buffer.length < expected) {
                        break;
                    }
                } else {
                    //读取字节数据存放到这里
                    byte[] buffer = readChunk(message, bufferLength);
                    if (buffer.length > 0) {
                        bodyBuffer.chunks.add(buffer);
                    }
                    if (buffer.length < bufferLength) {
                        break;
                    }
                }

                int avabile = bodyBuffer.chunks.size();
            }
            // 读取正文末尾的\r\n
            if (message.available() > 0) {
                if ((message.read() != '\r') || (message.read() != '\n')) {
                    result = HttpParseResult.HTTP_BODY_PARSE_ERROR;

                    return result;
                }
            }

            //如果正常则添加
            body = bodyBuffer;
        } else {

            //初始化一个body
            body = new BodyBuffer();
        }

        return result;
    }



    /**
     * 解析请求报文
     *
     * @param message HTTP请求报文字输入流
     * @return 返回一个解析结果
     */
    public HttpParseResult parse(InputStream message) {
        // Every field is reset first, so a reused instance keeps nothing from the previous
        // message, even when parsing fails early.
        HttpParseResult result = HttpParseResult.HTTP_FRAME_OK;
        // The block below locks the stream object, so parse calls that share one stream from
        // different threads each read a whole message in turn.
        try {
            httpVersion = new HttpVersion(1, 1);
            headers = new HashMap<String, String>();
            method = "";
            path = "";
            body = new BodyBuffer();
            statusCode = -1;
            statusMessage = "";
            //同步请求流加锁
            synchronized (message) {
                //解析请求的第一行数据
                result = parseStartLine(message);
                //解析成功获取之后的数据
                if (result == HttpParseResult.HTTP_FRAME_OK) {
                    //读标头
                    result = readHeaders(message);
                    //block（分块传输)
                    if (headers.containsKey("Transfer-Encoding".toLowerCase())) {
                        String block = headers.get("Transfer-Encoding".toLowerCase()).toString();
                        // The header value must equal chunked exactly, so Chunked or a list such
                        // as gzip, chunked falls back to readBody.
                        if (block.equals("chunked")) {
                            String line;
                            BodyBuffer chunkedBody = new BodyBuffer();
                            int contentLength = 0;

                            //逐字节读取，不预读下一条报文，也不关闭调用者的流
                            while ((line = lineReader.readLine(message)) != null ) {
                                //首先获取这个块的大小
                                try {
                                    //分块传输特点是 数据长度开始+数据+数据长度+数据+.......+0
                                    long lgn = Long.parseLong(line.toUpperCase(), 16);
                                    // Each size line is hex, so 1A means 26 bytes. A size with
                                    // extensions such as 1a;name=v is not a number and ends the
                                    // body. The long is narrowed to int.
                                    contentLength = (int) lgn;
                                    if (contentLength == 0) {
                                        //读掉结尾的空行
                                        lineReader.readLine(message);
                                        // A zero-size chunk ends the body after one more line is
                                        // read: the blank line after the last chunk.
                                        break;
                                    }
                                } catch (NumberFormatException nfe) {
                                    // A size line that is not hex ends the body with the chunks
                                    // read so far, and the result stays OK.
                                    break;
                                }
                                //数据按块大小的字节数读取，其中的换行和多字节字符原样保留
                                chunkedBody.chunks.add(readChunk(message, contentLength));
                                //读掉块末尾的\r\n
                                lineReader.readLine(message);
                            }

                            //将处理好的数据放入body中
                            body = chunkedBody;

                        } else {
                            //读一个body
                            result = readBody(message);
                        }
                    } else {
                        //读一个body
                        result = readBody(message);
                    }
                }
            }
        } catch (SocketTimeoutException s) {

            // SocketTimeoutException is an IOException, so it has to be caught first. LineReader
            // rethrows a timeout unchanged, so one raised while reading a line also ends here.
            result = HttpParseResult.SOCKET_ERROR;
        } catch (IOException e) {
            // Other IOExceptions leave undeclared, thrown as if unchecked.
            throw sneakyThrow(e);
        }
        return result;
    }


    /**
     * 获取HTTP协议信息
     *
     * @return 返回HTTP格式的字符串
     */
    public String toString() {
        // Only method, path and version are written, so a parsed response prints as a space
        // followed by its version; statusCode and statusMessage are not included.
        String httpLine = "";

        if (!method.equals("")) {
            httpLine += method + " ";
        }

        httpLine += path + " " + httpVersion.toString() + CRLF;

        // Adds Content-Length to the headers map itself when the body is non-empty and neither
        // spelling is present, so later calls find it already set.
        if (!headers.containsKey("Content-Length") && !headers.containsKey("Content-Length".toLowerCase())) {
            if (body.chunks.size() > 0) {
                headers.put("Content-Length", String.valueOf(body.toByteArray().length));
            }
        }

        for (Object key : headers.keySet()) {
            Object value = headers.get(key);

            // Each header is written as name, colon, two spaces and value.
            httpLine += key.toString() + ": " + " " + value.toString() + CRLF;
        }

        httpLine += CRLF;

        try {
            // The body is decoded as UTF-8, which every Java platform supports, so the catch is
            // not reached in practice.
            httpLine += new String(body.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpLine += CRLF;

        return httpLine;
    }

    /**
     * 从流中读取最多 length 个字节，流结束时返回已读取的部分
     */
    private static byte[] readChunk(InputStream message, int length) throws IOException {
        // Reads byte by byte so nothing past length is consumed. At end of stream it returns a
        // copy of only the bytes read, so 3 bytes of 5 requested give a 3-byte array; a length of
        // 0 gives an empty array.
        byte[] buffer = new byte[length];
        int read = 0;
        while (read < length) {
            int val = message.read();
            if (val < 0) {
                break;
            }
            buffer[read++] = (byte) val;
        }
        return read == length ? buffer : Arrays.copyOf(buffer, read);
    }

    /**
     * 不声明受检异常直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so a checked exception passes without a
        // throws clause. The RuntimeException return type lets callers write throw sneakyThrow(e),
        // which ends the statement for the compiler.
        throw (T) thrown;
    }

    public static final String CRLF = "\r\n";
}
