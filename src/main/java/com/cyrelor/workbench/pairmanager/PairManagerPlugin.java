package com.cyrelor.workbench.pairmanager;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the Pair Manager plug-in when it is hosted by Eclipse.
 * The stand alone application never loads this class.
 */
public class PairManagerPlugin extends AbstractUIPlugin
{
    private static PairManagerPlugin instance;

    /**
     * Created by the Eclipse framework when the bundle is activated.
     */
    public PairManagerPlugin()
    {
        instance = this;
    }

    /**
     * Get the plug-in instance created by the framework
     * @return the shared plug-in instance
     */
    public static PairManagerPlugin getInstance()
    {
        return instance;
    }
}
