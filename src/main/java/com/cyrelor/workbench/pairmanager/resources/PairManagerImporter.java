package com.cyrelor.workbench.pairmanager.resources;

import com.cyrelor.workbench.pairmanager.model.SamplePairModel;

public abstract interface PairManagerImporter
{
    public static final String EXCEL_IMPORTER = "excel";

    public abstract String getName();

    public abstract void setName(String paramString);

    public abstract String getFileName();

    public abstract void setFileName(String paramString);

    public abstract void initialize(String paramString) throws Exception;

    public abstract SamplePairModel importModel() throws Exception;

    public abstract SamplePairModel importModel(String fileName) throws Exception;
}
