/*
 * Checks that the About dialog reads its version from the manifest of the jar that its own classes
 * are loaded from. The test writes a jar with an Initiate-Version attribute and copies of the
 * dialog's class files. It loads the dialog class through a class loader that takes only those
 * classes from the jar, opens the dialog without blocking and reads the text of its Text control.
 */
package com.cyrelor.workbench.pairmanager.resources;

import static com.cyrelor.workbench.pairmanager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The About dialog shows the version parts of the Initiate-Version of the
 * manifest of the jar that holds it.
 */
public class AboutDialogTest
{
    /**
     * Holds the generated jar; JUnit deletes the folder after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aboutShowsTheVersionOfTheJarManifest() throws Exception
    {
        // A jar holding the dialog's classes and a manifest, as the build makes it.
        Manifest manifest = new Manifest();
        // Without Manifest-Version the Manifest writes no main attributes, and the jar would then
        // carry no Initiate-Version.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // 4.5.6 is expected back as 4.5 on the Version line and in full on the Release line.
        manifest.getMainAttributes().putValue("Initiate-Version", "4.5.6");
        File jar = folder.newFile("pairmanager.jar");
        final String prefix = AboutDialog.class.getName();
        // The classes are copied from the directory the compiled dialog was loaded from, so this
        // needs the tests to run from class files on disk.
        File classDir = new File(AboutDialog.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String packagePath = AboutDialog.class.getPackage().getName().replace('.', '/');
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
        {
            for (File classFile : new File(classDir, packagePath).listFiles())
            {
                // The name-prefix match also takes nested and anonymous classes such as
                // AboutDialog$1, so they load from the jar together with the dialog.
                if (classFile.getName().startsWith(AboutDialog.class.getSimpleName()))
                {
                    out.putNextEntry(new JarEntry(packagePath + "/" + classFile.getName()));
                    out.write(Files.readAllBytes(classFile.toPath()));
                }
            }
        }

        // The dialog's classes come from that jar, everything else from the class path.
        URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())
        {
            // Loads parent-last only for names that start with the dialog's class name. Those
            // classes are defined from the jar, so the jar is their code source and its manifest
            // is the one read; every other class comes from the parent.
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                // Locks per name, as ClassLoader does, so two threads cannot define the same class
                // twice, which would throw LinkageError.
                synchronized (getClassLoadingLock(name))
                {
                    if (!name.startsWith(prefix))
                    {
                        return super.loadClass(name, resolve);
                    }
                    // A class that this loader has already defined must be returned, not defined
                    // again.
                    Class<?> loaded = findLoadedClass(name);
                    return (loaded != null) ? loaded : findClass(name);
                }
            }
        };

        Shell shell = new Shell(display());
        try
        {
            // The dialog is created by reflection, because a direct reference to AboutDialog would
            // use the class from the test's own loader.
            Dialog dialog = (Dialog) loader.loadClass(prefix).getConstructor(Shell.class).newInstance(shell);
            // A non-blocking open returns at once, so the test can inspect the dialog's shell.
            dialog.setBlockOnOpen(false);
            dialog.open();
            assertEquals("About Pair Manager", dialog.getShell().getText());
            List<Control> controls = new ArrayList<Control>();
            collect(dialog.getShell(), controls);
            String about = null;
            // If there are several Text controls, the last one found is kept.
            for (Control control : controls)
            {
                if (control instanceof Text)
                {
                    about = ((Text) control).getText();
                }
            }
            // The whole text serves as the failure message when its start differs.
            assertTrue(about, about.startsWith("Pair Manager\nVersion 4.5\nRelease 4.5.6\n"));
            dialog.close();
        }
        finally
        {
            // The loader is closed after the shell, which releases the jar file before the
            // temporary folder is deleted.
            shell.dispose();
            loader.close();
        }
    }
}
