/*
 * Builds the options panel for exporting a project to an XML file, then runs the export. Which
 * controls appear, and the panel's fixed size, depend on whether the configuration enables the PAC
 * module, the logs module or both; components are placed with absolute bounds. doModal shows the
 * panel in a dialog, chooses a start directory, asks for a target file, adds ".xml", confirms any
 * overwrite and calls _exportFile. A local server writes the file itself; otherwise the server
 * returns gzip bytes, which are decompressed to disk and checked against the written file's
 * length.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.AdeFileNotFound;
import com.zalmelin.errors.InvalidFile;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.ButtonDate;
import com.zalmelin.widgets.CompTitledPane;
import com.zalmelin.widgets.Test;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelLogsDate extends PanelAde {
	private static final long serialVersionUID = 520L;

	private static final Category LOG = Category.getInstance(PanelLogsDate.class.getName());

	/**
	 * Supplies the default file name and the id sent to the server; null in the standalone main.
	 */
	private final Project project;
	private JCheckBox checkPAC;
	private JCheckBox checkLogs;
	private JCheckBox checkPartialLogs;
	private ButtonDate buttonDate;
	/**
	 * Created once per panel and reused by every doModal call.
	 */
	private final CustomDialog dialog = new CustomDialog();
	/**
	 * Absolute path of the last approved file, taken before any ".xml" is added; it becomes the
	 * chooser's start location next time and stays null until a save is approved.
	 */
	private String lastExportPath;

	public PanelLogsDate(final Project project) {
		this.project = project;
		initialize();
	}

	private JCheckBox getCheckPAC() {
		if (null == checkPAC) {
			checkPAC = new JCheckBox();
			checkPAC.setForeground(new JLabel().getForeground());
			checkPAC.setText(get("LabelExportPAC"));
			checkPAC.setBounds(28, 10, 300, 20);
		}
		return checkPAC;
	}

	private JCheckBox getCheckLogs() {
		if (null == checkLogs) {
			checkLogs = new JCheckBox();
			checkLogs.setForeground(new JLabel().getForeground());
			checkLogs.setText(get("PanelExportLogs"));
			checkLogs.addItemListener(new ItemListener() {
				public void itemStateChanged(final ItemEvent e) {
					// Unchecking logs disables both the partial-logs box and the date button and
					// clears the partial box; checking enables only the partial box, and the date
					// button waits for that box to be checked.
					if (checkLogs.isSelected()) {
						getCheckPartialLogs().setEnabled(true);
					} else {
						getCheckPartialLogs().setEnabled(false);
						getButtonDate().setEnabled(false);
						if (getCheckPartialLogs().isSelected()) {
							// Clearing the box fires its own listener, which disables the date
							// button again.
							getCheckPartialLogs().setSelected(false);
						}
					}
				}
			});
		}
		return checkLogs;
	}

	private JCheckBox getCheckPartialLogs() {
		if (null == checkPartialLogs) {
			checkPartialLogs = new JCheckBox();
			checkPartialLogs.setForeground(new JLabel().getForeground());
			checkPartialLogs.setText(get("LabelLogsDate"));
			checkPartialLogs.setBounds(0, 10, 100, 20);
			checkPartialLogs.addItemListener(new ItemListener() {
				public void itemStateChanged(final ItemEvent e) {
					// Keeps the date button enabled exactly while partial logs is selected.
					if (checkPartialLogs.isSelected()) {
						getButtonDate().setEnabled(true);
					} else {
						getButtonDate().setEnabled(false);
					}
				}
			});
		}
		return checkPartialLogs;
	}

	private ButtonDate getButtonDate() {
		if (null == buttonDate) {
			buttonDate = new ButtonDate();
			buttonDate.setBounds(100, 10, 178, 25);
		}
		return buttonDate;
	}

	private void initialize() {
		// A null layout makes the setBounds positions on each child take effect.
		setLayout(null);

		final boolean isPAC = ConfigManager.getInstance().hasModule(Modules.PAC);
		final boolean isLogs = ConfigManager.getInstance().hasModule(Modules.LOGS);

		// Both modules give 318x125, PAC only 250x50 and logs only 318x100; with neither, no size
		// is set and nothing is added.
		if (isPAC && isLogs) {
			setPreferredSize(new Dimension(318, 125));
			setMaximumSize(new Dimension(318, 125));
			setMinimumSize(new Dimension(318, 125));
		} else if (isPAC) {
			setPreferredSize(new Dimension(250, 50));
			setMaximumSize(new Dimension(250, 50));
			setMinimumSize(new Dimension(250, 50));
		} else if (isLogs) {
			setPreferredSize(new Dimension(318, 100));
			setMaximumSize(new Dimension(318, 100));
			setMinimumSize(new Dimension(318, 100));
		}

		if (isPAC) {
			add(getCheckPAC());
		}

		if (isLogs) {

			final CompTitledPane pan = new CompTitledPane(getCheckLogs());

			if (isPAC) {
				// With PAC present, the logs group moves down to y=35 so it sits below the PAC
				// checkbox at y=10.
				pan.setBounds(10, 35, 298, 75);
			} else {
				pan.setBounds(10, 10, 298, 75);
			}

			final JPanel logsPanels = pan.getContentPane();
			logsPanels.setLayout(null);
			logsPanels.add(getCheckPartialLogs());
			logsPanels.add(getButtonDate());

			// Starts disabled to match the logs checkbox, which starts unchecked.
			getButtonDate().setEnabled(false);
			getCheckPartialLogs().setEnabled(false);
			add(pan);
		}
	}

	public void doModal(final Container parent) {
		// The export steps run only when showDialog returns true.
		if (dialog.showDialog(parent, this, false, false, get("MsgAdvanceExport"))) {
			final String home = ClientProperties.getInstance().get(ClientProperty.HOME);
			String dir = "";

			// The start directory is the last export path if there is one, else the HOME property
			// when it is non-empty, else the root of drive C.
			if (null == lastExportPath) {
				if ((null != home) && (0 != home.length())) {
					LOG.debug(home);
					dir = home;
				} else {
					dir = "C:" + File.separator;
				}
			} else {
				dir = lastExportPath;
			}

			// Saved here so the finally block restores it on every exit, including the early
			// return when the user refuses to overwrite.
			final SecurityManager securityManager = System.getSecurityManager();

			try {
				// Disable the active security manager
				System.setSecurityManager(null);

				final JFileChooser fc = new JFileChooser(dir);
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setFileFilter(new XmlFileFilter());
				fc.setMultiSelectionEnabled(false);
				final String name = getProject().getName();
				try {
					// Suggests the project name plus ".xml" in the chooser's current directory; a
					// failure, such as a null project, is only logged.
					fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath(), name + ".xml"));
				} catch (final Throwable t) {
					LOG.error("Invalid filename : " + name + ".xml");
				}
				if (JFileChooser.APPROVE_OPTION == fc.showSaveDialog(this)) {
					final File file = fc.getSelectedFile();
					lastExportPath = file.getAbsolutePath();
					String fileName = file.getPath();
					// Case-insensitive check: "Plan.XML" is kept as it is, while "plan" becomes
					// "plan.xml".
					if (!fileName.toLowerCase().endsWith(".xml")) {
						fileName += (".xml");
					}
					// If the user declines the overwrite, the method returns without exporting.
					if (new File(fileName).exists() && !ask(3, get("MsgSureOverwriteFile"), get("TitleExportXMLFile"))) {
						return;
					}

					_exportFile(getProject(), fileName);
				}
			} catch (final Exception e) {
				LOG.error(e);
				showError(null != e.getMessage() ? e.getMessage() : e.toString(), get("TitleExportXMLFile"));
			} finally {
				System.setSecurityManager(securityManager);
			}
		}
	}

	private void _exportFile(final Project project, final String fileName) throws AdeFileNotFound, IOException {
		try {
			Date date = null;
			// The date from the date button is sent only when partial logs is selected; otherwise
			// the server gets null.
			if (getCheckPartialLogs().isSelected()) {
				date = getButtonDate().getDate();
			}
			// A local server writes the file itself from the name; a remote one returns the export
			// as gzip-compressed bytes.
			if (getClient().isServerLocal()) {
				getProxy().getServer().exportProjectLocal(getId(), project.getId(), fileName, getCheckLogs().isSelected(), date,
				    getCheckPAC().isSelected());
			} else {
				final byte[] tab = getProxy().getServer().exportProjectRemote(getId(), project.getId(), getCheckLogs().isSelected(),
				    date, getCheckPAC().isSelected());
				final BufferedInputStream inst = new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(tab)));
				final Checksum checksum = new CRC32();
				final File file = new File(fileName);

				final CheckedOutputStream outst = new CheckedOutputStream(new BufferedOutputStream(new FileOutputStream(file)), checksum);

				// Counts the decompressed bytes so the total can be checked against the file
				// length after closing.
				int number = 0;

				try {
					int c;
					while (-1 != (c = inst.read())) {
						number++;
						outst.write(c);
					}
				} finally {
					// The finally block flushes and closes the output even if reading fails; bytes
					// still reported as available afterwards are treated as truncation.
					outst.flush();
					outst.close();
					if (0 != inst.available()) {
						throw new InvalidFile(get("MsgFileTruncated"));
					}
				}

				// After the close, the on-disk length must equal the number of bytes written, or
				// the file counts as truncated.
				if (number != file.length()) {
					throw new InvalidFile(get("MsgFileTruncated"));
				}
				// The CRC32 value is only logged.
				LOG.debug("Checksum : " + checksum.getValue());
			}
		} catch (final FileNotFoundException fne) {
			LOG.debug("File not found : " + fileName);
			throw new AdeFileNotFound(fileName);
		} catch (final IOException ioe) {
			LOG.error("Error while writing the file to the disk : " + ioe);
			throw ioe;
		} catch (final Throwable e) {
			LOG.error("Error while writing the file to the disk : " + e);
			throw new InvalidFile(get("MsgFileTruncated"));
		}
	}

	public static void main(final String[] args) {
		// Standalone test with a null project.
		Test.showTestFrame(new PanelLogsDate(null));
	}

	public Project getProject() {
		return project;
	}
}
