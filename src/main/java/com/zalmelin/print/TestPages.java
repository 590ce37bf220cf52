/*
 * Console check of the page-splitting arithmetic, using int arrays in place of weeks and
 * participants. Its group, page-count and week-slice methods repeat Printer's formulas, while its
 * participant slicing copies arrays. test computes the page count, then prints each page's week
 * slice and participant slice in page order.
 */
package com.zalmelin.print;

public class TestPages {

  /**
   * Writes one line per page as "index - [weeks ] [participants ]".
   */
  private void print(int pageIndex, int[] weeks, int[] participants) {
    System.out.print(pageIndex + " - [");
    for (int i = 0; i < weeks.length; i++) {
      System.out.print(weeks[i] + " ");
    }
    System.out.print("] [");
    for (int i = 0; i < participants.length; i++) {
      System.out.print(participants[i] + " ");
    }
    System.out.println("]");
  }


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

  private int getNbPage(int nbWeeks, int nbPart, int weekPerPage, int nPerPage) {
    return getNbWeekGroups(nbWeeks, weekPerPage) * getNbParticipantGroups(nbPart, nPerPage);
  }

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
   * Same group choice as Printer, pageIndex modulo the group count, but it copies the slice into a
   * new array.
   */
  private int[] getParticipants(int pageIndex, int[] particips, int nPerPage) {
    int pGroup = pageIndex % getNbParticipantGroups(particips.length, nPerPage);
    if ((-1 == nPerPage) || (nPerPage >= particips.length)) {
      return particips;
    }
    int nbPerPage = pGroup * nPerPage;
    int begIndex = nbPerPage;
    int endIndex = Math.min(pGroup * nPerPage + nPerPage - 1, particips.length - 1);
    int size = endIndex - begIndex + 1;
    int[] toReturn = new int[size];
    System.arraycopy(particips, begIndex, toReturn, 0, size);
    return toReturn;
  }

  /**
   * 5 weeks and 3 participants at 1 each per page give 5 * 3 = 15 pages. Page i shows participant
   * index i % 3 and week i / 3, so page 4 shows week 1 with participant 101.
   */
  public void test() {
    int[] weeks = new int[]{0, 1, 2, 3, 4};
    int[] participants = new int[]{100, 101, 102};
    int weekPerPage = 1;
    int nPerPage = 1;

    int nbPage = getNbPage(weeks.length, participants.length, weekPerPage, nPerPage);
    System.out.println("Nb Pages : " + nbPage);
    for (int i = 0; i < nbPage; i++) {
      print(i, getWeeks(i, weeks, participants.length, weekPerPage, nPerPage), getParticipants(i, participants, nPerPage));
    }
  }

  public static void main(String[] args) {
    new TestPages().test();
  }

}
