package net.jalvovia.body;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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
     * 以 UTF-8 编码的字符串作为一个块
     */
    public BodyBuffer(String body) {
        if (body.length() > 0) {
            chunks.add(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 按顺序拼接所有块
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }
}
