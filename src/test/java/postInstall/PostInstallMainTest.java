/*
 * Runs PostInstallMain in a child JVM inside a temporary app folder, then checks the files it
 * leaves and the log it prints. Each test builds a folder layout and calls run with an os.name
 * value, which starts ScreenCheck in the app's bin folder. ScreenCheck fakes the operating system,
 * calls the program and, at shutdown, reports whether the program's first window holds more than
 * one colour. run asserts a zero exit code, the finish line and that report, then returns the log
 * for each test's own checks.
 */
package postInstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Robot;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PostInstallMainTest
{
    @TempDir
    Path app;

    /** Runs the program as an installer does, in the app's bin folder. */
    private String run(String osName) throws Exception
    {
        // The child runs in bin, while the app folder the tests expect is bin's parent.
        Path bin = Files.createDirectories(app.resolve("bin"));
        Path log = bin.resolve("log.txt");
        // Reuses this JVM's java executable and class path so the child can load the test classes;
        // the OS name is its only argument.
        Process process = new ProcessBuilder(ProcessHandle.current().info().command().get(),
            "-cp", System.getProperty("java.class.path"), ScreenCheck.class.getName(), osName)
            .directory(bin.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // A failed run keeps its window open.
        if(!process.waitFor(60, TimeUnit.SECONDS))
            process.destroy();
        String output = Files.readString(log);
        // The log is the assertion message, so any failure shows what the child printed.
        assertEquals(0, process.waitFor(), output);
        assertTrue(output.contains("PostInstall finished."), output);
        assertTrue(output.contains("message shown: true"), output);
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
        // toRealPath resolves links in the temporary path so that it matches the path the child
        // prints.
        String appPath = app.toRealPath() + "/";
        String output = run("Linux");
        assertTrue(output.contains("Absolute path to app folder: " + appPath + "\n"), output);
        assertTrue(output.contains(appPath + "a.png (success=false)"), output);
        // The existing b.png must be replaced by the icon's content, and the timestamp file cut to
        // zero bytes.
        assertEquals("b.png", Files.readString(app.resolve("b.png")));
        assertEquals(0, Files.size(timestamp));
    }

    @Test
    void copiesNoIconsOnMac() throws Exception
    {
        addIcons("a.png");
        run("Mac OS X");
        assertFalse(Files.exists(app.resolve("a.png")));
        // On Mac nothing is copied, yet the timestamp file is still created.
        assertTrue(Files.exists(app.resolve("lib/install.timestamp")));
    }

    @Test
    void goesOnWithoutIconsFolder() throws Exception
    {
        Files.createDirectories(app.resolve("lib"));
        // Without lib/factory/icons, no copy line may be logged, but the run must still finish and
        // create the timestamp.
        assertFalse(run("Linux").contains("Copying"));
        assertTrue(Files.exists(app.resolve("lib/install.timestamp")));
    }

    /** Runs the program; at exit, tells if its window is not blank. */
    static class ScreenCheck
    {
        public static void main(String[] args)
        {
            // fonts load by the real os.name
            new Font(null, Font.PLAIN, 1).getFamily();
            // Utils.isMacintosh reads os.name, so this argument decides which branch the program
            // takes.
            System.setProperty("os.name", args[0]);
            // the event thread gets no turn before exit
            EventQueue.invokeLater(LockSupport::park);
            Runtime.getRuntime().addShutdownHook(new Thread(() ->
            {
                try
                {
                    // Frame.getFrames()[0] throws if no window exists; the stack trace then
                    // replaces the report line, so run's check for it fails.
                    var shot = new Robot().createScreenCapture(Frame.getFrames()[0].getBounds());
                    int[] pixels = shot.getRGB(0, 0, shot.getWidth(), shot.getHeight(), null, 0, shot.getWidth());
                    // A window of a single colour counts as blank; two or more distinct pixel
                    // values mean a message was drawn.
                    System.out.println("message shown: " + (IntStream.of(pixels).distinct().count() > 1));
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }));
            PostInstallMain.main(args);
        }
    }
}
