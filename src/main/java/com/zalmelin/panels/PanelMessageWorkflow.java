/*
 * Shows a workflow message's subject, read-only, and its body, editable, from a
 * ProcessesSubjectBody. Each field starts in italics or plain according to the body's italic
 * flags. Any key event in the body switches it to the plain font and sets hasChanged.
 * getNewMessage then returns the body cut to 250 characters; before any key event it returns null.
 */
package com.zalmelin.panels;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.struct.ProcessesSubjectBody;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.Test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel for modifying the message that is sent with an entity
 */
public class PanelMessageWorkflow extends PanelAde
{
	private static final long serialVersionUID = 520L;

	/**
	 * Used as both preferred and minimum size, so the panel never shrinks below 300x200.
	 */
	private static final int	WIDTH		= 300;
	private static final int	HEIGHT		= 200;

	private JTextField		fieldSubject;
	private JTextArea		fieldMessage;

	/**
	 * May be null; the fields then stay empty.
	 */
	ProcessesSubjectBody	subjectBody;
	private	boolean		hasChanged	= false;

	/**
	 * MessageWorkflow
	 * @param subjectBody : subject and body plus italic flags
	 * @param bOrdered : bordered
	 */
	public PanelMessageWorkflow(ProcessesSubjectBody subjectBody, boolean bOrdered)
	{
		super();
		this.subjectBody = subjectBody;
		initialize(bOrdered);
	}

	private JLabel getLabelSubject()
	{
		return new JLabel(get("LabelSubject"));
	}

	private JTextField getFieldSubject()
	{
		if(null == fieldSubject)
		{
			fieldSubject	= GuiUtil.getNewField(Integer.MAX_VALUE, 25);
			fieldSubject.setEditable(false);
			fieldSubject.setBackground(Color.white);
			fieldSubject.setForeground(Color.black);
		}

		return fieldSubject;
	}

	private JTextArea getFieldMessage()
	{
		if(null == fieldMessage)
		{
			fieldMessage	= new JTextArea();
			fieldMessage.setMaximumSize(new Dimension(Integer.MAX_VALUE, 150));
			// All three callbacks do the same thing, so any key event, even a lone modifier key,
			// switches the font to plain and counts as a change.
			fieldMessage.addKeyListener(new KeyListener()
			{
				public void keyPressed(KeyEvent e)
				{
					fieldMessage.setFont(DefaultFonts.plainFont);
					hasChanged	= true;
				}

				public void keyReleased(KeyEvent e)
				{
					fieldMessage.setFont(DefaultFonts.plainFont);
					hasChanged	= true;
				}

				public void keyTyped(KeyEvent e)
				{
					fieldMessage.setFont(DefaultFonts.plainFont);
					hasChanged	= true;
				}
			});
		}

		return fieldMessage;
	}

	private void initialize(boolean bOrdered)
	{
		setLayout(new BorderLayout(5,5));

		// The border is added only when bOrdered is true.
		if(bOrdered)
		{
			setBorder(GuiUtil.getNewBorder());
		}

		setPreferredSize(new Dimension(WIDTH, HEIGHT));
		setMinimumSize(new Dimension(WIDTH, HEIGHT));

		Box box	= Box.createHorizontalBox();
		box.add(getLabelSubject());
		box.add(Box.createHorizontalStrut(5));
		box.add(getFieldSubject());
		add(box, BorderLayout.NORTH);
		add(getFieldMessage(), BorderLayout.CENTER);

		if(null != subjectBody)
		{
			Font font	= subjectBody.isItalicSubject() ? DefaultFonts.italicFont : DefaultFonts.plainFont;
			getFieldSubject().setFont(font);
			getFieldSubject().setText(subjectBody.getSubject());

			font		= subjectBody.isItalicBody() ? DefaultFonts.italicFont : DefaultFonts.plainFont;
			getFieldMessage().setFont(font);
			getFieldMessage().setText(subjectBody.getBody());
		}
	}

	/**
	 * GetNewMessage
	 * @return final message
	 */
	public String getNewMessage()
	{
		// Text typed only counts once a key event has set hasChanged.
		if(hasChanged)
		{
			String result	= getFieldMessage().getText();

			// Longer text is truncated: a 300-character message keeps its first 250 characters.
			if(result.length() > 250)
			{
				result	= result.substring(0, 250);
			}

			return result;
		}

		// Null means unedited, which tells it apart from a body edited down to an empty string.
		return null;
	}

	/**
	 * HasChanged
	 * @return true if the message has changed
	 */
	public boolean hasChanged()
	{
		return hasChanged;
	}


	/**
	 * Test entry point
	 *
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Opens the panel in a test frame with an empty ProcessesSubjectBody and a border.
		Test.showTestFrame(new PanelMessageWorkflow(new ProcessesSubjectBody(), true));
	}
}
