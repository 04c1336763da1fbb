package postInstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PostInstallMainTest
{
    @TempDir
    Path app;

    /** Runs the program as an installer does: its own JVM, working in the app's bin folder. */
    private String run(String osName) throws Exception
    {
        Path bin = Files.createDirectories(app.resolve("bin"));
        Path log = bin.resolve("log.txt");
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "-Dos.name=" + osName, "postInstall.PostInstallMain")
            .directory(bin.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // A run that fails keeps its window open and would never end.
        if(!process.waitFor(60, TimeUnit.SECONDS))
            process.destroy();
        String output = Files.readString(log);
        assertEquals(0, process.waitFor(), output);
        assertTrue(output.contains("PostInstall finished."), output);
        return output;
    }

    private void addIcons(String... names) throws Exception
    {
        Path icons = Files.createDirectories(app.resolve("lib/factory/icons"));
        for(String name : names)
            Files.writeString(icons.resolve(name), name);
    }

    @Test
    void copiesIconsAndRenewsTimestampOnLinux() throws Exception
    {
        addIcons("a.png", "b.png");
        // A folder that is not empty can't be replaced by a file, even by root.
        Files.createDirectories(app.resolve("a.png/kept"));
        Files.writeString(app.resolve("b.png"), "old");
        Path timestamp = Files.writeString(app.resolve("lib/install.timestamp"), "old");
        String appPath = app.toRealPath() + "/";
        String output = run("Linux");
        assertTrue(output.contains("Absolute path to app folder: " + appPath + "\n"), output);
        assertTrue(output.contains(appPath + "a.png (success=false)"), output);
        assertEquals("b.png", Files.readString(app.resolve("b.png")));
        assertEquals(0, Files.size(timestamp));
    }

    @Test
    void copiesNoIconsOnMac() throws Exception
    {
        addIcons("a.png");
        run("Mac OS X");
        assertFalse(Files.exists(app.resolve("a.png")));
        assertTrue(Files.exists(app.resolve("lib/install.timestamp")));
    }

    @Test
    void goesOnWithoutIconsFolder() throws Exception
    {
        Files.createDirectories(app.resolve("lib"));
        assertFalse(run("Linux").contains("Copying"));
        assertTrue(Files.exists(app.resolve("lib/install.timestamp")));
    }
}
