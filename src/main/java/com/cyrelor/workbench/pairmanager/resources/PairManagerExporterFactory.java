/*
 * Creates exporters by name. A static map from name to class name starts with the Excel exporter
 * under its key. getExporterInstance loads the mapped class by reflection and calls its
 * no-argument constructor. getInstance lazily creates one shared factory, but the map is static,
 * so registrations are shared regardless of which instance makes them.
 */
package com.cyrelor.workbench.pairmanager.resources;

import com.cyrelor.workbench.pairmanager.PairManagerException;
import com.cyrelor.workbench.pairmanager.PairManagerMessages;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PairManagerExporterFactory
{
    private static final Log log = LogFactory.getLog(PairManagerExporterFactory.class);
    private static PairManagerExporterFactory   instance   = null;

    /**
     * The first registration for a name wins; entries are never replaced or removed.
     */
    protected final static Map<String, String> exporterMap = new HashMap<String, String>();

    static
    {
        exporterMap.put(PairManagerExporter.EXCEL_EXPORTER, PairManagerExcelExporter.class.getCanonicalName());
    }

    public static PairManagerExporterFactory getInstance()
    {
        if (null == instance)
        {
            instance = new PairManagerExporterFactory();
        }

        return instance;
    }


    /* Add an external exporter implementation. */
    public void registerExporterClassName(String name, String exporterClassName)
    {
        // A null or empty name is ignored. A null class name or an already used name, including
        // the built-in Excel key, is also skipped without error.
        if ((name == null) || (name.length() == 0))
        {
            return;
        }

        if (exporterClassName != null && !exporterMap.containsKey(name))
        {
            exporterMap.put(name, exporterClassName);
        }
    }

    /**
     * This method instantiates and returns a new exporter.
     *
     * @return PairManagerExporter
     * @throws PairManagerException
     */
    public PairManagerExporter getExporterInstance(String name) throws PairManagerException
    {
        PairManagerExporter exporter = null;

        // Returns null instead of throwing when the name is null or empty, unregistered, or mapped
        // to an empty class name. Only a failure to load, construct or cast the class throws. For
        // example, "excel" yields a new PairManagerExcelExporter.
        if (null != name && name.length() > 0)
        {
            String exporterClassName = exporterMap.get(name);

            if (null != exporterClassName && exporterClassName.length() > 0)
            {
                try
                {
                    Class<?> cls = Class.forName(exporterClassName);
                    // Each call returns a fresh, uninitialized exporter; the caller must call
                    // initialize before export.
                    exporter = (PairManagerExporter)cls.newInstance();

                }
                catch (Exception e)
                {
                    String msg = PairManagerMessages.format("PairManagerExporter.unable_to_create_exporter",
                                                           new Object[]{exporterClassName});
                    log.error(msg, e.getCause());

                    throw new PairManagerException(msg);
                }
            }
        }

        return exporter;
    }

}
