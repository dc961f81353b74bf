package com.cyrelor.workbench.pairmanager.widgets;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A button drawn from images: one for its normal state, one while the pointer
 * is over it, one while it is pressed and one while it is disabled. It is
 * pressed with the mouse, or with the space bar when it has the focus.
 */
public class ImageButton extends Canvas
{
    private Image normalImage;
    private Image hoverImage;
    private Image downImage;
    private Image offImage;

    private boolean isHover = false;
    private boolean isDown = false;

    private List<ImageButtonSelectionListener> selectionListeners = new ArrayList<ImageButtonSelectionListener>();

    /**
     * Construct an image button.
     * @param parent The parent Composite
     * @param normal The image of the button
     * @param hover The image while the pointer is over the button
     * @param down The image while the button is pressed
     * @param off The image while the button is disabled
     */
    public ImageButton(Composite parent, Image normal, Image hover, Image down, Image off)
    {
        super(parent, SWT.NONE);
        normalImage = normal;
        hoverImage = hover;
        downImage = down;
        offImage = off;

        Listener listener = new Listener()
        {
            public void handleEvent(Event e)
            {
                switch (e.type)
                {
                    case SWT.Paint:
                        paint(e);
                        break;
                    case SWT.MouseEnter:
                        isHover = true;
                        redraw();
                        break;
                    case SWT.MouseExit:
                        isHover = false;
                        redraw();
                        break;
                    case SWT.MouseDown:
                        if (e.button == 1)
                        {
                            setFocus();
                            setDown(true);
                        }
                        break;
                    case SWT.MouseUp:
                        if (e.button == 1)
                        {
                            setDown(false);
                        }
                        break;
                    case SWT.KeyDown:
                        if (e.character == ' ')
                        {
                            setDown(true);
                        }
                        break;
                    case SWT.KeyUp:
                        if (e.character == ' ')
                        {
                            setDown(false);
                        }
                        break;
                    case SWT.Traverse:
                        // Take part in tab traversal like a push button.
                        if ((e.detail == SWT.TRAVERSE_TAB_NEXT) || (e.detail == SWT.TRAVERSE_TAB_PREVIOUS))
                        {
                            e.doit = true;
                        }
                        break;
                }
            }
        };
        int[] eventTypes = { SWT.Paint, SWT.MouseEnter, SWT.MouseExit, SWT.MouseDown,
                SWT.MouseUp, SWT.KeyDown, SWT.KeyUp, SWT.Traverse };
        for (int eventType : eventTypes)
        {
            addListener(eventType, listener);
        }
    }

    /**
     * Add a listener that is told when the button is pressed and released.
     * @param listener The listener
     */
    public void addSelectionListener(ImageButtonSelectionListener listener)
    {
        selectionListeners.add(listener);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        isDown = false;
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        Rectangle bounds = normalImage.getBounds();
        return new Point(wHint == SWT.DEFAULT ? bounds.width : wHint,
                hHint == SWT.DEFAULT ? bounds.height : hHint);
    }

    /*
     * Press or release an enabled button and tell the listeners.
     */
    private void setDown(boolean down)
    {
        if (!isEnabled() || (isDown == down))
        {
            return;
        }
        isDown = down;
        redraw();
        ImageButtonSelectionEvent event = new ImageButtonSelectionEvent(this);
        for (ImageButtonSelectionListener listener : new ArrayList<ImageButtonSelectionListener>(selectionListeners))
        {
            if (down)
            {
                listener.selectionOnPress(event);
            }
            else
            {
                listener.selectionOnRelease(event);
            }
        }
    }

    private void paint(Event e)
    {
        Image image = normalImage;
        if (!isEnabled())
        {
            image = offImage;
        }
        else if (isDown)
        {
            image = downImage;
        }
        else if (isHover)
        {
            image = hoverImage;
        }
        Rectangle area = getClientArea();
        Rectangle bounds = image.getBounds();
        e.gc.drawImage(image, (area.width - bounds.width) / 2, (area.height - bounds.height) / 2);
    }

    /**
     * Told when an image button is pressed and released.
     */
    public interface ImageButtonSelectionListener extends EventListener
    {
        /**
         * The button was pressed.
         * @param e The event
         */
        public void selectionOnPress(ImageButtonSelectionEvent e);

        /**
         * The button was released.
         * @param e The event
         */
        public void selectionOnRelease(ImageButtonSelectionEvent e);
    }

    /**
     * The event sent to an ImageButtonSelectionListener; its source is the button.
     */
    public static class ImageButtonSelectionEvent extends EventObject
    {
        private static final long serialVersionUID = 1L;

        /**
         * Construct an event.
         * @param source The button pressed or released
         */
        public ImageButtonSelectionEvent(ImageButton source)
        {
            super(source);
        }
    }
}
