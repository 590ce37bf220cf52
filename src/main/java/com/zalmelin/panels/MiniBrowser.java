/*
 * Shows web pages in an embedded HTML pane with back and forward buttons and a button that hands
 * the current address to the external browser. Pages arrive through select, setPage or clicked
 * links, and each goes through setPage, which loads it with open and records it in a history list
 * indexed by currentPage. next and previous move that index and reload the stored URL without
 * changing the list, and updateButtons enables the arrows from the same index.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.log.Category;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public final class MiniBrowser extends PanelAde implements ActionListener, HyperlinkListener {
	private static final long serialVersionUID = 520L;
	private static final Category LOG = Category.getInstance("com.zalmelin.panels.MiniBrowser");

	private JEditorPane html;

	/**
	 * Visited URLs in order; entries after currentPage form the forward history.
	 */
	private final ArrayList history;

	/**
	 * Index of the shown entry in history, or -1 while the history is empty.
	 */
	private int currentPage = -1;

	private JButton buttonNext;
	private JButton buttonPrevious;
	private JButton buttonBrowser;
	private JTextField fieldAddress;

	public MiniBrowser() {
		super();
		history = new ArrayList();
		initialize();
	}

	/**
	 * Dispatches on the action commands set in the button getters, showing a wait cursor until the
	 * action ends, even when it fails.
	 */
	@Override
    public void actionPerformed(ActionEvent e) {
		try {
			showWaitCursor();
			String actionCommand = e.getActionCommand();
			if ("ACTION_NEXT_URL" == actionCommand) {
				next();
			}
			else if ("ACTION_PREVIOUS_URL" == actionCommand) {
				previous();
			}
			else if ("ACTION_BROWSER" == actionCommand) {
				openExternalBrowser();
			}
		}
		catch (Exception t) {
			handleException(t);
		}
		finally {
			showDefaultCursor();
		}
	}

    /**
     * Empties the address and page but keeps the history.
     */
    public void clear() {
		getFieldAddress().setText(null);
		getHtml().setText("");
	}

	/**
	 * Buttons and the field are created lazily on first access, so getToolBar and makeConnections
	 * share the same instances.
	 */
	private JButton getButtonBrowser() {
		if (null == buttonBrowser) {
			buttonBrowser = new JButton();
			buttonBrowser.setActionCommand("ACTION_BROWSER");
			setIcon(buttonBrowser, "web.gif");
			setTip(buttonBrowser, "Url");
		}
		return buttonBrowser;
	}

	private JButton getButtonNext() {
		if (null == buttonNext) {
			buttonNext = new JButton();
			buttonNext.setActionCommand("ACTION_NEXT_URL");
			setIcon(buttonNext, "rightArrow.gif");
		}
		return buttonNext;
	}

	private JButton getButtonPrevious() {
		if (null == buttonPrevious) {
			buttonPrevious = new JButton();
			buttonPrevious.setActionCommand("ACTION_PREVIOUS_URL");
			setIcon(buttonPrevious, "leftArrow.gif");
		}
		return buttonPrevious;
	}

	private JTextField getFieldAddress() {
		if (null == fieldAddress) {
			fieldAddress = new JTextField();
			fieldAddress.setEditable(false);
			fieldAddress.setBackground(Color.white);
		}
		return fieldAddress;
	}

	private ArrayList getHistory() {
		return history;
	}

	// This method initializes the HTML pane
	private JEditorPane getHtml() {
		if (null == html) {
			html = new JEditorPane();
			html.setEditable(false);
			html.addHyperlinkListener(this);
		}
		return html;
	}

	private JToolBar getToolBar() {
		JToolBar bar = new JToolBar();
		bar.add(getButtonPrevious());
		bar.add(getButtonNext());
		bar.addSeparator();
		bar.add(getFieldAddress());
		bar.addSeparator();
		bar.add(getButtonBrowser());
		bar.setFloatable(false);
		return bar;
	}

	/**
	 * Links inside frames are passed to the document so only the target frame changes; any other
	 * activated link goes through setPage and is added to history.
	 */
	@Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			if (event instanceof HTMLFrameHyperlinkEvent) {
				((HTMLDocument) html.getDocument()).processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) event);
			}
			else {
				setPage(event.getURL());
			}
		}
	}

	private void initialize() {
		setPreferredSize(new Dimension(640, 480));
		setLayout(new BorderLayout(5, 5));
		setBorder(GuiUtil.getNewBorder());
		add(getToolBar(), BorderLayout.NORTH);
		add(new JScrollPane(getHtml()), BorderLayout.CENTER);
		initOptions();
		makeConnections();
	}

	private void initOptions() {
		updateButtons();
	}

	private void makeConnections() {
		getButtonNext().addActionListener(this);
		getButtonPrevious().addActionListener(this);
		getButtonBrowser().addActionListener(this);
	}

	public void next() {
		// -1 means an empty history; the bound keeps the index inside the list.
		if ((-1 != currentPage) && (currentPage < getHistory().size() - 1)) {
			currentPage++;
			open((URL) getHistory().get(currentPage));
			updateButtons();
		}
	}

	/**
	 * Shows the URL in the address field scrolled to its start and loads it. On any failure the
	 * pane is reset to an HTML kit and shows the error text instead.
	 */
	private synchronized void open(URL url) {
		try {
			getFieldAddress().setText(url.toString());
			getFieldAddress().setCaretPosition(0);
			getHtml().setPage(url);
		}
		catch (Throwable e) {
			LOG.error(e);
			getHtml().setEditorKit(new HTMLEditorKit());
			getHtml().setEditable(false);
			getHtml().setText(e.toString());
		}
	}

	/**
	 * Uses the address field's text, which is the last URL opened.
	 */
	private void openExternalBrowser() throws IOException {

		String s = getFieldAddress().getText();
		UrlManager.getInstance().openBrowser(s);
	}

	public void previous() {
		if (currentPage > 0) {
			currentPage--;
			open((URL) getHistory().get(currentPage));
			updateButtons();
		}
	}

	/**
	 * Accepts a URL or a string. Null or an empty string clears the view, a string that fails to
	 * parse is logged and leaves the view unchanged, and other types are ignored.
	 */
	public void select(Object o) {
		LOG.debug("Open browser on URL : " +o);
		if (null == o) {
			clear();
		}
		else {
			if (o instanceof URL) {
				setPage((URL) o);
			}
			else if (o instanceof String) {
				String s = (String) o;
				if ((null == s) || (0 == s.length())) {
					clear();
				}
				else {
					try {
						setPage(new URL(s));
					}
					catch (Exception ex) {
						LOG.error(ex);
					}
				}
			}
		}
	}

	/**
	 * Drops forward entries beyond currentPage before appending, and records the URL even when
	 * open failed. Example: history [a, b, c] with currentPage 0, setting d gives [a, d] and
	 * currentPage 1.
	 */
	public void setPage(URL url) {
		open(url);
		getHistory().subList(currentPage + 1, getHistory().size()).clear();
		getHistory().add(url);
		currentPage = getHistory().size() - 1;
		updateButtons();
	}

	/**
	 * Previous is enabled when there is an earlier entry, next when there is a later one.
	 */
	private void updateButtons() {
		getButtonPrevious().setEnabled(currentPage > 0);
		getButtonNext().setEnabled((-1 != currentPage) && (currentPage < getHistory().size() - 1));
	}
}
