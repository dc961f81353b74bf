package com.cyrelor.workbench.pairmanager.resources;

import com.cyrelor.workbench.pairmanager.PairManagerConstants;
import com.cyrelor.workbench.pairmanager.PairManagerImages;
import com.cyrelor.workbench.pairmanager.PairManagerMessages;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AboutDialog extends Dialog {

	private static final Log log = LogFactory.getLog(AboutDialog.class);

	/**
	 * The parent shell, kept for computing the initial size.
	 */
	private Shell shell;
	private Image aboutImage;
	private static final String DIALOG_TITLE = PairManagerMessages.getString("AboutDialog.shell_title");

	public AboutDialog(Shell shell) {
		super(shell);
		// Reapplies the inherited shell style unchanged.
		super.setShellStyle(super.getShellStyle());
		aboutImage = PairManagerImages.getImage("PairManager_splash.jpg");
		this.shell = shell;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(DIALOG_TITLE);
		shell.setImage(PairManagerImages.getImage("infosphere.ico"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		//Put the background on the main popup window.
		parent.setBackgroundImage(PairManagerImages.getImage("pairmanagerMastBG"));
		// INHERIT_DEFAULT lets child controls draw the parent's background image behind them.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Composite mainComposite = (Composite) super.createDialogArea(parent);

		FormLayout mainLayout = new FormLayout();
		mainLayout.marginWidth = 10;
		mainLayout.marginHeight = 10;
		mainComposite.setLayout(mainLayout);

		// Draw the about image on a canvas.
		Composite canvasComposite = new Composite(mainComposite, mainComposite.getStyle());
		FillLayout compLayout = new FillLayout();
		canvasComposite.setLayout(compLayout);
		Canvas canvas = new Canvas(canvasComposite, SWT.NONE);
		canvas.addPaintListener(new PaintListener() {
			// The image is redrawn at the top-left corner on every paint.
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(aboutImage, 0, 0);
			}
		});

		// Bordered composite holding the scrollable about text
		Composite aboutComposite = new Composite(mainComposite, SWT.BORDER);

		FillLayout layout = new FillLayout();
		aboutComposite.setLayout(layout);
		
		Text aboutText = new Text(aboutComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		StringBuilder aboutMsg = new StringBuilder();
		aboutMsg.append(PairManagerMessages.getString("PairManager.pair_manager_title"));
		aboutMsg.append("\n");

		String release = getRelease();		
		// split takes a regular expression, so the dot is bracketed to match a literal dot. The
		// default release 99.99.99 yields version 99.99 from its first two parts.
		String[] parts = release.split("[.]");
		String version = parts[0] + "." + parts[1];
		aboutMsg.append(PairManagerMessages.format("PairManager.version_label", new Object [] {version}));
		aboutMsg.append("\n");
		aboutMsg.append(PairManagerMessages.format("PairManager.release_label", new Object [] {release}));
		aboutMsg.append("\n\n");
		aboutMsg.append(PairManagerMessages.getString("PairManager.copyright"));

		aboutText.setText(aboutMsg.toString());

		// The image composite is sized to the image; the text composite sits
		// below it, matches its right edge and extends to the bottom of the parent.
		Rectangle rect = aboutImage.getBounds();
		FormData fdata = new FormData();
		fdata.top = new FormAttachment(0, 0);
		fdata.left = new FormAttachment(0, 0);
		// Offsets from the 0% edges make the image composite exactly the image's width and height.
		fdata.right = new FormAttachment(0, rect.width);
		fdata.bottom = new FormAttachment(0, rect.height);
		canvasComposite.setLayoutData(fdata);

		fdata = new FormData();
		// The text starts 10 pixels below the image, shares its right edge and stretches to the
		// parent's bottom.
		fdata.top = new FormAttachment(canvasComposite, 10);
		fdata.left = new FormAttachment(0, 0);
		fdata.right = new FormAttachment(canvasComposite, 0, SWT.RIGHT);
		fdata.bottom = new FormAttachment(100, 0);
		aboutComposite.setLayoutData(fdata);

		return mainComposite;
	}

	/**
	 * Reads the release from the manifest inside the jar at this class's code source location,
	 * addressed by a jar URL ending in !/META-INF/MANIFEST.MF. It returns 99.99.99 when the
	 * attribute is absent, the URL is malformed or reading fails, and those failures are only
	 * logged at debug level.
	 */
	protected String getRelease() {
		String version = "99.99.99";
		String classContainer = AboutDialog.class.getProtectionDomain().getCodeSource().getLocation().toString();
		Manifest manifest = null;
		try {
			URL manifestUrl = new URL("jar:" + classContainer + "!/META-INF/MANIFEST.MF");
			log.debug("\nPair Manager Manifest URL : "+ manifestUrl);
			InputStream manifestStream = manifestUrl.openStream();
			try {
				manifest = new Manifest(manifestStream);
			} finally {
				// The stream is closed even when the manifest cannot be parsed.
				manifestStream.close();
			}
			if (manifest != null) {
				Attributes attrs = manifest.getMainAttributes();
				String manifestVersion = attrs.getValue(PairManagerConstants.INITIATE_VERSION_ATTR);
				if (manifestVersion != null) {
					version = manifestVersion;
				}
				log.debug("Pair Manager version : "+ version);
			}
		} catch (MalformedURLException e1) {
			log.debug("Manifest URL is invalid : ", e1);
		} catch (IOException e1) {
			log.debug("Exception caught while attempting to read MANIFEST.MF : ", e1);
		}
		return version;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The dialog has only an OK button, set as the default.
		createButton(parent, IDialogConstants.OK_ID, 
				PairManagerMessages.getString("PairManager.ok_label"), true);
	}

	/**
	 * Sets the initial size based on the image size.
	 */
	protected Point getInitialSize() {
		// Extra space for the buttons and the about text below the image.
		int button_height = 50;
		int dialog_height = 150;

		// For example, a 400x300 image gives width 420 and height 300 + 50 + 30 + 150 = 530, which
		// are passed as hints to the parent shell's computeSize.
		ImageData data = aboutImage.getImageData();
		int width = data.width + 20;
		int height = data.height + button_height + 30 + dialog_height;

		return shell.computeSize(width, height, true);
	}
}
