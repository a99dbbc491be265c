package com.briritor.gh2.util;

/**
 * Mode 到索引的转换工具类
 */
public class ModeIndexMapper {

    /**
     * 将 Mode 转换为索引
     *
     * @param mode 模式
     * @return 索引，如果不支持则返回 -1
     */
    public static int mapModeToIndex(int mode) {
        // Mode 3 maps to 0, mode 8 to 1, and every other value to -1.
        switch (mode) {

            case 3:
                return 0;
            case 8:
                return 1;
            default:
                return -1;
        }
    }
}
