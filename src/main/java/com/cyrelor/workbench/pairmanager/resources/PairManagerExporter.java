/*
 * Defines the contract for exporters: callers call initialize with the model and target file name,
 * then call export.
 */
package com.cyrelor.workbench.pairmanager.resources;

import com.cyrelor.workbench.pairmanager.model.SamplePairModel;

public interface PairManagerExporter
{
    public static final String EXCEL_EXPORTER = "excel";

    public String getName();

    public void setName(String name);

    public void initialize(SamplePairModel pairModel, String fileName) throws Exception;

    public void export() throws Exception;
}
