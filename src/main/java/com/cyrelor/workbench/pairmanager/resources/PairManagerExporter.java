package com.cyrelor.workbench.pairmanager.resources;

import com.cyrelor.workbench.pairmanager.model.SamplePairModel;

public abstract interface PairManagerExporter
{
    public static final String EXCEL_EXPORTER = "excel";

    public abstract String getName();

    public abstract void setName(String paramString);

    public abstract void initialize(SamplePairModel paramSamplePairModel, String paramString) throws Exception;

    public abstract void export() throws Exception;
}
