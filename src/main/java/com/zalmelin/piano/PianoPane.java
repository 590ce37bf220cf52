/*
 * Shows one toggle button per name in a horizontal strip, with the selection kept as one boolean
 * flag per name. When the names do not all fit, arrow buttons scroll the visible window. Each
 * layout pass calls updateAll, which works out how many buttons fit from the widest name and the
 * current width, then adds or removes buttons. It then calls updateButtons, which rebuilds the
 * children and labels and colours the buttons starting at firstVisible. Mouse presses, drags and
 * arrow keys go through select, and mouse release or keyboard moves notify PianoListeners with the
 * current selection.
 */
package com.zalmelin.piano;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class PianoPane extends JComponent implements ActionListener, KeyListener, MouseListener
{
    /**
     * Holds only the visible buttons: entry i shows name firstVisible + i, and updateAll grows or
     * truncates it to nbVisible.
     */
    private final Vector buttons = new Vector();
    private final int mode;
    /**
     * One flag per name, but it stays this one-element array until setNb first changes the count,
     * because setNb returns early when the count is unchanged; the loops in select walk sel.length
     * rather than nbButtons.
     */
    private boolean sel[] = { true };
    /**
     * Absolute index of the last button set to selected while visible; the Left and Right keys
     * step from here.
     */
    private int lastSelected = 0;
    private String names[];
    /**
     * True between a mouse press and its release, so that mouseEntered extends the selection to
     * buttons dragged over.
     */
    private boolean buttonPressed;
    private int nbButtons;
    /**
     * Absolute index of the name shown on the leftmost button; scrolling and autoScroll keep it
     * within 0..nbButtons - nbVisible.
     */
    private int firstVisible;
    private int nbVisible;
    private boolean showFullNames;
    private JComponent panelButtons;
    private ButtonArrow buttonLeft, buttonRight;
    private ButtonArrowFirst buttonLeftFirst, buttonRightFirst;
    /**
     * Set by a right-click in handleEvent and cleared only through setRselected.
     */
    private boolean buttonRSelected = false;
    /**
     * Right-click point converted into this pane's coordinates.
     */
    private Point clickCoordinate;

    public final static int SINGLE_SELECTION = 0;
    public final static int MULTIPLE_SELECTION = 1;

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The double arrows move a page (nbVisible) and, with Ctrl, jump to the end; the single
        // arrows move one, a page with Shift, or to the end with Ctrl.
        Object arg = e.getSource();
        try
        {
            if (getButtonLeftFirst() == arg)
            {
                if (0 != (getButtonLeft().getModifiers() & ActionEvent.CTRL_MASK))
                    scrollLeft(this.nbButtons);
                else
                    scrollLeft(this.nbVisible);
            }
            else if (getButtonLeft() == arg)
            {
                int modifiers = getButtonLeft().getModifiers();
                // Ctrl is tested before Shift, so Ctrl+Shift jumps to the end rather than moving a
                // page.
                if (0 != (modifiers & ActionEvent.CTRL_MASK))
                    scrollLeft(this.nbButtons);
                else if (0 != (modifiers & ActionEvent.SHIFT_MASK))
                    scrollLeft(this.nbVisible);
                else
                    scrollLeft(1);
            }
            else if (getButtonRightFirst() == arg)
            {
                if (0 != (getButtonRight().getModifiers() & ActionEvent.CTRL_MASK))
                    scrollRight(this.nbButtons);
                else
                    scrollRight(this.nbVisible);
            }
            else if (getButtonRight() == arg)
            {
                int modifiers = getButtonRight().getModifiers();
                
                if (0 != (modifiers & ActionEvent.CTRL_MASK))
                    scrollRight(this.nbButtons);
                else if (0 != (modifiers & ActionEvent.SHIFT_MASK))
                    scrollRight(this.nbVisible);
                else
                    scrollRight(1);
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    public void addPianoListener(PianoListener l)
    {
        // Stored in JComponent's listenerList, which firePianoChanged walks.
        listenerList.add(PianoListener.class, l);
    }

    /**
     * Clamps the request into the valid window and relabels the buttons; for example, with 10
     * names, 4 visible and a request of 8, the first visible index becomes 6.
     */
    public void autoScroll(int nFirstVisible)
    {
        this.firstVisible = nFirstVisible;
        if (this.firstVisible < 0)
            this.firstVisible = 0;
        if (this.firstVisible + this.nbVisible > this.nbButtons)
            this.firstVisible = this.nbButtons - this.nbVisible;
        updateButtons();
    }

    private JButton createButton(int p)
    {
        // The number label is only a placeholder until updateButtons sets the real name.
        JButton b = new JButton(Integer.toString(1 + p));
        if (p >= this.buttons.size())
            this.buttons.add(b);
        else
            this.buttons.set(p, b);
        b.setMinimumSize(MINSIZE);
        b.setMaximumSize(MAXSIZE);
        b.setMargin(MARGINS);
        b.setFocusPainted(false);
        // Registering this pane routes presses and keys on every name button to handleEvent and
        // keyPressed.
        b.addMouseListener(this);
        b.addKeyListener(this);
        return b;
    }

    @Override
    public void doLayout()
    {
        // Recounting on every layout pass lets a resize change how many names fit.
        if (isVisible())
            updateAll();
        try
        {
        	super.doLayout();
        }
        catch(Throwable t)
        {
        }
    }

    protected void firePianoChanged(PianoEvent nd)
    {
        Object listeners[] = listenerList.getListenerList();
        PianoEvent event = null;
        
        // The listener list holds (class, listener) pairs, so the loop steps by two from the end;
        // the event is built once, only when a PianoListener is present, and is shared by all of
        // them.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == PianoListener.class)
            {
                if (null == event)
                    event = new PianoEvent(this, nd.getSelection());
                ((PianoListener)listeners[i + 1]).pianoChanged(event);
            }
        }
    }

    private void fireSelect()
    {
        firePianoChanged(new PianoEvent(this, getSelection()));
    }

    /**
     * Index is relative to firstVisible; out of range yields null instead of an exception.
     */
    private JButton getButtonAt(int i)
    {
        try
        {
            return (JButton)this.buttons.get(i);
        }
        catch (Exception exc)
        {
        }
        return null;
    }

    private ButtonArrow getButtonLeft()
    {
        // Created lazily so that initialize, makeConnections and updateButtons all use the same
        // instance.
        if (null == this.buttonLeft)
        {
            this.buttonLeft = new ButtonArrow(BUTTON_WIDTH, BUTTON_HEIGHT, 7);
            this.buttonLeft.setAlignmentY(0.5F);
        }
        return this.buttonLeft;
    }

    private ButtonArrow getButtonLeftFirst()
    {
        if (null == this.buttonLeftFirst)
        {
            this.buttonLeftFirst = new ButtonArrowFirst(BUTTON_WIDTH, BUTTON_HEIGHT, 7);
            this.buttonLeftFirst.setAlignmentY(0.5F);
        }
        return this.buttonLeftFirst;
    }

    private ButtonArrow getButtonRight()
    {
        if (null == this.buttonRight)
        {
            this.buttonRight = new ButtonArrow(BUTTON_WIDTH, BUTTON_HEIGHT, 3);
            this.buttonRight.setAlignmentY(0.5F);
        }
        return this.buttonRight;
    }

    private ButtonArrow getButtonRightFirst()
    {
        if (null == this.buttonRightFirst)
        {
            this.buttonRightFirst = new ButtonArrowFirst(BUTTON_WIDTH, BUTTON_HEIGHT, 3);
            this.buttonRightFirst.setAlignmentY(0.5F);
        }
        return this.buttonRightFirst;
    }
    
    public Point getClickCoordinate()
    {
        return clickCoordinate;
    }
    
    @Override
    public Dimension getMaximumSize()
    {
        // Height is fixed at BUTTON_HEIGHT, while width may stretch.
        return new Dimension(Integer.MAX_VALUE, BUTTON_HEIGHT);
    }

    @Override
    public Dimension getMinimumSize()
    {
        return new Dimension(0, BUTTON_HEIGHT);
    }

    public int getNb()
    {
        return this.nbButtons;
    }
    
    private JComponent getPanelButtons()
    {
        if (null == this.panelButtons)
        {
            this.panelButtons = new JPanel();
        }
        return this.panelButtons;
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Preferred width is zero, so the width comes from the container; updateAll divides
        // whatever width it receives.
        return new Dimension(0, BUTTON_HEIGHT);
    }

    public final int[] getSelectedIndices()
    {
        // Two passes, counting and then filling; for example, flags {F,T,T,F,T} give [1,2,4].
        boolean s[] = getSelection();
        int nb = getNb();
        int nbN = 0;
        
        for (int i = 0; i < nb; i++)
            if (s[i])
                nbN++;
        int res[] = new int[nbN];
        nbN = 0;
        for (int i = 0; i < nb; i++)
            if (s[i])
                res[nbN++] = i;
        return res;
    }
    
    private boolean[] getSelection()
    {
        return this.sel;
    }

    private void handleEvent(MouseEvent e)
    {
        Object arg = e.getSource();
        
        // A right-click only records its location and leaves the selection unchanged.
        if (SwingUtilities.isRightMouseButton(e))
        {
            this.buttonRSelected = true;
            this.clickCoordinate = SwingUtilities.convertPoint((Component)arg, e.getPoint(), PianoPane.this);
        }
        else
        {
            Dimension dim = ((JButton)arg).getSize();
            
            // Acts only when the pointer lies within the source button's own bounds, then maps the
            // button's position among the visible ones to an absolute index.
            if (new Rectangle(new Point(0, 0), dim).contains(e.getX(), e.getY()))
            {
                for (int i = 0; i < this.nbVisible; i++)
                {
                    if (arg == getButtonAt(i))
                    {
                        select(i + this.firstVisible, e.isControlDown(), e.isShiftDown());
                        return;
                    }
                }
            }
        }
    }

    private void initialize()
    {
        // Children are placed once here; updateButtons later removes and re-adds them depending on
        // whether scrolling is needed.
        setLayout    (new BoxLayout(this, BoxLayout.X_AXIS));
        add(getButtonLeftFirst());
        add(getButtonLeft     ());
        add          (getPanelButtons());
        add(getButtonRight    ());
        add(getButtonRightFirst());
        // Sets the count without revalidating, since this runs during construction.
        setNamesNoValidate(this.names);
        makeConnections();
    }

    public boolean isButtonRightSelected()
    {
        return this.buttonRSelected;
    }

    public boolean isSelected(int i)
    {
        if ((i < 0) || (i >= getNb()))
            return false;
        return this.sel[i];
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Stays -1 for any other key, so those keys do nothing.
        int i = -1;
        if ((e.getKeyCode() == KeyEvent.VK_A) && e.isControlDown())
        {
            selectAll(true);
            return;
        }
        if (KeyEvent.VK_RIGHT == e.getKeyCode())
        {
            i = this.lastSelected + 1;
            if (i >= getNb())
                return;
        }
        else if (KeyEvent.VK_LEFT == e.getKeyCode())
        { 
            i = this.lastSelected - 1;
            if (i < 0)
                return;
        }
        if (-1 != i)
        {
            // If the target is outside the window, autoScroll makes it the first visible button,
            // clamped to the range.
            if ((i < this.firstVisible) || (i >= this.firstVisible + this.nbVisible))
                autoScroll(i);
            // Ctrl toggles the target and keeps the others; otherwise the target becomes the only
            // selection.
            if (0 == (e.getModifiers() & ActionEvent.CTRL_MASK))
                select(i, false, false);
            else
                select(i, true, false);
            fireSelect();
            // The offset is taken after any autoScroll, so it matches the new window.
            JButton button = getButtonAt(i - this.firstVisible);
            if (null != button)
            {
                button.grabFocus();
                button.requestFocus();
            }
        }
    }
    
    @Override
    public void keyReleased(KeyEvent e)
    {
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
    }

    private void makeConnections()
    {
        // All four arrow buttons report to actionPerformed.
        getButtonLeft().addActionListener(this);
        getButtonRight().addActionListener(this);
        getButtonLeftFirst().addActionListener(this);
        getButtonRightFirst().addActionListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent evt)
    {
    }
    
    @Override
    public void mouseEntered(MouseEvent evt)
    {
        // Reacts only while a press is held, so plain hovering never changes the selection.
        if (!this.buttonPressed)
            return;
        try
        {
            handleEvent(evt);
        }
        catch (Exception exc)
        {
        }
    }
    
    @Override
    public void mouseExited(MouseEvent evt)
    {
    }
    
    @Override
    public void mousePressed(MouseEvent evt)
    {
        try
        {
            this.buttonPressed = true;
            handleEvent(evt);
        }
        catch (Exception exc)
        {
        }
    }
    
    @Override
    public void mouseReleased(MouseEvent evt)
    {
        try
        {
            this.buttonPressed = false;
            // Listeners are told once per press-and-release, not once for each button crossed
            // during a drag.
            fireSelect();
        }
        catch (Exception exc)
        {
        }
    }

    private void scrollLeft(int nb)
    {
        if (this.firstVisible > 0)
        {
            // Does nothing at the left edge and clamps at 0.
            this.firstVisible = Math.max(0, this.firstVisible - nb);
            updateButtons();
        }
    }

    private void scrollRight(int nb)
    {
        if (this.firstVisible + this.nbVisible < this.nbButtons)
        {
            // Clamps so the window ends at the last name; for example, with first 5, 4 visible, 12
            // names and a step of 4, min(9, 8) gives 8.
            this.firstVisible = Math.min(this.firstVisible + nb, this.nbButtons - this.nbVisible);
            updateButtons();
        }
    }

    public void selectAll(boolean fire)
    {
        // In SINGLE_SELECTION mode, -2 falls to the final branch of select and clears every flag.
        select(-2, false, false);
        if (fire)
            fireSelect();
    }

    public void select(int to)
    {
        select(to, false, false);
    }

    public void select(int to, boolean ctrlPressed, boolean shiftPressed)
    {
        // The special targets are -1, which inverts every flag, and -2, which selects every flag;
        // they apply only in multiple mode.
        if (to >= this.getNb())
            return;
        if ((SINGLE_SELECTION != this.mode) && (shiftPressed || ctrlPressed || (-1 == to) || (-2 == to)))
        {
            if ((-1 == to) || (-2 == to))
            {
                if (-1 == to)
                {
                    for (int i = this.sel.length - 1; i >= 0; i--)
                        selectButton(i, !sel[i]);
                }
                else if (-2 == to)
                {
                    for (int i = this.sel.length - 1; i >= 0; i--)
                        selectButton(i, true);
                }
            }
            else
            {
                if (shiftPressed)
                {
                    // Shift finds the selected index nearest to the target. Because the loop
                    // descends and uses <=, ties go to the lower index: with 3 and 7 selected and
                    // a target of 5, the anchor is 3. Everything between the anchor and the target
                    // is then selected.
                    int nb = Integer.MAX_VALUE, nb1 = -1;
                    
                    for (int i = sel.length - 1; i >= 0; i--)
                    {
                        if (sel[i] && (Math.abs(to - i) <= nb))
                        {
                            nb = Math.abs(to - i);
                            nb1 = i;
                        }
                    }
                    if (-1 != nb1)
                    {
                        if (nb1 < to)
                        {
                            for (int i = nb1; i < to; i++)
                                selectButton(i, true);
                        }
                        else
                        {
                            for (int i = to + 1; i <= nb1; i++)
                                selectButton(i, true);
                        }
                    }
                }
                // Toggles the target itself, so Ctrl alone flips one button; with Shift, a target
                // that is already selected becomes its own anchor and is deselected.
                selectButton(to, !sel[to]);
            }
        }
        else
        {
            // Single mode, or no modifier: only the target remains selected, and a negative target
            // clears all flags.
            for (int i = this.sel.length - 1; i >= 0; i--)
                selectButton(i, i == to);
        }
    }

    private void selectButton(int i, boolean newSel)
    {
        // The flag always changes, but the button colour and lastSelected update only when the
        // index lies inside the visible window.
        this.sel[i] = newSel;
        i -= this.firstVisible;
        if ((i >= 0) && (i < this.nbVisible))
        {
            getButtonAt(i).setBackground(newSel ? SEL_COLOR : UNSEL_COLOR);
            getButtonAt(i).setSelected(newSel);
            if (newSel)
                this.lastSelected = i + this.firstVisible;
        }
    }

    private PianoPane()
    {
        this(null);
    }

    private PianoPane(String names[])
    {
        this(names, SINGLE_SELECTION);
    }

    // Usage par defaut.
    public PianoPane(int mode)
    {
        // The only public constructor starts with no names, which are supplied later through
        // setNames.
        this(null, mode);
    }

    private PianoPane(String names[], int mode)
    {
        this.mode = mode;
        this.names = names;
        this.showFullNames = true;
        initialize();
    }

    /**
     * Returns whether the count changed; a null array is treated as empty, and revalidate leads to
     * doLayout, which rebuilds the buttons.
     */
    public boolean setNames(String names[])
    {
        int preNb = getNb();
        int nb;
        
        if (null != names)
        {
            nb = names.length;
            this.names = names;
        }
        else
        {
            nb = 0;
            this.names = new String[0];
        }
        setNb(nb);
        revalidate();
        return (preNb != nb);
    }

    private void setNamesNoValidate(String names[])
    {
        int nb;
        
        if (null != names)
        {
            nb = names.length;
            this.names = names;
        }
        else
        {
            nb = 0;
            this.names = new String[0];
        }
        setNb(nb);
    }

    /**
     * Keeps the flags of surviving indices and leaves new ones false; buttons themselves are
     * adjusted only at the next updateAll.
     */
    private void setNb(int nb)
    {
    	int iPreviousNb = getNb();
        
    	if (iPreviousNb == nb)
    		return;

    	boolean s[] = new boolean[nb];
        
    	if (nb > iPreviousNb)
        {
            for (int i = 0; i < iPreviousNb; i++)
                s[i] = this.sel[i];
            for (int i = iPreviousNb; i < nb; i++)
                s[i] = false;
        }
        else
        {
            for (int i = 0; i < nb; i++)
                s[i] = this.sel[i];
        }
        this.sel = s;
        this.nbButtons = nb;
    }

    public void setRselected(boolean flag) 
    {
        this.buttonRSelected = flag;
    }

    public void setShowFullNames(boolean value)
    {
        // Takes effect at the next layout pass only.
        this.showFullNames = value;
    }

    public boolean showFullNames()
    {
        return this.showFullNames;
    }

    private void updateAll()
    {
        int oldNbVisible = this.nbVisible;
        if (showFullNames())
        {
            // A scratch button supplies the font and border insets that the real buttons will use.
            // Slot width is the widest name plus the horizontal insets plus 4, and the count is
            // (width - 4*BUTTON_WIDTH) / slot, capped at nbButtons. For example, width 400 leaves
            // 340, and a 60-pixel name with 10 of insets gives a slot of 74, so 4 buttons fit.
            JButton b = new JButton();
            b.setMargin(MARGINS);
            Font f = b.getFont();
            FontMetrics fm = getGraphics().getFontMetrics(f);
            Insets insets = b.getBorder().getBorderInsets(b);
            int inclus = insets.left + insets.right;
            int maxWidth = 0;
    
            // Widest name decides how many buttons fit.
            for (int i = 0; i < this.names.length; i++)
            {
                String s = this.names[i];
                maxWidth = Math.max(maxWidth, null == s? 0: SwingUtilities.computeStringWidth(fm, s) + inclus);
            }
            maxWidth += 4;
            this.nbVisible = Math.min(0 < maxWidth ? ((getSize().width - 4 * BUTTON_WIDTH) / maxWidth) : 1, this.nbButtons);
        }
        else
            this.nbVisible = this.nbButtons;
        // Becomes negative when the pane is narrower than the four arrow widths.
        if (this.nbVisible < 0)
            this.nbVisible = 0;
        // Keeps the window inside the names after a resize.
        if (this.firstVisible + this.nbVisible > this.nbButtons)
            this.firstVisible = this.nbButtons - this.nbVisible;
        if (this.nbVisible > oldNbVisible)
        {
            // Growing appends buttons to both the panel and the vector; shrinking removes from the
            // end and truncates the vector to match.
            for (int i = oldNbVisible; i < this.nbVisible; i++)
                getPanelButtons().add(createButton(i));
        }
        else
        {
            for (int i = oldNbVisible - 1; i >= this.nbVisible; i--)
                getPanelButtons().remove(getButtonAt(i));
            this.buttons.setSize(this.nbVisible);
        }
        // One row with equal-width cells and a 1-pixel gap.
        getPanelButtons().setLayout(new GridLayout(1, 0, 1, 0));
        updateButtons();
    }

    private void updateButtons()
    {
        if (0 > this.firstVisible)
            this.firstVisible = 0;
        // Children are rebuilt so the arrows appear only when not every name fits; both arrow
        // pairs show if either direction can scroll, and each pair is enabled separately.
        removeAll();
        // Boutons -- et <<.
        final boolean displayLeftButtons = this.firstVisible > 0;
        final boolean displayRightButtons = this.firstVisible + this.nbVisible < this.nbButtons;
        
        if (displayLeftButtons || displayRightButtons)
        {
            add(getButtonLeftFirst());
            add(getButtonLeft());
        }
        add(getPanelButtons());
        for (int i = 0; i < this.nbVisible; i++)
        {
            // Relies on firstVisible + nbVisible never exceeding the number of names.
            String s = this.names[i + this.firstVisible];
            JButton b = getButtonAt(i);
            b.setText (s);
            b.setToolTipText(s);
            b.setBackground(isSelected(i + this.firstVisible) ? SEL_COLOR : UNSEL_COLOR);
            b.setSelected(isSelected(i + this.firstVisible));
        }
        // Boutons ++ et >>.
        if (displayLeftButtons || displayRightButtons)
        {
            add(getButtonRight());
            add(getButtonRightFirst());
        }
        getButtonLeft().setEnabled (displayLeftButtons);
        getButtonRight().setEnabled(displayRightButtons);
        getButtonLeftFirst().setEnabled (displayLeftButtons);
        getButtonRightFirst().setEnabled(displayRightButtons);
    }
    private final static int BUTTON_HEIGHT   = 20;
    private final static int BUTTON_WIDTH    = 15;
    private final static Dimension MINSIZE = new Dimension(0, BUTTON_HEIGHT);
    private final static Dimension MAXSIZE = new Dimension(Integer.MAX_VALUE, BUTTON_HEIGHT);
    private final static Insets MARGINS = new Insets(0, 0, 0, 0);
    /**
     * Colours come from the look-and-feel defaults at class load time.
     */
    private final static Color SEL_COLOR = UIManager.getColor("ScrollBar.thumb");
    private final static Color UNSEL_COLOR = UIManager.getColor("Button.color");

    private static final long serialVersionUID = 520L;
}
