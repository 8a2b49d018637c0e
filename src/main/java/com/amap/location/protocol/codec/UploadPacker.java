package com.amap.location.protocol.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Packs parts into one upload: for each part its type (1 byte), its length (4 bytes, big-endian)
 * and its bytes.
 */
public class UploadPacker {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public void add(byte[] part, int type) throws IOException {
        out.writeByte(type);
        out.writeInt(part.length);
        out.write(part);
    }

    public byte[] pack() {
        return bytes.toByteArray();
    }
}
