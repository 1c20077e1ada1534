/*
 * Reports whether anything, file or directory, exists at a filesystem path.
 */
package com.jalvirex.mobile.account.base.utils;

import java.io.File;

public class FileHelper
{
    public static boolean fileIsExists(String path)
    {
        return new File(path).exists();
    }
}
