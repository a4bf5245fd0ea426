package com.quanovik.gbr.entity.location.encryption;

public class CRC32 {

    public int crc32(byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }
}
