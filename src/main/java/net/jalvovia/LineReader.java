/*
 * Reads one line from a stream a byte at a time, so no bytes after the newline are consumed and
 * raw byte reads can continue from the same stream.
 */
package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

/**
 * 基于{@link InputStream} 的逐行读取器。
 */
public class LineReader {

    /**
     * 从流中读取一行，去掉\r和\n。
     *
     * @param stream 输入流对象
     * @return 返回读取的行，流为空、没有读到任何字节或者Socket异常时返回null
     */
    public String readLine(InputStream stream) {
        String line = "";
        int count = 0;
        try {
            if (stream != null) {
                boolean isFinish = false;
                int val;
                while (!isFinish) {
                    //读取一个字节
                    val = stream.read();
                    //流结束
                    if (val < 0) {
                        break;
                    }
                    count++;
                    // Each byte becomes one char, so a multi-byte UTF-8 character turns into
                    // several chars in the range 0 to 255.
                    char c = (char) val;
                    if ('\n' == c) {
                        //读到换行符，一行结束
                        isFinish = true;
                        continue;
                    }
                    //忽略\r
                    if ('\r' != c) {
                        line = line + c;
                    }
                }
            }
        } catch (SocketException s) {
            return null;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

        //没有读到任何字节
        if (count == 0) {
            return null;
        }

        return line;
    }

    /**
     * 不声明受检异常直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
