/*
 * Prints a timetable over one or more pages, splitting the selected weeks and participants into
 * groups so that each page shows one week group for one participant group. The page count is fixed
 * in the constructor. printAll shows the page and print dialogs, builds a Book of that many pages
 * and runs the job on the thread pool. For each page, print works out that page's participant and
 * week slices and fetches their gzipped schedule. It loads the schedule into the inherited grid,
 * then draws the optional header and footer, the two legends and the grid body. Page 0 shrinks the
 * fonts of the shared Preferences, and only printAll's finally block restores them.
 */
package com.zalmelin.print;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.WeightsManager;
import com.zalmelin.errors.EntityGroupError;
import com.zalmelin.filters.DFilter;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEntity;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.Project;
import com.zalmelin.thread.SimpleCommand;
import com.zalmelin.thread.ThreadPool;
import com.zalmelin.timetable.Axis;
import com.zalmelin.timetable.BasicTimetableSelection;
import com.zalmelin.timetable.CurrentSelection;
import com.zalmelin.timetable.EtGrid;
import com.zalmelin.timetable.MyCosts;
import com.zalmelin.timetable.MyLegend;
import com.zalmelin.timetable.PainterTimetable;
import com.zalmelin.timetable.Preferences;
import com.zalmelin.timetable.TimetableLabels;
import com.zalmelin.timetable.TimetableSelection;
import com.zalmelin.timetable.XmlReaderTimetable;
import com.zalmelin.widgets.Context;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class Printer extends PainterTimetable implements Printable {
  private static final Category LOG = Category.getInstance("com.zalmelin.print.Printer");
  private final Headers headers;
  private final CurrentSelection selection;
  private final TimetableSelection timetableSelection;
  private final DFilter[][] filter;
  /**
   * Static, so the last page format the user accepted is shared by every Printer and offered again
   * in the next page dialog.
   */
  private static PageFormat printFormat;
  /**
   * Participants per page; -1 puts all participants on every page. weekPerPage follows the same
   * rule for weeks.
   */
  private final int nPerPage;
  private final int weekPerPage;
  /**
   * Total page count, fixed once in the constructor from the selection sizes at that time.
   */
  private final int nbPages;
  private final Font baseFontText;
  private final Font baseFontLegend;

  @SuppressWarnings({"AssignmentToCollectionOrArrayFieldFromParameter"})
  public Printer(Preferences p, CurrentSelection cs, TimetableSelection ts, Headers headers, DFilter[][] filter, int nPerPage, int weekPerPage, Image[] themesImages, TimetableLabels tmLabels) {
    super(null, p, null, themesImages, tmLabels);
    selection = cs.getCopy();
    timetableSelection = ts.getCopy();
    this.headers = headers;
    this.filter = filter;
    this.nPerPage = nPerPage;
    this.weekPerPage = weekPerPage;
    // Must come after selection and timetableSelection are assigned, because it reads their sizes.
    this.nbPages = getNbPage(timetableSelection.getWeeks().length, selection.getParticipants().size(), weekPerPage, this.nPerPage);
    // The original fonts are kept so page 0 derives its smaller fonts from them rather than from
    // already shrunk ones, and so printAll can restore them.
    this.baseFontText = p.getFontText();
    this.baseFontLegend = p.getFontLegend();
  }

  private CurrentSelection getSelection() {
    return selection;
  }

  private TimetableSelection getTimeSelection() {
    return timetableSelection;
  }

  private DFilter[][] getFilter() {
    return filter;
  }

  public Headers getHeaders() {
    return headers;
  }

  /*
   * Number of pages required
   * to fit the data
   */
  private int getPageCount() {
    return nbPages;
  }

  /**
   * Converts the imageable area to an int rectangle, which truncates fractional points. Any
   * Throwable is logged and reported as NO_SUCH_PAGE, which ends the print job.
   */
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    try {
      Rectangle rect = new Rectangle((int) pageFormat.getImageableX(),
                                     (int) pageFormat.getImageableY(),
                                     (int) pageFormat.getImageableWidth(),
                                     (int) pageFormat.getImageableHeight());
      return print(g, rect, pageIndex);
    } catch (Throwable e) {
      LOG.error(e);
      return NO_SUCH_PAGE;
    }
  }

  /**
   * Ceiling division over weeks. For example, 5 weeks at 2 per page gives (5+1)/2 = 3 groups. The
   * min caps the group size, so 10 per page with 3 weeks gives 1 group.
   */
  private int getNbWeekGroups(int nbWeeks, int weekPerPage) {
    if (-1 == weekPerPage) {
      return 1;
    }
    int nbPerPage = Math.min(weekPerPage, nbWeeks);
    return (nbWeeks + nbPerPage - 1) / nbPerPage;
  }

  private int getNbParticipantGroups(int nbPart, int nPerPage) {
    if (-1 == nPerPage) {
      return 1;
    }
    int nbPerPage = Math.min(nPerPage, nbPart);
    return (nbPart + nbPerPage - 1) / nbPerPage;
  }

  /**
   * Pages are the product of both group counts, e.g. 3 week groups times 2 participant groups
   * gives 6 pages.
   */
  private int getNbPage(int nbWeeks, int nbPart, int weekPerPage, int nPerPage) {
    return getNbWeekGroups(nbWeeks, weekPerPage) * getNbParticipantGroups(nbPart, nPerPage);
  }

  /**
   * Participant groups vary fastest, so the week group is pageIndex divided by the participant
   * group count. With 2 participant groups, 5 weeks and 2 weeks per page, page 3 gets wGroup 1 and
   * weeks at indices 2..3. Page 4 gets wGroup 2, and endIndex = min(5, 4) = 4, so a single week.
   */
  private int[] getWeeks(int pageIndex, int[] weeks, int nPart, int weekPerPage, int nPerPage) {
    int wGroup = pageIndex / getNbParticipantGroups(nPart, nPerPage);
    if ((-1 == weekPerPage) || (weekPerPage >= weeks.length)) {
      return weeks;
    }
    int nbPerPage = wGroup * weekPerPage;
    int begIndex = nbPerPage;
    int endIndex = Math.min(wGroup * weekPerPage + weekPerPage - 1, weeks.length - 1);
    int size = endIndex - begIndex + 1;
    int[] toReturn = new int[size];
    System.arraycopy(weeks, begIndex, toReturn, 0, size);
    return toReturn;
  }

  /**
   * The participant group is pageIndex modulo the group count. With 5 participants, 2 per page and
   * 3 groups, page 4 gets group 1, which is indices 2..3. The last group is cut short by the min
   * on endIndex.
   */
  private ListEntity getParticipants(int pageIndex, ListEntityInfo info, int nPerPage) throws RemoteException {
    int pGroup = pageIndex % getNbParticipantGroups(info.size(), nPerPage);
    if ((-1 == nPerPage) || (nPerPage >= info.size())) {
      return info.getList();
    }
    int nbPerPage = pGroup * nPerPage;
    int begIndex = nbPerPage;
    int endIndex = Math.min(pGroup * nPerPage + nPerPage - 1, info.size() - 1);
    return info.getList().subList(begIndex, endIndex + 1);
  }

  private int print(Graphics g, Rectangle rect, int pageIndex) throws EntityGroupError, RemoteException, IOException {
    Graphics2D g2d = (Graphics2D) g;
    // The print system may ask for pages past the Book's range; those are refused here.
    if (pageIndex >= getPageCount()) {
      return NO_SUCH_PAGE;
    }

    Preferences p = getPreferences();

    ListEntity toCheck = getParticipants(pageIndex, getSelection().getParticipants(), nPerPage);
    int[] wWeeks = getWeeks(pageIndex, getTimeSelection().getWeeks(), getSelection().getParticipants().size(), weekPerPage, nPerPage);
    // A separate selection holding only the weeks of this page
    BasicTimetableSelection bs = new BasicTimetableSelection(getTimeSelection().getDays(), wWeeks, getTimeSelection().getSelectedPeriods(), getTimeSelection().getSelectedPeriodType());
    // The schedule comes back as gzipped bytes built only for this page's participants and the
    // weeks in bs.
    byte[] data = toCheck.getSchedule(p, getFilter(), WeightsManager.getInstance().getWeights(), bs);
    XmlReaderTimetable render = new XmlReaderTimetable();
    // A read failure is only logged, and drawing then goes on with the grid the reader returns.
    try {
      render.read(new GZIPInputStream(new ByteArrayInputStream(data)));
    } catch (Throwable e) {
      LOG.error(e);
    }
    EtGrid grid = render.getGrid();
    grid.validate(p.getCostsIds(), p.isMovingCost());
    // The inherited paint and getGrid work on this grid, so it must be set before any legend or
    // cost reads it.
    this.setGrid(grid);

    g2d.setStroke(new BasicStroke(0.24f));

    // Only page 0 shrinks both fonts by 2 points, and the change stays in the shared Preferences
    // for the later pages. Deriving from the base fonts keeps a repeated call for page 0 from
    // shrinking them twice.
    if (0 == pageIndex) {
      Font f = baseFontText;
      getPreferences().setFontText(f.deriveFont(f.getSize2D() - 2));
      Font f1 = baseFontLegend;
      getPreferences().setFontLegend(f1.deriveFont(f1.getSize2D() - 2));
    }

    int x = rect.x;
    int y = rect.y;
    int w = rect.width;
    int h = rect.height;

    // Insets the drawing area by one unit on the top and left and shrinks it to match.
    x++;
    y++;
    w--;
    h--;

    g2d.translate(x, y);

    g2d.setColor(Color.black);

    // Values substituted into header and footer tokens by Headers.processTokens; page is
    // one-based.
    Map<String, Object> informations = new HashMap<String, Object>();
    try {
      Project project = RMICache.getInstance().getProject();
      String filename = project.getName();
      informations.put("filename", filename);
      informations.put("filepath", filename + ' ' + project.getVersion());
      informations.put("page", pageIndex + 1 + "");
      informations.put("pagecount", "1");
      informations.put("etdata", this.getGrid());
    } catch (Exception e) {
      LOG.error(e);
    }
    // The left text is drawn at x 0, the right text is right-aligned to w, and the middle text is
    // centred, all on baseline maxy. Everything below is then shifted down by the header height
    // plus a 10-unit gap.
    if (headers.isHeaderActive()) {
      int fontsize = ClientProperties.getInstance().getInt(ClientProperty.PRINT_HEADER_SIZE);
      Font headerFont = new Font("Serif", Font.PLAIN, fontsize);
      g2d.setFont(headerFont);
      FontMetrics fm = g2d.getFontMetrics(headerFont);
      int maxy = (int) fm.getMaxCharBounds(g2d).getHeight();
      int deltay = maxy + 10;
      String headerLeft = Headers.processTokens(headers.getHeader(0), informations);
      Rectangle2D stringBounds = fm.getStringBounds(headerLeft, g2d);
      int nextx = 0;
      g2d.drawString(headerLeft, nextx, maxy);

      String headerRight = Headers.processTokens(headers.getHeader(2), informations);
      stringBounds = fm.getStringBounds(headerRight, g2d);
      g2d.drawString(headerRight, w - ((int) stringBounds.getWidth()), maxy);

      String header = Headers.processTokens(headers.getHeader(1), informations);
      stringBounds = fm.getStringBounds(header, g2d);
      nextx = (w - ((int) stringBounds.getWidth())) / 2;
      g2d.drawString(header, nextx, maxy);
      y += deltay;
      h -= deltay;
      g2d.translate(0, deltay);
    }

    // The footer uses the same three-part layout on baseline h - maxy. Only h shrinks, so the
    // content area ends above it.
    if (headers.isFooterActive()) {
      int fontsize = ClientProperties.getInstance().getInt(ClientProperty.PRINT_FOOTER_SIZE);
      Font headerFont = new Font("Serif", Font.PLAIN, fontsize);
      g2d.setFont(headerFont);
      FontMetrics fm = g2d.getFontMetrics(headerFont);
      int maxy = (int) fm.getMaxCharBounds(g2d).getHeight();
      int deltay = maxy + 10;
      String headerLeft = Headers.processTokens(headers.getFooter(0), informations);
      Rectangle2D stringBounds = fm.getStringBounds(headerLeft, g2d);
      int nextx = 0;
      g2d.drawString(headerLeft, nextx, h - maxy);

      String headerRight = Headers.processTokens(headers.getFooter(2), informations);
      stringBounds = fm.getStringBounds(headerRight, g2d);
      g2d.drawString(headerRight, w - ((int) stringBounds.getWidth()), h - maxy);

      String header = Headers.processTokens(headers.getFooter(1), informations);
      stringBounds = fm.getStringBounds(header, g2d);
      nextx = (w - ((int) stringBounds.getWidth())) / 2;
      g2d.drawString(header, nextx, h - maxy);
      h -= deltay;
    }

    TimetableLabels tmLabels = new TimetableLabels(Context.getContext().get("LabelMovingCostShort"), Context.getContext().get("cumulativeCosts"), Context.getContext().get("LabelFieldSep"), Context.getContext().get("LabelLunchEvent"), RMICache.getInstance().getSlotNames());
    // Init en axe Y
    MyLegend myLegendY = new MyLegend(Axis.Y, tmLabels);

    // Init en axe X
    MyLegend myLegendX = new MyLegend(Axis.X, tmLabels);

    myLegendY.setData(g2d, getGrid(), getPreferences());
    myLegendX.setData(g2d, getGrid(), getPreferences());

    // Load is off ?
    if (!getPreferences().showLoad()) {
      myLegendY.setLoadMaximum(-1);
      myLegendX.setLoadMaximum(-1);
      myLegendY.setDrawSlotInMiddle(false);
      myLegendX.setDrawSlotInMiddle(false);
    } else {
      // The load histogram goes on the X legend in portrait and on the Y legend otherwise; the
      // other axis gets -1.
      if (!getPreferences().isPortrait()) {
        myLegendX.setLoadMaximum(-1);
        myLegendY.setLoadMaximum(getGrid().getHistoData().getMaximum());
      } else {
        myLegendY.setLoadMaximum(-1);
        myLegendX.setLoadMaximum(getGrid().getHistoData().getMaximum());
      }
      myLegendY.setDrawSlotInMiddle(true);
      myLegendX.setDrawSlotInMiddle(true);
    }

    // Init Costs

    // Init de costs Y
    MyCosts myCostsY = new MyCosts(Axis.Y, tmLabels);

    // Init de costs X
    MyCosts myCostsX = new MyCosts(Axis.X, tmLabels);

    // Init de costs XY
    MyCosts myCostsXY = new MyCosts(Axis.INTERSECT, tmLabels);

    myCostsY.setData(g2d, getGrid(), getPreferences());
    myCostsX.setData(g2d, getGrid(), getPreferences());
    myCostsXY.setData(g2d, getGrid(), getPreferences());

    // Granularity above 15 gives a legend step of 1; otherwise the step is 30 / gran, e.g. gran 5
    // gives 6 and gran 15 gives 2.
    int gran = RMICache.getInstance().getGranularity();
    int step;
    if (gran > 15) {
      step = 1;
    } else {
      step = 30 / gran;
    }

    myLegendX.setStep(step);
    myLegendY.setStep(step);

    // Both legends are measured before drawing: yStart is the Y legend's width and xStart the X
    // legend's height, and the grid gets what remains.
    int yStart = myLegendY.getDim(g2d, h);

    int xStart = myLegendX.getDim(g2d, w);

    int ww = w - yStart;
    int hh = h - xStart;

    // The X legend is drawn along the top, right of the Y legend's column. Then the origin moves
    // back left and down to draw the Y legend under it, and finally right to the grid's corner.
    g2d.translate(yStart, 0);
    myLegendX.render(g2d, ww, xStart);

    g2d.translate(-yStart, xStart);

    myLegendY.render(g2d, yStart, hh);

    g2d.translate(yStart, 0);
    // The bold coordinates from both legends are passed so the grid's emphasised lines line up
    // with the legend marks.
    paint(new Dimension(ww, hh), g2d, true, xStart, myLegendX.getBoldCoords(), yStart, myLegendY.getBoldCoords(), 0, 0);

    return Printable.PAGE_EXISTS;
  }


  /**
   * Synchronized because it reads and writes the static printFormat.
   */
  public synchronized void printAll() {
    PrinterJob pj = PrinterJob.getPrinterJob();
    // The first call starts from the job's default page turned to landscape.
    if (null == printFormat) {
      printFormat = pj.defaultPage();
      printFormat.setOrientation(PageFormat.LANDSCAPE);
    }
    PageFormat pf = pj.pageDialog(printFormat);
    // PrinterJob.pageDialog returns the same object when the dialog is cancelled, so this identity
    // test skips printing on cancel.
    if (pf != printFormat) {
      final int pageNumber = getPageCount();
      Book book = new Book();
      // Every page uses the chosen format; the count must match what print accepts.
      book.append(this, pf, pageNumber);
      pj.setPageable(book);

      boolean ok = pj.printDialog();
      if (ok) {
        // The format is remembered only once the print dialog is confirmed.
        printFormat = pf;
        // The job runs on the pool, so this method returns before printing ends. The finally block
        // restores the base fonts whether printing succeeds or fails.
        SimpleCommand command = new SimpleCommand("ADE Printing") {
          public void execute() {
            try {
              pj.print();
            } catch (PrinterException e) {
              LOG.error(e);
            } finally {
              Printer.this.getPreferences().setFontText(baseFontText);
              Printer.this.getPreferences().setFontLegend(baseFontLegend);
            }
          }
        };
        ThreadPool.getInstance().execute(command, null);
      }
    }
  }

}
