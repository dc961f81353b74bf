package com.cyrelor.workbench.pairmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Test helpers: the stand alone display, pair workbooks made with POI,
 * reflection on private UI state and answers to modal dialogs.
 */
public class TestSupport
{
    public static final String[] HEADER = { "Same?", "Pair number", "Score", "memrecno", "Source",
            "Has more data?", "Name|given", "Name|family", "Phone" };

    /** Three undecided pairs; values equal between members are highlighted. */
    public static final Object[][] PAIRS = {
            { null, 1, 40, 101, "CRM", false, "Ann", "Lee", "555" },
            { null, 1, 40, 102, "ERP", false, "Ann", "Leigh", "555" },
            { null, 2, 35, 201, "CRM", true, "Bob", "Ray", "111" },
            { null, 2, 35, 202, "CRM", false, "Rob", "Ray", "222" },
            { null, 3, 30, 301, "ERP", false, "Cy", "Fox", "333" },
            { null, 3, 30, 302, "ERP", false, "Cy", "Fix", "444" } };

    /** The display of the stand alone program, whose messages and images come from the project. */
    public static Display display() throws Exception
    {
        // A static field, so the null target stands for the class; the flag stays set for every
        // later test in the same JVM.
        Field standAlone = PairManager.class.getDeclaredField("isStandAlone");
        standAlone.setAccessible(true);
        standAlone.setBoolean(null, true);
        return Display.getDefault();
    }

    /** A workbook whose first sheet holds the header and rows, and whose second sheet holds score counts. */
    public static HSSFWorkbook workbook(Object[] header, Object[][] rows)
    {
        HSSFWorkbook workbook = new HSSFWorkbook();
        // The header takes sheet row 0 and the pairs follow; the six PAIRS rows give a seven-row
        // sheet with pairs in rows 1 to 6.
        Object[][] all = new Object[rows.length + 1][];
        all[0] = header;
        System.arraycopy(rows, 0, all, 1, rows.length);
        addSheet(workbook, "Pairs", all);
        // The counts sheet is the same fixed single row whatever pairs are given.
        addSheet(workbook, "Counts", new Object[][] { { "Score", "Count" }, { 40.0, 1.0 } });
        return workbook;
    }

    /** Add a sheet: a String is a text cell, a Number numeric, a Boolean boolean and null no cell. */
    public static void addSheet(HSSFWorkbook workbook, String name, Object[][] rows)
    {
        HSSFSheet sheet = workbook.createSheet(name);
        for (int r = 0; r < rows.length; r++)
        {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++)
            {
                Object value = rows[r][c];
                // Any other type, null included, leaves the cell absent rather than blank; an
                // Integer becomes a double, as POI numeric cells hold doubles.
                if (value instanceof String)
                {
                    row.createCell(c).setCellValue((String) value);
                }
                else if (value instanceof Number)
                {
                    row.createCell(c).setCellValue(((Number) value).doubleValue());
                }
                else if (value instanceof Boolean)
                {
                    row.createCell(c).setCellValue((Boolean) value);
                }
            }
        }
    }

    /**
     * The stream is closed even when writing fails; the file is returned so a call can be passed
     * straight to a reader.
     */
    public static File write(HSSFWorkbook workbook, File file) throws IOException
    {
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            workbook.write(out);
        }
        finally
        {
            out.close();
        }
        return file;
    }

    public static Object get(Object target, String fieldName) throws Exception
    {
        // getDeclaredField sees only the target's own class, so a field declared in a superclass
        // is not found.
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void set(Object target, String fieldName, Object value) throws Exception
    {
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Call a private method, each argument's class standing for the parameter type. */
    public static Object call(Object target, String methodName, Object... args) throws Exception
    {
        // The first declared method with the name and argument count wins; argument types are not
        // compared, so overloads of equal arity are not told apart. Methods of superclasses are
        // not searched, and an exception thrown by the method arrives wrapped in
        // InvocationTargetException.
        for (Method method : target.getClass().getDeclaredMethods())
        {
            if (method.getName().equals(methodName) && (method.getParameterCount() == args.length))
            {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(methodName);
    }

    /** Send an event of the type to a control. */
    public static void send(Control control, int type, int button, char character, int keyCode)
    {
        Event event = new Event();
        event.button = button;
        event.character = character;
        event.keyCode = keyCode;
        event.x = 1;
        event.y = 1;
        // notifyListeners fills in the type and widget itself, so only the input fields are set
        // here.
        control.notifyListeners(type, event);
    }

    /**
     * Answer the next modal dialog that shows a button with the text: the
     * texts of the dialog's labels and buttons and its title are added to the list, then the button is pressed.
     */
    public static void answer(final Display display, final String buttonText, final List<String> dialogTexts)
    {
        // timerExec runs on the UI thread while the dialog's own event loop spins, so this must be
        // queued before the call that opens the dialog. It rearms every 50 ms until a matching
        // dialog appears.
        display.timerExec(50, new Runnable()
        {
            public void run()
            {
                for (Shell shell : display.getShells())
                {
                    List<Control> controls = new ArrayList<Control>();
                    collect(shell, controls);
                    for (Control control : controls)
                    {
                        // Only shells with a parent count, so a top-level window showing a button
                        // with the same text is never pressed.
                        if ((control instanceof Button) && buttonText.equals(((Button) control).getText())
                                && (shell.getParent() != null))
                        {
                            for (Control text : controls)
                            {
                                if (text instanceof Label)
                                {
                                    dialogTexts.add(((Label) text).getText());
                                }
                                else if (text instanceof Button)
                                {
                                    dialogTexts.add(((Button) text).getText());
                                }
                            }
                            // The texts are read before the press, while the dialog is still open;
                            // the title comes last.
                            dialogTexts.add(shell.getText());
                            control.notifyListeners(SWT.Selection, new Event());
                            // One call answers one dialog.
                            return;
                        }
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    /**
     * Choose the file in the native file dialog that opens next: Ctrl+L shows its
     * location field, the path is typed there and Return accepts it.
     */
    public static void chooseFile(final Display display, final String path)
    {
        // The native dialog is not an SWT shell, so keys go through the system queue; the first
        // delay gives it time to open and take focus, then each step waits 500 ms.
        display.timerExec(1500, new Runnable()
        {
            // 0 opens the location field, 1 types the path, any later step sends Return and ends
            // the chain.
            int step = 0;

            public void run()
            {
                if (step == 0)
                {
                    post(display, SWT.KeyDown, SWT.CTRL, (char) 0);
                    post(display, SWT.KeyDown, 0, 'l');
                    post(display, SWT.KeyUp, 0, 'l');
                    post(display, SWT.KeyUp, SWT.CTRL, (char) 0);
                }
                else if (step == 1)
                {
                    for (char c : path.toCharArray())
                    {
                        post(display, SWT.KeyDown, 0, c);
                        post(display, SWT.KeyUp, 0, c);
                    }
                }
                else
                {
                    // Return is sent with both the key code and the character set to CR.
                    post(display, SWT.KeyDown, SWT.CR, SWT.CR);
                    post(display, SWT.KeyUp, SWT.CR, SWT.CR);
                    return;
                }
                step++;
                display.timerExec(500, this);
            }
        });
    }

    private static void post(Display display, int type, int keyCode, char character)
    {
        Event event = new Event();
        event.type = type;
        event.keyCode = keyCode;
        event.character = character;
        // Display.post goes through the system event queue, so the focused window gets the key,
        // unlike notifyListeners.
        display.post(event);
    }

    /** All controls below a composite. */
    public static void collect(Composite parent, List<Control> controls)
    {
        // Depth first: each control comes before its own children.
        for (Control child : parent.getChildren())
        {
            controls.add(child);
            if (child instanceof Composite)
            {
                collect((Composite) child, controls);
            }
        }
    }
}
