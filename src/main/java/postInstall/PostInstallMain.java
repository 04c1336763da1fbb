/*
 * Runs a one-shot cleanup step after installation, then ends the process. The constructor lays out
 * a small window with a status message and calls run, which finds the app folder, copies icon
 * files into it on non-Mac systems, recreates an install timestamp file and exits. appPath is set
 * by resolveAppPath and read by the two later steps, so that call must come first.
 */
package postInstall;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pyware.toolkit.FileUtils;
import pyware.toolkit.Utils;

public class PostInstallMain extends JFrame
{
    String POST_INSTALL_VERSION = "1.0.0";
    
    private JPanel contentPanel;
    private BorderLayout layout = new BorderLayout();
    private JLabel messageLabel = new JLabel();

    /**
     * Null until resolveAppPath sets it; later paths are appended straight onto it, so it must end
     * with a separator.
     */
    private String appPath;

    public PostInstallMain()
    {
        try
        {
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            initUI();
            setVisible(true);
            // run exits before the event thread would paint
            messageLabel.paintImmediately(messageLabel.getVisibleRect());
            run();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
    
    public static void main(String[] args)
    {
        new PostInstallMain();
    }

    private void initUI() throws Exception
    {
        contentPanel = (JPanel)this.getContentPane();
        contentPanel.setLayout(layout);
        setSize(new Dimension(400, 300));
        setTitle("Post Install");

        messageLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("Cleaning up after installation.");
        contentPanel.add(messageLabel, BorderLayout.CENTER);
    }
        
    private void copyIcons()
    {
        if(Utils.isMacintosh())
            return;
        String iconsPath = appPath + "lib/factory/icons/";
        String[] icons = FileUtils.getFileList(iconsPath);
        for(int i = 0; i < icons.length; i++)
        {
            // Each icon keeps its file name but lands directly in the app folder; a failed copy is
            // only logged and the loop goes on.
            boolean result = FileUtils.copyFile(iconsPath + icons[i],  appPath + icons[i]);
            System.out.println("  Copying to " + appPath + icons[i] + " (success=" + result + ")");
        }
    }
    
    private void createTimestamp()
    {
        try
        {
            File file = new File(appPath + "lib/install.timestamp");
            // Deleting first makes createNewFile, which does not replace an existing file, produce
            // a fresh empty file with a current modification time.
            if(file.exists())
                file.delete();
            file.createNewFile();
            System.out.println(appPath + "lib/install.timestamp file created.");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
    
    private void resolveAppPath()
    {
        // the app folder is the parent of the working directory
        String path = FileUtils.workingDirPath();
        // For example, a working directory of /opt/app/bin gives /opt/app.
        path = new File(path).getParent();
        appPath = FileUtils.slashifyRel(path, true);
        
        System.out.println("  Absolute path to app folder: " + appPath);
    }
    
    private void run()
    {
        System.out.println();
        System.out.println("PostInstall (v." + POST_INSTALL_VERSION + ") starting...");
        
        resolveAppPath();
        
        copyIcons();
        
        createTimestamp();
        
        System.out.println("PostInstall finished.");
        
        // Exits the JVM while still inside the constructor, so the constructor never returns
        // normally.
        System.exit(0);
    }
}
