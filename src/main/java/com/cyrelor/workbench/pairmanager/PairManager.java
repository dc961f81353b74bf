package com.cyrelor.workbench.pairmanager;

import com.cyrelor.workbench.pairmanager.ui.PairManagerUI;
import com.cyrelor.workbench.pairmanager.util.PairManagerUtils;

import java.awt.SplashScreen;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

// TODO - add better error handling

public class PairManager {

    private static final Log                      log            = LogFactory
                                                                         .getLog(PairManager.class);

    /**
     * PairManagerMessages and PairManagerImages read this flag once and cache their choice of
     * source, so main must set it before either is first used.
     */
    private static boolean                        isStandAlone   = false;

    private static FontRegistry                   fontRegistry;
    private static ColorRegistry                  colorRegistry;

    private static String                         attrFieldDelimiter = PairManagerConstants.ATTR_NAME_FIELD_LABEL_DELIMITER;

    /**
     * Must run before getColor or getFont, because both registries stay null until then. A second
     * call replaces both registries.
     */
    public void init(Composite parent) {
        initColors(parent);
        initFonts(parent);
    }

    /**
     * Create the SWTColor registry with all of the colors we will use
     */
    private void initColors(Composite parent) {
        // We will make our own color registry and add all the colors we need
        // later
        colorRegistry = new ColorRegistry(parent.getDisplay());

        colorRegistry.put(PairManagerConstants.COLOR_MATCH_BACK, new RGB(83,
                150, 89));

        Color white = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
        colorRegistry.put(PairManagerConstants.COLOR_MATCH_FORE, white.getRGB());

        colorRegistry.put(PairManagerConstants.COLOR_STATUS_LINE, new RGB(134,
                158, 204));

        Color gray = parent.getDisplay().getSystemColor(SWT.COLOR_GRAY);
        colorRegistry.put(PairManagerConstants.COLOR_TEXT_INACTIVE, gray
                .getRGB());

        colorRegistry.put(PairManagerConstants.COLOR_TEXT_ACTIVE, white
                .getRGB());

        colorRegistry.put(PairManagerConstants.COLOR_LABEL_COLUMN_BACK,
                new RGB(225, 224, 202));

        Color black = parent.getDisplay().getSystemColor(SWT.COLOR_BLACK);
        colorRegistry.put(PairManagerConstants.COLOR_LABEL_COLUMN_FORE, black
                .getRGB());
    }

    /**
     * Create the SWTFont registry with all of the fonts we will use
     */
    private void initFonts(Composite parent) {
        // We will make our own font registry and add all the fonts we need
        // later
        fontRegistry = new FontRegistry(parent.getDisplay());

        fontRegistry.put(PairManagerConstants.FONT_LABEL_STYLE,
                new FontData[] { new FontData("Arial", 10, SWT.BOLD) });

        fontRegistry.put(PairManagerConstants.FONT_DATA_STYLE,
                new FontData[] { new FontData("Verdana", 10, SWT.NORMAL) });
    }

    public static boolean isStandAlone() {
        return isStandAlone;
    }

    /**
     * Lookup a color in the color registry
     * 
     * @param colorName
     *            the name of the color to be found
     * @return the SWTColor
     */
    public static Color getColor(String colorName) {
        // Throws NullPointerException if init has not run. Names never registered in initColors
        // yield null.
        return colorRegistry.get(colorName);
    }

    /**
     * Lookup a font in the font registry
     * 
     * @param name
     *            the name of the font to be found
     * @return the SWTFont
     */
    public static Font getFont(String name) {
        // Throws NullPointerException if init has not run. Only the two keys registered in
        // initFonts are expected here.
        return fontRegistry.get(name);
    }

    /**
     * Get the delimiter which will be displayed in attribute names between the
     * attribute name and field label. The same delimiter is used when creating
     * names from user input to lookup a single or multi-value attribute.
     * 
     * @return the delimiter
     */
    public static String getAttrFieldDelimiter() {
        return attrFieldDelimiter;
    }

    public void dispose() {
    }

    /**
     * Starts the Pair Manager as a stand alone application.
     * 
     * @param args
     */
    public static void main(String args[]) {
        Display display = null;
        Shell shell = null;
        PairManager pairMgr = null;
        PairManagerUI pairMgrUI = null;

        try {
            // Create and dispose our main objects within a try block so they
            // are disposed even in the event of an unhandled exception
            pairMgr = new PairManager();
            // Set before the first message or image lookup below, because both cache a stand-alone
            // or plugin choice on first use.
            isStandAlone = true;

            display = new Display();
            shell = new Shell(display);
            shell.setText(PairManagerMessages
                    .getString("PairManager.pair_manager_title"));
            shell.setImage(PairManagerImages.getImage("infosphere.ico"));

            pairMgr.init(shell);

            pairMgrUI = new PairManagerUI();
            pairMgrUI.init(shell);

            shell.setMinimumSize(750, 600);

            // Use a final local variable because Anonymous Inner Class wants
            // it...
            final Shell thisShell = shell;
            final PairManagerUI pairUI = pairMgrUI;
            // Closing is vetoed whenever handleApplicationShutdown returns false.
            shell.addListener(SWT.Close, new Listener() {
                public void handleEvent(Event event) {
                    event.doit = pairUI.handleApplicationShutdown(thisShell);
                }
            });

            // Automatically size shell to fit child UI
            shell.pack();

            shell.open();
            // getSplashScreen returns null when the JVM was started without a splash image.
            SplashScreen splashScreen = SplashScreen.getSplashScreen();
            if (splashScreen != null) {
                splashScreen.close();
            }

            // Runs until the shell is disposed, which only happens once the Close listener allows
            // it.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        } catch (Throwable t) {
            // The error dialog needs a Display. If creating the Display itself failed, the error
            // is only logged.
            if (display != null) {
                PairManagerUtils
                        .openErrorDialog(
                                shell,
                                PairManagerMessages
                                        .getString("PairManager.unexpected_exception_title"),
                                PairManagerMessages.format(
                                        "PairManager.unexpected_exception",
                                        new Object[] { t.getMessage() }));
            }
            log.error(t);

            // Lets the UI run its shutdown handling even after a failure. The result is ignored
            // because the application is ending anyway.
            if (pairMgrUI != null) {
                pairMgrUI.handleApplicationShutdown(shell);
            }
        } finally {
            pairMgr.dispose();
            if (display != null) {
                // Disposing the Display also disposes any shells still open on it.
                display.dispose();
            }
        }
    }

}
