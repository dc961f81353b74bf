package com.cyrelor.workbench.pairmanager.widgets;

import com.cyrelor.workbench.pairmanager.PairManager;
import com.cyrelor.workbench.pairmanager.PairManagerConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A flat toolbar button that draws an optional image followed by its text.
 * The text is drawn in the active text color when the button is enabled and
 * in the inactive text color when it is disabled. The button takes no keyboard
 * focus, so the keyboard shortcuts of the application keep working after a
 * click on it.
 */
public class SquareToolbarButton extends Canvas
{
    private static final int SPACING = 4;

    private String text = "";
    private Image image;

    private List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

    /**
     * Construct a toolbar button.
     * @param parent The parent Composite
     * @param style The SWT style bits
     */
    public SquareToolbarButton(Composite parent, int style)
    {
        super(parent, style | SWT.NO_FOCUS);

        Listener listener = new Listener()
        {
            public void handleEvent(Event e)
            {
                if (e.type == SWT.Paint)
                {
                    paint(e.gc);
                }
                else if ((e.button == 1) && isEnabled() && getClientArea().contains(e.x, e.y))
                {
                    SelectionEvent event = new SelectionEvent(e);
                    for (SelectionListener selectionListener : new ArrayList<SelectionListener>(selectionListeners))
                    {
                        selectionListener.widgetSelected(event);
                    }
                }
            }
        };
        addListener(SWT.Paint, listener);
        addListener(SWT.MouseUp, listener);
    }

    /**
     * Set the text of the button.
     * @param text The text
     */
    public void setText(String text)
    {
        this.text = text;
        redraw();
    }

    /**
     * Set the image drawn before the text.
     * @param image The image
     */
    public void setImage(Image image)
    {
        this.image = image;
        redraw();
    }

    /**
     * Add a listener that is told when the button is clicked.
     * @param listener The listener
     */
    public void addSelectionListener(SelectionListener listener)
    {
        selectionListeners.add(listener);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        GC gc = new GC(this);
        Point size = gc.textExtent(text);
        gc.dispose();
        if (image != null)
        {
            Rectangle bounds = image.getBounds();
            size.x += bounds.width + SPACING;
            size.y = Math.max(size.y, bounds.height);
        }
        return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
    }

    private void paint(GC gc)
    {
        Rectangle area = getClientArea();
        int x = 0;
        if (image != null)
        {
            Rectangle bounds = image.getBounds();
            gc.drawImage(image, x, (area.height - bounds.height) / 2);
            x += bounds.width + SPACING;
        }
        gc.setForeground(PairManager.getColor(isEnabled() ? PairManagerConstants.COLOR_TEXT_ACTIVE
                : PairManagerConstants.COLOR_TEXT_INACTIVE));
        Point extent = gc.textExtent(text);
        gc.drawText(text, x, (area.height - extent.y) / 2, true);
    }
}
