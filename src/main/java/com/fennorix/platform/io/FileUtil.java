/*
 * Resolves game files against the user.dir system property and reads bundled assets from the
 * classpath under assets/.
 */
package com.fennorix.platform.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * 文件工具类
 */
public final class FileUtil
{
    /**
     * Looks up "assets/" + name through the class loader and turns a missing resource into
     * FileNotFoundException instead of null.
     */
    public static InputStream openAsset(String name) throws FileNotFoundException
    {
        InputStream is = FileUtil.class.getClassLoader().getResourceAsStream("assets/" + name);
        if (is == null) {
            throw new FileNotFoundException("assets/" + name);
        }
        return is;
    }

    /**
     * Returns null, not an exception, when the file does not exist.
     */
    public static byte[] readFile(String path) throws IOException
    {
        File file = inGameFolder(path);
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    /**
     * Creates any missing parent directories, so a caller can open a nested path such as "data/x"
     * for writing straight away.
     */
    public static File getFile(String path)
    {
        File file = inGameFolder(path);
        file.getParentFile().mkdirs();
        return file;
    }

    // 游戏目录即工作目录
    private static File inGameFolder(String path)
    {
        // The property is read on every call, so changing user.dir, as the service test does,
        // moves later files.
        return new File(System.getProperty("user.dir"), path);
    }
}
