package ru.bravania.damask.damask_sync_api.utils;

import java.nio.charset.StandardCharsets;

public class Crc {

  /**
   * Reflected ECMA-182 polynomial, as used by CRC-64/XZ.
   */
  private static final long POLY = 0xC96C5795D7870F42L;
  private static final long[] TABLE = new long[256];

  static {
    for (int i = 0; i < 256; i++) {
      long crc = i;
      for (int j = 0; j < 8; j++) {
        crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLY : crc >>> 1;
      }
      TABLE[i] = crc;
    }
  }

  /**
   * CRC-64/XZ of the UTF-8 bytes of s; "123456789" gives 0x995DC9BBDF1939FA.
   */
  public static long crc64(String s) {
    long crc = -1L;
    for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
      crc = TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
    }
    return ~crc;
  }
}
