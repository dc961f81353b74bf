package com.cyrelor.workbench.pairmanager.util;

import java.io.IOException;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens documents in the desktop's default browser.
 */
public class NativeBrowserLaunch
{
    /**
     * Open a URL in the desktop's default browser.
     * @param shell The calling Shell
     * @param url The URL to open
     * @throws IOException if no browser could be started for the URL
     */
    public static void openURL(Shell shell, String url) throws IOException
    {
        if (!Program.launch(url))
        {
            throw new IOException(url);
        }
    }
}
