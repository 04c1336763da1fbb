/*
 * File helpers of this program's own toolkit, with the members that PostInstallMain calls.
 */
package pyware.toolkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtils
{
    public static String workingDirPath()
    {
        return new File("").getAbsolutePath();
    }

    /**
     * Uses / as separator; a directory ends with one, so that names can be appended straight on.
     */
    public static String slashifyRel(String path, boolean isDirectory)
    {
        path = path.replace(File.separatorChar, '/');
        return isDirectory && !path.endsWith("/") ? path + "/" : path;
    }

    /**
     * The names of the files in a folder; none where the folder does not exist.
     */
    public static String[] getFileList(String dirPath)
    {
        String[] names = new File(dirPath).list((dir, name) -> new File(dir, name).isFile());
        return names == null ? new String[0] : names;
    }

    /**
     * Replaces a file already at toPath; a failure is returned, not thrown.
     */
    public static boolean copyFile(String fromPath, String toPath)
    {
        try
        {
            Files.copy(Paths.get(fromPath), Paths.get(toPath), StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch(IOException exception)
        {
            return false;
        }
    }
}
