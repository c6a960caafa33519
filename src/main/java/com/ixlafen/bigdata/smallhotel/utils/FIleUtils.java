/*
 * Static helper that deletes a file by path and discards whether deletion succeeded.
 */
package com.ixlafen.bigdata.smallhotel.utils;

import java.io.File;

public class FIleUtils {

    /**
     * 删除文件；路径为空或文件已不在时什么也不做
     */
    public static void delete(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
