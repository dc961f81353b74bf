package com.cyrelor.workbench.pairmanager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Caches images by name. Names without an extension get ".gif", and a ".png" file is tried when
 * the GIF cannot be read.
 */
public class PairManagerImages {

  public static final String ICON_PATH = "icons/";
  public static final String GIF_EXTENSION = ".gif";
  public static final String PNG_EXTENSION = ".png";
  public static final String DEFAULT_IMAGE_EXTENSION = GIF_EXTENSION;

  private static URL baseURL;
  private static ImageRegistry imageRegistry;

  public static Image getImage(String imageName) {
    // On first use this also sets baseURL, so PairManager.isStandAlone must already be correct.
    imageRegistry = getImageRegistry();
    // For example, "open" becomes "open.gif" and its PNG alternative is "open.png".
    imageName = fixImageName(imageName);
    String pngName = getPNGName(imageName);
    
    // First try to get the image from the registry
    Image image = imageRegistry.get(imageName);
    
    if (image == null) {
      // If it turns out we don't have the GIF, maybe we have the PNG version
      image = imageRegistry.get(pngName);
    }
    
    if (image == null) {
      // We didn't find the image in the registry (maybe we've never heard of
      // it), so we need to create it.
      ImageDescriptor desc = getImageDescriptor(imageName);
      // A new image is stored under the requested name even when it was read from the PNG file.
      image = desc.createImage();
      if (image != null) {
        imageRegistry.put(imageName, image);
      }
    }
    
    return image;
  }
  
  public static ImageDescriptor getImageDescriptor(String imageName) {
    imageName = fixImageName(imageName);
    ImageDescriptor desc = null;

    try {      
      desc = ImageDescriptor.createFromURL(buildURL(imageName));
      if (desc.getImageData() == null) {
        // Parsing failed, maybe the file is a PNG and not a GIF. If the
        // original file is a PNG the getPNGName() will do nothing and it
        // we will continue to fail.
        desc = ImageDescriptor.createFromURL(buildURL(getPNGName(imageName)));
      }

    }
    catch (MalformedURLException e) {
      return null;
    }

    return desc;
  }

  private static URL buildURL(String imageName) throws MalformedURLException {
    String path = ICON_PATH + imageName;
    // Resolves against the working directory in stand-alone mode and against the plugin root
    // otherwise.
    return new URL(baseURL, path);
  }
  
  private static String fixImageName(String imageName) {
    if (imageName.indexOf(".") == -1) {
      // Append a default extension if the extension wasn't specified
      imageName = imageName + DEFAULT_IMAGE_EXTENSION;
    }
    return imageName;
  }
  
  /**
   * For example, "logo.gif" becomes "logo.png" and "a.b.gif" becomes "a.b.png". Only the last
   * extension is replaced.
   */
  private static String getPNGName(String imageName) {
    // Build the name of the PNG version of the image, so it can be used
    // if there is one available.
    
    int extIndex = imageName.lastIndexOf(".");
    if (extIndex != -1) {
      imageName = imageName.substring(0, extIndex);
    }
    
    return imageName + PNG_EXTENSION;   
  }
  
  private static ImageRegistry getImageRegistry() {
    if (imageRegistry == null) {
      // A private registry is used here because the plugin's registry is not available without the
      // Workbench.
      if (PairManager.isStandAlone()) {
        // SWT images can't be shared across Displays, so we can't loading 
        // them from the Resource Manager, they come to us with a real Display
        // pre-bound.
        imageRegistry = new ImageRegistry();
        
        try {
          String userDir = System.getProperty("user.dir");
          File directory = new File(userDir);
          // File.toURL ends an existing directory with "/", so "icons/" resolves inside user.dir
          // rather than beside it.
          baseURL = directory.toURL();
        }
        catch (MalformedURLException e1) {
          e1.printStackTrace();
        }

      }
      else {
        imageRegistry = PairManagerPlugin.getInstance().getImageRegistry();
        Bundle pluginBundle = Platform.getBundle(PairManagerConstants.INITIATE_PAIR_MANAGER_PLUGIN_NAME);
        baseURL = pluginBundle.getEntry("/");
      }
    }
    return imageRegistry;
  }
}
