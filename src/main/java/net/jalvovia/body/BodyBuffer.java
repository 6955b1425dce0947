/*
 * Holds a message body as the chunks read, in order, and joins them on demand.
 */
package net.jalvovia.body;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 报文正文，按读取到的块保存
 */
public class BodyBuffer {

    public List<byte[]> chunks = new ArrayList<byte[]>();

    public BodyBuffer() {
    }

    /**
     * 按顺序拼接所有块
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            // Each chunk is written whole, in list order; an empty list gives a zero-length array.
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }
}
