package com.cyrelor.workbench.pairmanager.model;

import com.cyrelor.workbench.pairmanager.resources.PairManagerImporter;
import com.cyrelor.workbench.pairmanager.resources.PairManagerImporterFactory;

import java.util.ArrayList;

/**
 * This manager is responsible for the part of the PairManager
 * model.  It is an implementation of the singleton pattern.
 *
 */
public class PairManagerModelManager {

    /**
     * Instance of the manager, used for the singleton pattern.
     */
    private static PairManagerModelManager instance;

    /**
     * Contains the listeners interested in notifications from changes
     * in the PairManager model.
     */
    private ArrayList<ISamplePairModelListener> modelListeners = new ArrayList<ISamplePairModelListener>();

    /**
     * The PairManager importer instance.
     */
    private PairManagerImporter importer;

    /**
     * The sample pair model instance.  
     */
    private SamplePairModel pairModel;

    /**
     * Protected constructor to ensure that the class
     * is not explicitly instantiated.
     */
    protected PairManagerModelManager() {

        super();
    }

    /**
     * Returns the PairManager model manager instance.
     * This method maintains the singleton pattern.
     * 
     * @return The PairManager model instance.
     */
    public static PairManagerModelManager getInstance() {
        
        // Locking on the class object makes the null check and the creation one step, so
        // concurrent first calls still get a single instance.
        synchronized (PairManagerModelManager.class) {
            
            if (instance == null) {
                
                instance = new PairManagerModelManager();
            }
        }

        return instance;
    }
    
    /**
     * Initializes the PairManager model.
     * 
     * @param fileName The name of the file with the PairManager matches.
     * @throws Exception If the importer fails to initialize or import the model.
     * @return The initialized Pair Manager model
     */
    public SamplePairModel loadPairModel(String fileName) throws Exception {
        
        // The importer is created on the first load and then reused. Later loads only
        // re-initialize it with the new file.
        if (importer == null) {
            
            PairManagerImporterFactory pairFactory = PairManagerImporterFactory.getInstance();
        
            importer = pairFactory.getImporterInstance(PairManagerImporter.EXCEL_IMPORTER);
        }
        
        // initialize must run before importModel so that the import reads the file named here.
        importer.initialize(fileName);
        
        pairModel = importer.importModel();
        
        // Listeners are notified only after pairModel is replaced, so getPairModel already returns
        // the new model inside modelChanged. If initialize or importModel throws, no event is sent
        // and the previous model stays.
        fireModelChanged(ISamplePairModelListener.MODIFIED);
        
        return pairModel;
    }
    
    /**
     * Accesses the PairManager model instance.
     * This method assumes the model has been initialized
     * by some other method referencing the loadPairModel()
     * method.
     * 
     * @return The PairManager model instance.
     */
    public SamplePairModel getPairModel() {

        // null until loadPairModel has completed once.
        return pairModel;
    }
    
    /**
     * Refreshes the PairManager model.
     * After the model has been changed, the registered listeners
     * are invoked.
     * 
     * @return The previously set PairManager model instance after
     * being refreshed.
     * @throws Exception If the importer fails to import the model.
     */
    public SamplePairModel refreshModel() throws Exception {
        
        // Needs a prior loadPairModel; until then importer is null and this throws
        // NullPointerException. It imports again from the file given to the last initialize.
        pairModel = importer.importModel();
        
        fireModelChanged(ISamplePairModelListener.MODIFIED);
        
        return pairModel;
    }
    
    /**
     * A listener can add itself to the PairManager model
     * as an interested observer in changes to the model.
     * The listener must implement the ISamplePairModelListener
     * interface.
     * 
     * @param listener The listener that is adding itself
     * to the PairManager model.
     */
    public void addModelListener(ISamplePairModelListener listener) {
        
        // contains compares with equals, so registering the same listener twice still gives one
        // call per change.
        if (!modelListeners.contains(listener)) {
            
            modelListeners.add(listener);
        }
    }
    
    /**
     * A listener can remove itself from the PairManager model.
     * The listener must implement the ISamplePairModelListener
     * interface.
     * 
     * @param listener The listener that is removing itself from the
     * model.
     */
    public void removeModelListener(ISamplePairModelListener listener) {
        
        modelListeners.remove(listener);
    }
    
    /**
     * Notifies the registered listeners about changes to the PairManager
     * model.  A modification can be a change to the model or a complete
     * refresh of the model.
     * 
     * @param type The type of modification that occured.  refer 
     * to the constants defined in the ISamplePairModelListener interface.
     */
    public void fireModelChanged(String type) {
        
        // size is read on every pass, so a listener added during a callback is called in the same
        // round. A listener that removes itself during a callback causes the following listener to
        // be skipped.
        for (int i = 0; i < modelListeners.size(); i++) {
            
            modelListeners.get(i).modelChanged(type);
        }
    }

}
