/*
 * Creates importers by name, mirroring the exporter factory but keeping a separate map, so the
 * shared "excel" key does not collide. The static map starts with the Excel importer.
 * getImporterInstance loads the mapped class by reflection and instantiates it through its
 * no-argument constructor. getInstance lazily creates one shared factory, while registrations live
 * in the static map.
 */
package com.cyrelor.workbench.pairmanager.resources;

import com.cyrelor.workbench.pairmanager.PairManagerException;
import com.cyrelor.workbench.pairmanager.PairManagerMessages;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PairManagerImporterFactory
{
    private static final Log log = LogFactory.getLog(
                                       PairManagerImporterFactory.class);
    private static PairManagerImporterFactory   instance   = null;

    /**
     * The first registration for a name wins; existing entries, including the Excel default, are
     * never overwritten.
     */
    protected final static Map<String, String> importerMap = new HashMap<String, String>();

    static
    {
        importerMap.put(PairManagerImporter.EXCEL_IMPORTER,
                        PairManagerExcelImporter.class.getCanonicalName());
    }

    public static PairManagerImporterFactory getInstance()
    {
        if (null == instance)
        {
            instance = new PairManagerImporterFactory();
        }

        return instance;
    }


    /* Add an external importer implementation. */
    public void registerimporterClassName(String name, String importerClassName)
    {
        // A null or empty name is ignored, as is a null class name or a name that is already
        // registered.
        if ((name == null) || (name.length() == 0))
        {
            return;
        }

        if (importerClassName != null && !importerMap.containsKey(name))
        {
            importerMap.put(name, importerClassName);
        }
    }

    /**
     * This method instantiates and returns a new importer.
     *
     * @return PairManagerImporter
     * @throws PairManagerException
     */
    public PairManagerImporter getImporterInstance(String name)
                        throws PairManagerException
    {
        PairManagerImporter importer = null;

        // A null or empty name, an unknown name, or an empty class name yields null rather than an
        // exception. Callers must check for null before using the result.
        if (null != name && name.length() > 0)
        {
            String importerClassName = importerMap.get(name);

            if (null != importerClassName && importerClassName.length() > 0)
            {
                try
                {
                    Class<?> cls = Class.forName(importerClassName);
                    // A class that cannot be found, cannot be constructed, or does not implement
                    // PairManagerImporter lands in the catch below and is rethrown as
                    // PairManagerException.
                    importer = (PairManagerImporter)cls.newInstance();

                }
                catch (Exception e)
                {
                    String msg = PairManagerMessages.format(
                                     "PairManagerImporter.unable_to_create_importer",
                                     new Object[]{importerClassName});
                    log.error(msg, e.getCause());

                    throw new PairManagerException(msg);
                }
            }
        }

        return importer;
    }

}
