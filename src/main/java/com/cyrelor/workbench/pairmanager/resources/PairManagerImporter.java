/*
 * Defines the contract for importers that produce a SamplePairModel from a named file; the factory
 * registers the Excel importer under EXCEL_IMPORTER.
 */
package com.cyrelor.workbench.pairmanager.resources;

import com.cyrelor.workbench.pairmanager.model.SamplePairModel;

public interface PairManagerImporter
{
    public static final String EXCEL_IMPORTER = "excel";

    public String getName();

    public void setName(String name);

    public String getFileName();

    public void setFileName(String fileName);

    public void initialize(String fileName) throws Exception;

    public SamplePairModel importModel() throws Exception;

    public SamplePairModel importModel(String fileName) throws Exception;
}
